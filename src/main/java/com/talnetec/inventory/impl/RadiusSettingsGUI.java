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
 * GUI for adjusting protection radius with +/- buttons
 */
public class RadiusSettingsGUI extends InventoryGUI {

    private final TalneTec plugin;
    private final Guardian guardian;

    public RadiusSettingsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // 27 slots are three rows of nine. The step buttons fill slots 11 to 16 of the middle row,
        // and Back (18) and the radius display (22) sit in the bottom row.
        return Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', "&8Radius Settings"));
    }

    @Override
    public void decorate(Player player) {
        // Large decrease buttons (-10, -5)
        addButton(11, new InventoryButton()
                .creator(p -> createItem("RED_CONCRETE", "&c-10 Blocks"))
                .consumer(event -> {
                    // Every step button acts for the player given to decorate, not for anyone
                    // taken from the click event.
                    adjustRadius(-10, player);
                })
        );

        addButton(12, new InventoryButton()
                .creator(p -> createItem("ORANGE_CONCRETE", "&6-5 Blocks"))
                .consumer(event -> {
                    adjustRadius(-5, player);
                })
        );

        // Small decrease button (-1)
        addButton(13, new InventoryButton()
                .creator(p -> createItem("YELLOW_CONCRETE", "&e-1 Block"))
                .consumer(event -> {
                    adjustRadius(-1, player);
                })
        );

        // Small increase button (+1)
        addButton(14, new InventoryButton()
                .creator(p -> createItem("LIME_CONCRETE", "&a+1 Block"))
                .consumer(event -> {
                    adjustRadius(1, player);
                })
        );

        // Large increase buttons (+5, +10)
        addButton(15, new InventoryButton()
                .creator(p -> createItem("GREEN_CONCRETE", "&2+5 Blocks"))
                .consumer(event -> {
                    adjustRadius(5, player);
                })
        );

        addButton(16, new InventoryButton()
                .creator(p -> createItem("BLUE_CONCRETE", "&9+10 Blocks"))
                .consumer(event -> {
                    adjustRadius(10, player);
                })
        );

        // Info display button
        addButton(22, new InventoryButton()
                .creator(p -> createItem("COMPASS", "&e&lCurrent Radius",
                                        "&7" + guardian.getProtectionRadius() + " blocks"))
                .consumer(event -> {
                    // Just display info
                })
        );

        // Back button
        addButton(18, new InventoryButton()
                .creator(p -> createItem("ARROW", "&7Back"))
                .consumer(event -> {
                    plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
                })
        );

        // This is kept after all addButton calls, so every button above is registered before the
        // base class step runs.
        super.decorate(player);
    }

    /**
     * Adds the step to the current radius, clamps the result to the configured min-radius and
     * max-radius (5 and 100 by default), stores it, then opens a
     * fresh copy of this GUI. The compass lore reads the radius when the GUI is built, so the new
     * value only shows after that reopen.
     */
    private void adjustRadius(int amount, Player player) {
        int newRadius = guardian.getProtectionRadius() + amount;

        // Clamp to the configured limits
        int minRadius = plugin.getConfigManager().getMinRadius();
        int maxRadius = plugin.getConfigManager().getMaxRadius();
        if (newRadius < minRadius) newRadius = minRadius;
        // Example with the defaults: radius 8 with -5 gives 3, which is raised to 5. Radius 97
        // with +10 gives 107, which is lowered to 100.
        if (newRadius > maxRadius) newRadius = maxRadius;

        guardian.setProtectionRadius(newRadius);

        // Refresh GUI
        plugin.getGuiManager().openGUI(new RadiusSettingsGUI(plugin, guardian), player);
    }

    /**
     * Looks up the material by name. If the lookup yields nothing, a plain STONE item is returned
     * with no name or lore. Both name and lore have '&' colour codes translated, and lore is only
     * set when at least one line is given.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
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
