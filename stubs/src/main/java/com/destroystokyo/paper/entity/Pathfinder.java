// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

public interface Pathfinder {
    boolean moveTo(Location location);
}
