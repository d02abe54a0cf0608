/*
 * Lists the players on a guardian's blacklist as player heads in a 54-slot menu. Clicking a head
 * removes that UUID and rebuilds the menu. Heads fill slots 0–44 in the order that getBlacklist
 * iterates. A back button at slot 49 opens GuardianMainGUI for the same guardian.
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

public class BlacklistGUI extends InventoryGUI {
    private final TalneTec plugin;
    private final Guardian guardian;

    public BlacklistGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // Six rows. The top five rows (45 slots) hold heads, and the bottom row holds the back
        // button.
        return Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&cBlacklist Management"));
    }

    @Override
    public void decorate(Player player) {
        // Counts both the next free slot and the number of heads placed so far.
        int slot = 0;
        for (UUID uuid : guardian.getBlacklist()) {
            // Stops at 45 so that heads never reach the bottom row. With 50 entries, only the
            // first 45 in iteration order are shown.
            if (slot >= 45)
                break;

            // Resolved once per entry. The creator lambda reads its name, so a player whose name
            // the server cannot give shows that lookup's result as it is.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            addButton(slot, new InventoryButton()
                    .creator(p -> createItem("PLAYER_HEAD", "&c" + offlinePlayer.getName(),
                            "&7Blacklisted player", "&aClick to remove"))
                    .consumer(event -> {
                        // Each lambda captures its own uuid, so a click removes only that player.
                        // The rebuilt menu then moves the later heads up by one slot.
                        guardian.removeFromBlacklist(uuid);
                        plugin.getGuiManager().openGUI(new BlacklistGUI(plugin, guardian), player);
                    }));
            slot++;
        }

        // Back button
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&7Back to Main Menu"))
                .consumer(event -> {
                    plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
                }));

        super.decorate(player);
    }

    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        // Lore is set only when some is given, so the back button, which has none,
                        // keeps the item's default lore.
                        if (lore.length > 0) {
                            meta.setLore(Arrays.stream(lore)
                                    .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                                    .collect(Collectors.toList()));
                        }
                        item.setItemMeta(meta);
                    }
                    return item;
                })
                .orElse(new ItemStack(Material.STONE));
    }
}
