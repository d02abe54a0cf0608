// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, CRIT, FIREWORK, FLAME, SWEEP_ATTACK, HEART, END_ROD, EXPLOSION, PORTAL, ENCHANT,
    BLOCK, ITEM, DRAGON_BREATH
}
