// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    void setMaxHealth(double health);
    AttributeInstance getAttribute(Attribute attribute);
    EntityEquipment getEquipment();
    Location getEyeLocation();
    void setRemoveWhenFarAway(boolean remove);
    void setCanPickupItems(boolean pickup);
    void setAI(boolean ai);
}
