// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Creature extends LivingEntity {
    void setTarget(LivingEntity target);
    LivingEntity getTarget();
    Pathfinder getPathfinder();
}
