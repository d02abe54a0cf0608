/*
 * Shows a 27-slot menu with four owner-alert toggles for one Guardian: on damage, on kill, on
 * death and on inventory full. It also has a back button to AdvancedSettingsGUI. Each toggle's
 * icon material and its status line both follow the current flag, and each click flips the flag on
 * the shared Guardian. The click then opens a new AlertSystemGUI, so the icon and status are
 * rebuilt. createItem matches the one in AdvancedSettingsGUI and turns a material name and
 * '&'-coded text into an item, with STONE as the fallback.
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

public class AlertSystemGUI extends InventoryGUI {
    /**
     * Used only to reach the GUI manager when a menu is reopened or left.
     */
    private final TalneTec plugin;
    /**
     * The guardian whose alert flags are flipped. It is the same object that AdvancedSettingsGUI
     * passed in, so its lore shows the changes after the back button is used.
     */
    private final Guardian guardian;

    public AlertSystemGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // Three rows. The toggles sit at slots 10, 12, 14 and 16 of the middle row, and the back
        // button at 22 is the middle of the bottom row.
        return Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', "&8Alert System Settings"));
    }

    @Override
    public void decorate(Player player) {
        // Alert on Damage
        addButton(10, new InventoryButton()
                .creator(p -> createItem(guardian.isAlertOnDamage() ? "REDSTONE" : "GUNPOWDER",
                        "&c&lAlert on Damage",
                        "&7Status: " + (guardian.isAlertOnDamage() ? "&aEnabled" : "&cDisabled"),
                        "&7Notify when guardian takes damage", "", "&aClick to toggle"))
                .consumer(event -> {
                    // A reopen is needed so that both the icon, REDSTONE when on and GUNPOWDER
                    // when off, and the status text change after the flip.
                    guardian.setAlertOnDamage(!guardian.isAlertOnDamage());
                    plugin.getGuiManager().openGUI(new AlertSystemGUI(plugin, guardian), player);
                }));

        // Alert on Kill
        addButton(12, new InventoryButton()
                .creator(p -> createItem(guardian.isAlertOnKill() ? "DIAMOND_SWORD" : "WOODEN_SWORD",
                        "&e&lAlert on Kill",
                        "&7Status: " + (guardian.isAlertOnKill() ? "&aEnabled" : "&cDisabled"),
                        "&7Notify when guardian kills an entity", "", "&aClick to toggle"))
                .consumer(event -> {
                    guardian.setAlertOnKill(!guardian.isAlertOnKill());
                    plugin.getGuiManager().openGUI(new AlertSystemGUI(plugin, guardian), player);
                }));

        // Alert on Death
        addButton(14, new InventoryButton()
                .creator(p -> createItem(guardian.isAlertOnDeath() ? "SKELETON_SKULL" : "BONE",
                        "&4&lAlert on Death",
                        "&7Status: " + (guardian.isAlertOnDeath() ? "&aEnabled" : "&cDisabled"),
                        "&7Notify when guardian dies", "", "&aClick to toggle"))
                .consumer(event -> {
                    // When the flag is on the icon is SKELETON_SKULL, and after this flip the
                    // rebuilt button shows BONE.
                    guardian.setAlertOnDeath(!guardian.isAlertOnDeath());
                    plugin.getGuiManager().openGUI(new AlertSystemGUI(plugin, guardian), player);
                }));

        // Alert on Inventory Full
        addButton(16, new InventoryButton()
                .creator(p -> createItem(guardian.isAlertOnInventoryFull() ? "CHEST" : "BARREL",
                        "&6&lAlert on Inventory Full",
                        "&7Status: " + (guardian.isAlertOnInventoryFull() ? "&aEnabled" : "&cDisabled"),
                        "&7Notify when guardian inventory is full", "", "&aClick to toggle"))
                .consumer(event -> {
                    // The same flip-then-reopen pattern as the other toggles, with the icon
                    // switching between CHEST and BARREL.
                    guardian.setAlertOnInventoryFull(!guardian.isAlertOnInventoryFull());
                    plugin.getGuiManager().openGUI(new AlertSystemGUI(plugin, guardian), player);
                }));

        // Back button
        addButton(22, new InventoryButton()
                .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
                .consumer(event -> {
                    // Goes back to a new AdvancedSettingsGUI, so its Alert System lore reads the
                    // flags as they were just left.
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Called after all five buttons have been added.
        super.decorate(player);
    }

    /**
     * If the material name does not match or cannot be turned into an item, the empty Optional
     * ends in a plain STONE item.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    // If the item has no meta, it is returned without a name or lore.
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        meta.setLore(Arrays.stream(lore)
                                .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                                .collect(Collectors.toList()));
                        item.setItemMeta(meta);
                    }
                    return item;
                })
                .orElse(new ItemStack(Material.STONE));
    }
}
