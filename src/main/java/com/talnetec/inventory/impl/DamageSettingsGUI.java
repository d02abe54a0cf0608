/*
 * Edits a guardian's damage multiplier from a 27-slot menu. Six buttons in row 1 apply fixed steps
 * from -1.0 to +1.0, slot 22 shows the current value, and slot 18 returns to GuardianMainGUI.
 * Every step goes through adjustDamage, which clamps the new value, writes it to the guardian and
 * opens a fresh copy of this menu so the display is rebuilt.
 */
package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryButton;
import com.talnetec.inventory.InventoryGUI;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

public class DamageSettingsGUI extends InventoryGUI {

    private final TalneTec plugin;
    /**
     * This guardian's multiplier is both read for the display and changed by each step button.
     */
    private final Guardian guardian;

    public DamageSettingsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        return Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', "&8Damage Settings"));
    }

    @Override
    public void decorate(Player player) {
        // Decrease values
        addButton(11, new InventoryButton()
                .creator(p -> createItem("RED_CONCRETE", "&c-1.0x"))
                .consumer(e -> adjustDamage(-1.0, player)));

        addButton(12, new InventoryButton()
                .creator(p -> createItem("ORANGE_CONCRETE", "&6-0.5x"))
                .consumer(e -> adjustDamage(-0.5, player)));

        addButton(13, new InventoryButton()
                .creator(p -> createItem("YELLOW_CONCRETE", "&e-0.1x"))
                .consumer(e -> adjustDamage(-0.1, player)));

        // Current value display
        addButton(22, new InventoryButton()
                .creator(p -> createItem("BLAZE_ROD", "&e&lCurrent Multiplier", 
                    "&7" + String.format("%.1f", guardian.getDamageMultiplier()) + "x"))
                .consumer(e -> {}));

        // Increase values
        addButton(14, new InventoryButton()
                .creator(p -> createItem("LIME_CONCRETE", "&a+0.1x"))
                .consumer(e -> adjustDamage(0.1, player)));

        // Slot 22 formats the multiplier with %.1f, so 1.5 reads "1.5x" and longer values are
        // rounded to one decimal. String.format uses the default locale, which may print a comma
        // as the decimal separator.
        addButton(15, new InventoryButton()
                .creator(p -> createItem("GREEN_CONCRETE", "&2+0.5x"))
                .consumer(e -> adjustDamage(0.5, player)));

        addButton(16, new InventoryButton()
                .creator(p -> createItem("BLUE_CONCRETE", "&9+1.0x"))
                .consumer(e -> adjustDamage(1.0, player)));

        // Back button
        addButton(18, new InventoryButton()
                .creator(p -> createItem("ARROW", "&7Back"))
                .consumer(e -> plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player)));

        super.decorate(player);
    }

    /**
     * The sum is clamped to the range 0.1 to 10.0. At 0.3, pressing -0.5 gives -0.2, which is
     * raised to 0.1. At 9.6, pressing +1.0 gives 10.6, which is lowered to 10.0.
     */
    private void adjustDamage(double amount, Player player) {
        double newValue = guardian.getDamageMultiplier() + amount;
        if (newValue < 0.1) newValue = 0.1; // Minimum
        if (newValue > 10.0) newValue = 10.0; // Maximum
        
        guardian.setDamageMultiplier(newValue);
        // A new instance is opened because slot 22's lore is built from the multiplier when the
        // icon is created. It opens for the player that decorate was given.
        plugin.getGuiManager().openGUI(new DamageSettingsGUI(plugin, guardian), player);
    }

    /**
     * Looks up the material through XMaterial and translates '&' codes in the name and any lore.
     * Falls back to a plain STONE stack when the name is unknown or parses to null.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
            .map(XMaterial::parseItem)
            .map(item -> {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    // With no lore arguments, as for the step and back buttons, setLore is
                    // skipped.
                    if (lore.length > 0) {
                        meta.setLore(Arrays.asList(lore).stream()
                                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                                .collect(Collectors.toList()));
                    }
                    item.setItemMeta(meta);
                }
                return item;
            })
            .orElse(new ItemStack(Material.STONE));
    }
}
