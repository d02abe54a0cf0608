// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

public enum EntityType {
    IRON_GOLEM, ZOMBIE, SKELETON, WITHER, SPIDER, CAVE_SPIDER, SILVERFISH, ENDERMITE, ARMOR_STAND, PLAYER, ITEM, ARROW,
    COW;

    /** The living creatures of the stand-in that count as hostile. */
    public boolean isHostile() {
        return this == ZOMBIE || this == SKELETON || this == WITHER || this == SPIDER || this == CAVE_SPIDER
            || this == SILVERFISH || this == ENDERMITE;
    }
}
