/*
 * Calls Guardian methods directly on a guardian that Steve creates. The tests check the rules
 * behind equipping, levelling, arrow use and inventory sorting through the guardian's inventory,
 * its entity's equipment and its getters.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnetec.guardian.Guardian;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The guardian's own rules that the jobs rest on: gear scores, levels, arrows and sorting. */
class GuardianRulesTest {
    ServerFixture f;
    Guardian g;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        f.run("join Steve", "chat Steve /guardian create");
        g = f.guardian();
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    /**
     * Passing true to addEnchant allows levels beyond the enchantment's normal maximum.
     */
    static ItemStack enchanted(Material type, Enchantment enchantment, int level) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.addEnchant(enchantment, level, true);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void bestGearIsScoredByMaterialAndEnchantments() {
        g.getGuardianInventory().addItem(new ItemStack(Material.DIAMOND_SWORD), enchanted(Material.IRON_SWORD, Enchantment.SHARPNESS, 3),
            new ItemStack(Material.DIAMOND_HELMET), enchanted(Material.IRON_HELMET, Enchantment.PROTECTION, 4),
            new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.STICK));
        // Enchantments outweigh material: Sharpness 3 iron beats plain diamond for the sword, and
        // Protection 4 iron beats plain diamond for the helmet. The leather boots are worn as the
        // only boots, the stick goes nowhere, and the chest slot stays empty.
        g.equipBestGear();
        EntityEquipment equipment = g.getEntity().getEquipment();
        assertEquals(Material.IRON_SWORD, equipment.getItemInMainHand().getType());
        assertEquals(Material.IRON_HELMET, equipment.getHelmet().getType());
        assertEquals(Material.LEATHER_BOOTS, equipment.getBoots().getType());
        assertNull(equipment.getChestplate());
        // From the addItem order, slot 1 holds the enchanted iron sword. Replacing it with plain
        // iron makes diamond win, so every call re-chooses from the current inventory.
        g.getGuardianInventory().setItem(1, new ItemStack(Material.IRON_SWORD));
        g.equipBestGear();
        assertEquals(Material.DIAMOND_SWORD, equipment.getItemInMainHand().getType());
    }

    @Test
    void levelsRiseOncePerCallAndCarryTheRestOfTheExperience() {
        // Worked example: 500 experience reach only level 2, leaving 400, so 100 was spent and one
        // call raises one level. The next call with 0 spends 200 of those 400 and reaches level 3
        // with 200 left.
        g.addExperience(500);
        assertEquals(2, g.getLevel());
        assertEquals(400, g.getExperience());
        g.addExperience(0);
        assertEquals(3, g.getLevel());
        assertEquals(200, g.getExperience());
        // At level 3, health is 120 and the multiplier is 1.7, which is 10 and 0.1 per level above
        // level 1's 100 and 1.5. The current health is filled to the new maximum.
        assertEquals(120.0, g.getEntity().getMaxHealth());
        assertEquals(120.0, g.getEntity().getHealth());
        assertEquals(1.7, g.getDamageMultiplier(), 1e-9);
    }

    @Test
    void arrowsAreCountedAndTakenFromTheLowestSlot() {
        g.getGuardianInventory().setItem(3, new ItemStack(Material.ARROW, 1));
        g.getGuardianInventory().setItem(7, new ItemStack(Material.ARROW, 5));
        g.getGuardianInventory().setItem(8, new ItemStack(Material.BOW));
        // Arrows are counted over every slot, 1 in slot 3 plus 5 in slot 7 for 6, and the bow is
        // not counted.
        g.countArrowsInInventory();
        assertEquals(6, g.getArrowsInInventory());
        // Consuming takes from the lowest arrow slot first, so slot 3 empties to null. The next
        // arrow then comes from slot 7, leaving 4.
        g.consumeArrow();
        assertNull(g.getGuardianInventory().getItem(3));
        assertEquals(5, g.getArrowsInInventory());
        g.consumeArrow();
        assertEquals(4, g.getGuardianInventory().getItem(7).getAmount());
    }

    @Test
    void sortingPutsBestMaterialsFirstThenNames() {
        for (Material m : List.of(Material.STICK, Material.LEATHER_BOOTS, Material.DIRT, Material.IRON_HELMET, Material.ARROW, Material.BOW,
                Material.GOLD_INGOT, Material.EMERALD, Material.DIAMOND, Material.NETHERITE_SWORD)) {
            g.getGuardianInventory().addItem(new ItemStack(m));
        }
        // Netherite, diamond, emerald, iron and gold come first in that rank, and the remaining
        // items follow in the listed order. Empty slots are filtered out, so only the relative
        // order is checked.
        g.sortInventory();
        assertEquals(List.of(Material.NETHERITE_SWORD, Material.DIAMOND, Material.EMERALD, Material.IRON_HELMET, Material.GOLD_INGOT,
                Material.BOW, Material.ARROW, Material.LEATHER_BOOTS, Material.DIRT, Material.STICK),
            Arrays.stream(g.getGuardianInventory().getContents()).filter(Objects::nonNull).map(ItemStack::getType).toList());
    }
}
