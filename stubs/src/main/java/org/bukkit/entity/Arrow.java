// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Arrow extends Entity {
    void setShooter(ProjectileSource shooter);
    ProjectileSource getShooter();
    double getDamage();
    void setDamage(double damage);
}
