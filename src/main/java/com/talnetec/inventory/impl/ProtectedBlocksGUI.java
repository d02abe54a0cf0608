/*
 * Lists the guardian's protected block types as removable buttons and offers a reset that protects
 * everything. decorate walks getProtectedBlocks and places one button per type, from slot 0 up to
 * slot 44, using the type name itself as the material. Clicking a type removes it and reopens the
 * screen. Slot 45 empties the whole collection, which the main menu shows as ALL, and slot 49
 * returns to the main menu.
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
 * GUI pre správu protected blocks
 */
public class ProtectedBlocksGUI extends InventoryGUI {
    
    private final TalneTec plugin;
    private final Guardian guardian;
    
    public ProtectedBlocksGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }
    
    @Override
    protected Inventory createInventory() {
        // Six rows: the top five hold block entries, and the bottom row (45–53) holds the
        // controls.
        return Bukkit.createInventory(null, 54,
            ChatColor.translateAlternateColorCodes('&', "&bProtected Blocks"));
    }
    
    @Override
    public void decorate(Player player) {
        // Show current protected blocks
        int slot = 0;
        for (String blockType : guardian.getProtectedBlocks()) {
            // Only the first 45 types get a slot, so they never spill into the control row; with
            // 50 types, the last five are not shown.
            if (slot >= 45) break;
            
            // The type string doubles as the material name, so a name XMaterial does not recognize
            // appears as stone titled with that type.
            addButton(slot, new InventoryButton()
                .creator(p -> createItem(blockType,
                    "&e" + blockType,
                    "&7Protected block type",
                    "&cClick to remove"
                ))
                .consumer(event -> {
                    // Each handler captured its own blockType from the loop, so a click removes
                    // exactly the type shown on that item.
                    guardian.removeProtectedBlock(blockType);
                    plugin.getGuiManager().openGUI(new ProtectedBlocksGUI(plugin, guardian), player);
                }));
            
            slot++;
        }
        
        // Protect all toggle
        addButton(45, new InventoryButton()
            .creator(p -> createItem("LIME_CONCRETE",
                "&a&lProtect All Blocks",
                "&7Click to protect all block types"
            ))
            .consumer(event -> {
                // Clear means protect all
                guardian.getProtectedBlocks().clear();
                // The clear above works on the collection returned by getProtectedBlocks directly,
                // with no setter call; the reopened screen then lists no types.
                plugin.getGuiManager().openGUI(new ProtectedBlocksGUI(plugin, guardian), player);
            }));
        
        // Back button
        addButton(49, new InventoryButton()
            .creator(p -> createItem("ARROW", "&7Back to Main Menu"))
            .consumer(event -> {
                // Going back builds a new main menu, so its protected-block count reflects
                // removals made here.
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        
        super.decorate(player);
    }
    
    /**
     * Same item builder as the health screen: stone for unresolved names, lore only when lines are
     * passed.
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
