/*
 * Builds the guardian spawn egg item and recognises it later. createGuardianEgg turns an iron
 * golem spawn egg into an item with a gold display name, lore and a byte tag under the key made in
 * the constructor, and isGuardianEgg looks for that same key. Where the server lacks persistent
 * data containers, no tag is written and recognition falls back to comparing the display name.
 */
package com.talnetec.item;

import com.talnetec.TalneTec;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

/**
 * Manages the guardian spawn egg item
 */
public class GuardianEggManager {
    
    private final TalneTec plugin;
    private final NamespacedKey guardianEggKey;
    
    public GuardianEggManager(TalneTec plugin) {
        this.plugin = plugin;
        // The key is namespaced by the plugin, so its tag cannot clash with another plugin's
        // "guardian_egg".
        this.guardianEggKey = new NamespacedKey(plugin, "guardian_egg");
    }
    
    /**
     * Create a guardian egg item
     */
    public ItemStack createGuardianEgg() {
        // Yields null when this server has no matching material, so callers must check the result.
        return XMaterial.matchXMaterial("IRON_GOLEM_SPAWN_EGG")
            .map(XMaterial::parseItem)
            .map(item -> {
                ItemMeta meta = item.getItemMeta();
                // With null meta the plain egg is returned, untagged and unnamed, and
                // isGuardianEgg will not recognise it.
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', 
                        "&6&lGuardian Spawn Egg"));
                    
                    List<String> lore = Arrays.asList(
                        ChatColor.translateAlternateColorCodes('&', "&7Place to spawn a guardian"),
                        ChatColor.translateAlternateColorCodes('&', "&7that will protect your property"),
                        ChatColor.translateAlternateColorCodes('&', ""),
                        ChatColor.translateAlternateColorCodes('&', "&eRight-click to place")
                    );
                    meta.setLore(lore);
                    
                    // Add persistent data to identify as guardian egg
                    try {
                        // Only the key's presence is ever checked; the stored value is not read.
                        meta.getPersistentDataContainer().set(guardianEggKey, PersistentDataType.BYTE, (byte) 1);
                    } catch (NoSuchMethodError e) {
                        // Persistent data container not available on this server version
                    }
                    
                    // Bukkit hands out a copy of the meta, so edits apply only once it is set
                    // back.
                    item.setItemMeta(meta);
                }
                return item;
            }).orElse(null);
    }
    
    /**
     * Check if an item is a guardian egg
     */
    public boolean isGuardianEgg(ItemStack item) {
        // With no meta there can be neither tag nor display name to match.
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        
        try {
            // Persistent data container check
            return meta.getPersistentDataContainer().has(guardianEggKey, PersistentDataType.BYTE);
        } catch (NoSuchMethodError e) {
            // Fallback when persistent data is unavailable: check display name
            return meta.hasDisplayName() && meta.getDisplayName().equals(
                ChatColor.translateAlternateColorCodes('&', "&6&lGuardian Spawn Egg"));
        }
    }
}
