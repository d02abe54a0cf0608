// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    String getName();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    List<Entity> getNearbyEntities(double x, double y, double z);
    void remove();
    boolean isDead();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setGravity(boolean gravity);
    void setInvulnerable(boolean invulnerable);
}
