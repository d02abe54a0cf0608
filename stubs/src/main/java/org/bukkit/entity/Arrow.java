// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

public interface Arrow extends Entity {
    void setShooter(LivingEntity shooter);
    LivingEntity getShooter();
    double getDamage();
    void setDamage(double damage);
}
