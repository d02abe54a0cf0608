/*
 * Lets a viewer raise or lower the guardian's maximum health in fixed steps. Six buttons in the
 * middle row call adjustHealth with −50, −10, −1, +1, +10 or +50. adjustHealth clamps the result,
 * stores it, asks the guardian to apply it and reopens a fresh copy of this screen, so the readout
 * at slot 22 shows the new value. The back button returns to the main menu with the same guardian.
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
 * GUI pre nastavenie health guardiana
 */
public class HealthSettingsGUI extends InventoryGUI {
    
    private final TalneTec plugin;
    private final Guardian guardian;
    
    public HealthSettingsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }
    
    @Override
    protected Inventory createInventory() {
        // 27 slots make three rows: the steps sit in slots 11 to 16 of the middle row, while back
        // (18) and the readout (22) are in the bottom row.
        return Bukkit.createInventory(null, 27,
            ChatColor.translateAlternateColorCodes('&', "&8Health Settings"));
    }
    
    @Override
    public void decorate(Player player) {
        // Adjust health
        addButton(11, new InventoryButton()
            .creator(p -> createItem("RED_CONCRETE", "&c-50 HP"))
            .consumer(event -> adjustHealth(-50, player)));
        
        addButton(12, new InventoryButton()
            .creator(p -> createItem("ORANGE_CONCRETE", "&6-10 HP"))
            .consumer(event -> adjustHealth(-10, player)));
        
        addButton(13, new InventoryButton()
            .creator(p -> createItem("YELLOW_CONCRETE", "&e-1 HP"))
            .consumer(event -> adjustHealth(-1, player)));
        
        addButton(14, new InventoryButton()
            .creator(p -> createItem("LIME_CONCRETE", "&a+1 HP"))
            .consumer(event -> adjustHealth(1, player)));
        
        addButton(15, new InventoryButton()
            .creator(p -> createItem("GREEN_CONCRETE", "&2+10 HP"))
            .consumer(event -> adjustHealth(10, player)));
        
        // The readout added next has an empty click handler, so clicking it does nothing.
        addButton(16, new InventoryButton()
            .creator(p -> createItem("BLUE_CONCRETE", "&9+50 HP"))
            .consumer(event -> adjustHealth(50, player)));
        
        // Current health display
        addButton(22, new InventoryButton()
            .creator(p -> createItem("GOLDEN_APPLE",
                "&e&lCurrent Health",
                "&7" + guardian.getMaxHealth() + " HP"
            ))
            .consumer(event -> {}));
        
        // Back button
        addButton(18, new InventoryButton()
            .creator(p -> createItem("ARROW", "&7Back"))
            .consumer(event -> {
                // Returns to a freshly built main menu, so its health lore picks up any change
                // made here.
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        
        // Hands over to the base class only after all buttons are added.
        super.decorate(player);
    }
    
    /**
     * Adds the step, then clamps to 1–1000 HP: 30 − 50 = −20 becomes 1, and 980 + 50 = 1030
     * becomes 1000. The lower bound keeps the maximum positive.
     */
    private void adjustHealth(double amount, Player player) {
        double newHealth = guardian.getMaxHealth() + amount;
        if (newHealth < 1) newHealth = 1;
        if (newHealth > 1000) newHealth = 1000;
        
        guardian.setMaxHealth(newHealth);
        // Runs after the new maximum is stored, so it works from the clamped value.
        guardian.updateHealth();
        
        // Refresh GUI
        plugin.getGuiManager().openGUI(new HealthSettingsGUI(plugin, guardian), player);
    }
    
    /**
     * Same fallback to stone as in the main menu, but lore is set only when lines are given, so
     * the title-only step buttons carry no lore.
     */
    private ItemStack createItem(String material, String name, String... lore) {
        return XMaterial.matchXMaterial(material)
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
