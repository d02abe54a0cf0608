// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** Blocks first (up to SKELETON_SKULL), then items. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, GLASS, CHEST, BARREL, HOPPER, TNT, OBSIDIAN,
    BELL, COMMAND_BLOCK, REDSTONE_TORCH, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, RED_CONCRETE,
    ORANGE_CONCRETE, YELLOW_CONCRETE, LIME_CONCRETE, GREEN_CONCRETE, BLUE_CONCRETE, BARRIER, PLAYER_HEAD,
    ZOMBIE_HEAD, SKELETON_SKULL,
    IRON_GOLEM_SPAWN_EGG, ZOMBIE_SPAWN_EGG, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, NETHERITE_INGOT, NETHER_STAR,
    STICK, BONE, BOOK, ENCHANTED_BOOK, ARROW, BOW, CROSSBOW, ROTTEN_FLESH, WOODEN_SWORD, STONE_SWORD, IRON_SWORD,
    GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD, IRON_AXE, DIAMOND_AXE, NETHERITE_AXE, LEATHER_HELMET,
    LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS, CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS,
    CHAINMAIL_BOOTS, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, GOLDEN_HELMET, GOLDEN_CHESTPLATE,
    GOLDEN_LEGGINGS, GOLDEN_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, GOLDEN_APPLE, BLAZE_ROD,
    BLAZE_POWDER, COMPASS, CLOCK, ENDER_PEARL, ENDER_EYE, END_CRYSTAL, LAVA_BUCKET, WATER_BUCKET, NAME_TAG,
    REDSTONE, GUNPOWDER, SUGAR, GLISTERING_MELON_SLICE, TOTEM_OF_UNDYING, CHEST_MINECART, EXPERIENCE_BOTTLE;

    // Read by XSeries through reflection.
    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    public static Material getMaterial(String name) { return BY_NAME.get(name); }

    /**
     * Bukkit lists block materials explicitly and counts AIR as a block; here any constant
     * declared no later than SKELETON_SKULL, except AIR, counts.
     */
    public boolean isBlock() { return this != AIR && ordinal() <= SKELETON_SKULL.ordinal(); }

    public boolean isAir() { return this == AIR; }

    /**
     * Bukkit reads stack size from per-material data; here it is inferred from the name, so
     * IRON_BOOTS gives 1, ENDER_PEARL 16 and STICK 64.
     */
    public int getMaxStackSize() {
        String n = name();
        boolean single = n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE")
            || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS") || n.endsWith("BOW") || n.endsWith("_BUCKET")
            || this == TOTEM_OF_UNDYING || this == ENCHANTED_BOOK || this == CHEST_MINECART;
        return single ? 1 : this == ENDER_PEARL ? 16 : 64;
    }
}
