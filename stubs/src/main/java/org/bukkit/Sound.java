// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ARROW_SHOOT, ENTITY_ENDERMAN_TELEPORT, ENTITY_IRON_GOLEM_ATTACK,
    ENTITY_IRON_GOLEM_DEATH, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_ATTACK_SWEEP, ENTITY_PLAYER_LEVELUP
}
