// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.projectiles;

/** Whatever can shoot a projectile; living entities are. */
public interface ProjectileSource {
}
