/*
 * Lists up to 45 of a guardian's whitelisted players as heads in a 54-slot menu. Clicking a head
 * removes that player from the whitelist and hands a new instance of this menu to the GUI manager,
 * which redraws the list. A back button in the bottom row returns to the guardian's main menu.
 */
package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryButton;
import com.talnetec.inventory.InventoryGUI;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

/**
 * GUI for managing whitelisted players
 */
public class WhitelistGUI extends InventoryGUI {

    private final TalneTec plugin;
    private final Guardian guardian;

    public WhitelistGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // Slots 0 to 44 (the first five rows) hold the heads, and the back button sits at 49, the
        // centre of the sixth row.
        return Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "&aWhitelist Management"));
    }

    @Override
    public void decorate(Player player) {
        int slot = 0;

        // Display whitelisted players
        for (UUID uuid : guardian.getWhitelist()) {
            // Players past the 45th in the whitelist's iteration order get no head and cannot be
            // removed from this menu.
            if (slot >= 45) break; // Max 45 players in GUI

            // This works for players who are not online. getName can return null for a player the
            // server has never seen, and the display name then reads "null".
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);

            // The lambdas capture this iteration's uuid, so each head removes exactly the player
            // it shows.
            addButton(slot, new InventoryButton()
                    .creator(p -> createItem("PLAYER_HEAD",
                            "&a" + offlinePlayer.getName(),
                            "&7Whitelisted player",
                            "&cClick to remove"))
                    .consumer(event -> {
                        guardian.removeFromWhitelist(uuid);
                        // The rebuilt list drops the removed player, and the remaining heads move
                        // up one slot to fill the gap.
                        plugin.getGuiManager().openGUI(new WhitelistGUI(plugin, guardian), player);
                    })
            );

            slot++;
        }

        // Back button
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&7Back to Main Menu"))
                .consumer(event -> plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player))
        );

        super.decorate(player);
    }

    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        // Lore is set only when lines are given, so the back button keeps the
                        // item's own lore.
                        if (lore.length > 0) {
                            meta.setLore(Arrays.stream(lore)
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
