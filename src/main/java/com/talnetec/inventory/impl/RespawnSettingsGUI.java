/*
 * Builds a 27-slot chest menu for one guardian's respawn behaviour: a clock that changes the
 * respawn cooldown according to the click type, an auto-respawn toggle, a read-only summary and a
 * back link to the advanced settings menu. Each button that changes state writes straight to the
 * shared Guardian and then hands a new instance of this menu to the plugin's GUI manager. The item
 * names and lore are computed inside the creator lambdas from the guardian's current values, so
 * the new instance shows the updated state.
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

/**
 * GUI for configuring custom respawn system
 */
public class RespawnSettingsGUI extends InventoryGUI {

    private final TalneTec plugin;
    private final Guardian guardian;

    public RespawnSettingsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // A null holder leaves the inventory unattached to any block or entity; 27 slots give
        // three rows of nine, with buttons at 11, 13 and 15 in the middle row and 22 in the centre
        // of the bottom row.
        return Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', "&8Respawn Settings"));
    }

    @Override
    public void decorate(Player player) {
        // Respawn Cooldown setting
        addButton(11, new InventoryButton()
            .creator(p -> createItem("CLOCK", "&e&lRespawn Cooldown",
                    "&7Current: &f" + guardian.getRespawnCooldown() + " seconds",
                    "&7Time before guardian can respawn",
                    "",
                    "&aLeft-click: &f+10 seconds",
                    "&cRight-click: &f-10 seconds",
                    "&eShift+Left: &f+60 seconds",
                    "&eShift+Right: &f-60 seconds"))
            .consumer(event -> {
                // The shift branches must come first, because Bukkit also reports a shift-left
                // click as a left click; otherwise every shift-left would become a +10 step.
                // Increases are capped at 3600 and decreases are floored at 10. For example, 3580
                // with shift-left gives 3640, stored as 3600, and 15 with right-click gives 5,
                // stored as 10.
                if (event.isShiftClick() && event.isLeftClick()) {
                    guardian.setRespawnCooldown(Math.min(3600, guardian.getRespawnCooldown() + 60));
                } else if (event.isShiftClick() && event.isRightClick()) {
                    guardian.setRespawnCooldown(Math.max(10, guardian.getRespawnCooldown() - 60));
                } else if (event.isLeftClick()) {
                    guardian.setRespawnCooldown(Math.min(3600, guardian.getRespawnCooldown() + 10));
                } else if (event.isRightClick()) {
                    guardian.setRespawnCooldown(Math.max(10, guardian.getRespawnCooldown() - 10));
                }

                // This runs for every click type, including ones that no branch handles, such as a
                // middle click, so the menu is rebuilt even when the cooldown did not change.
                plugin.getGuiManager().openGUI(new RespawnSettingsGUI(plugin, guardian), player);
            })
        );

        // Auto-respawn toggle
        addButton(13, new InventoryButton()
            .creator(p -> createItem(
                    guardian.isAutoRespawn() ? "TOTEM_OF_UNDYING" : "BARRIER",
                    "&a&lAuto-Respawn",
                    "&7Status: " + (guardian.isAutoRespawn() ? "&aEnabled" : "&cDisabled"),
                    "&7Can respawn: " + (guardian.canRespawn() ? "&aYes" : "&cNo"),
                    "",
                    "&aClick to toggle"))
            .consumer(event -> {
                // The flag is flipped, and the reopen switches the icon between a totem (enabled)
                // and a barrier (disabled) and refreshes the can-respawn line.
                guardian.setAutoRespawn(!guardian.isAutoRespawn());
                plugin.getGuiManager().openGUI(new RespawnSettingsGUI(plugin, guardian), player);
            })
        );

        // Info display
        addButton(15, new InventoryButton()
            .creator(p -> createItem("BOOK", "&b&lRespawn Info",
                    "&7When enabled, guardian will",
                    "&7automatically respawn after death",
                    "&7with the configured cooldown.",
                    "",
                    "&7Cooldown: &f" + guardian.getRespawnCooldown() + "s",
                    "&7Status: " + (guardian.isAutoRespawn() ? "&aActive" : "&cInactive")))
            .consumer(event -> {
                // Just display info
            })
        );

        // Back button
        addButton(22, new InventoryButton()
            .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
            })
        );

        super.decorate(player);
    }

    /**
     * The name is resolved through XMaterial, with a fallback to a plain stone stack with no name
     * or lore when the name is unknown or parseItem returns null on this server. Lore is always
     * set, so a call without lore lines leaves an empty lore list.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        meta.setLore(Arrays.stream(lore)
                                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                                .collect(Collectors.toList()));
                        item.setItemMeta(meta);
                    }
                    return item;
                })
                .orElse(new ItemStack(Material.STONE));
    }
}
