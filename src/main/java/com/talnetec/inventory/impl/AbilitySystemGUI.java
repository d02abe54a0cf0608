/*
 * A 54-slot chest menu that lists eight guardian abilities, each item's lore ending with its
 * active or inactive state, and toggles the ability that is clicked. decorate() registers each
 * button with a creator that builds its item and a consumer that runs on click, then calls the
 * superclass decorate(). Every toggle changes the guardian, messages the player and opens a fresh
 * instance of this menu through the plugin's GUI manager, so all items are rebuilt with the new
 * state. Slot 49 returns to AdvancedSettingsGUI for the same guardian.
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

public class AbilitySystemGUI extends InventoryGUI {
    
    private final TalneTec plugin;
    private final Guardian guardian;
    
    public AbilitySystemGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }
    
    @Override
    protected Inventory createInventory() {
        String title = ChatColor.translateAlternateColorCodes('&', "&8Guardian Abilities");
        // A null holder and 54 slots make a six-row chest; the ability buttons sit in slots 10–16
        // and 19, and the back button sits in 49.
        return Bukkit.createInventory(null, 54, title);
    }
    
    @Override
    public void decorate(Player player) {
        // The creators ignore their player argument and read the guardian's ability state when the
        // item is built, while the consumers use the player passed to decorate().
        addButton(10, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.LIGHTNING_STRIKE, 
                    "END_CRYSTAL", "&e&lLightning Strike", "&7Strikes enemies with lightning", "&7Deals massive damage"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.LIGHTNING_STRIKE)));
        
        addButton(11, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.AREA_HEAL, 
                    "GOLDEN_APPLE", "&c&lArea Heal", "&7Heals nearby allies", "&7Restores health in radius"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.AREA_HEAL)));
        
        addButton(12, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.SPEED_BOOST, 
                    "SUGAR", "&b&lSpeed Boost", "&7Temporary speed increase", "&7Faster movement and attacks"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.SPEED_BOOST)));
        
        addButton(13, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.KNOCKBACK_RESISTANCE, 
                    "OBSIDIAN", "&8&lKnockback Resistance", "&7Immune to knockback", "&7Cannot be pushed"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.KNOCKBACK_RESISTANCE)));
        
        addButton(14, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.FIRE_RESISTANCE, 
                    "LAVA_BUCKET", "&6&lFire Resistance", "&7Immune to fire damage", "&7No burning effects"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.FIRE_RESISTANCE)));
        
        addButton(15, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.REGENERATION, 
                    "GLISTERING_MELON_SLICE", "&d&lRegeneration", "&7Faster health regeneration", "&7Heals over time"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.REGENERATION)));
        
        addButton(16, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.STRENGTH, 
                    "BLAZE_POWDER", "&4&lStrength", "&7Increased damage output", "&7More powerful attacks"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.STRENGTH)));
        
        addButton(19, new InventoryButton()
                .creator(p -> createAbilityItem(Guardian.GuardianAbility.INVISIBILITY, 
                    "ENDER_EYE", "&7&lInvisibility", "&7Becomes invisible", "&7Enemies can't see guardian"))
                .consumer(e -> toggleAbility(player, Guardian.GuardianAbility.INVISIBILITY)));
        
        // The back item's name and lore are written in Slovak, unlike the English ability items.
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
                .consumer(e -> plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player)));
        
        // Kept last so every button above is registered before the superclass step runs.
        super.decorate(player);
    }
    
    private ItemStack createAbilityItem(Guardian.GuardianAbility ability, String material, String name, String... lore) {
        boolean hasAbility = guardian.hasAbility(ability);
        // The array is two longer than lore so a blank line and a status line can be appended; two
        // lore lines become text, text, empty, then "&a✔ Active" or "&c✖ Inactive".
        String[] newLore = new String[lore.length + 2];
        System.arraycopy(lore, 0, newLore, 0, lore.length);
        newLore[lore.length] = "";
        newLore[lore.length + 1] = hasAbility ? "&a✔ Active" : "&c✖ Inactive";
        
        return createItem(material, name, newLore);
    }
    
    private void toggleAbility(Player player, Guardian.GuardianAbility ability) {
        // Reads the current state first: a present ability is removed and an absent one is added,
        // and the chat message shows the enum constant name.
        if (guardian.hasAbility(ability)) {
            guardian.removeAbility(ability);
            player.sendMessage(ChatColor.RED + "Ability removed: " + ability.name());
        } else {
            guardian.addAbility(ability);
            player.sendMessage(ChatColor.GREEN + "Ability added: " + ability.name());
        }
        
        // A new instance is opened instead of refreshing this one, so every creator runs again
        // against the changed guardian.
        plugin.getGuiManager().openGUI(new AbilitySystemGUI(plugin, guardian), player);
    }
    
    // Falls back to a plain stone item (no name or lore) if the material is unknown
    private ItemStack createItem(String material, String name, String... lore) {
        // Because parseItem's result is passed through map, a null item also empties the Optional
        // and falls through to the stone fallback.
        return XMaterial.matchXMaterial(material).map(XMaterial::parseItem).map(item -> {
            ItemMeta meta = item.getItemMeta();
            // Without ItemMeta, the matched item is returned with no name or lore.
            if (meta != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                meta.setLore(Arrays.stream(lore)
                        .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                        .collect(Collectors.toList()));
                item.setItemMeta(meta);
            }
            return item;
        }).orElse(new ItemStack(Material.STONE));
    }
}
