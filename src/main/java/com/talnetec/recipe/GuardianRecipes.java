package com.talnetec.recipe;

import com.talnetec.TalneTec;
import com.talnetec.item.GuardianEggManager;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

/**
 * Manages guardian-related crafting recipes
 */
public class GuardianRecipes {
    
    private final TalneTec plugin;
    private final GuardianEggManager eggManager;
    
    public GuardianRecipes(TalneTec plugin, GuardianEggManager eggManager) {
        this.plugin = plugin;
        this.eggManager = eggManager;
    }
    
    /**
     * Register all guardian recipes
     */
    public void registerRecipes() {
        // Each method catches its own exceptions, so one failing recipe does not stop the others
        // from registering.
        registerGuardianEggRecipe();
        registerAdvancedGuardianEggRecipe();
        registerGuardianUpgradeTokenRecipe();
    }
    
    /**
     * Basic guardian egg recipe
     * Pattern:
     * I E I (Iron Block, Emerald, Iron Block)
     * E D E (Emerald, Diamond, Emerald)  
     * I E I (Iron Block, Emerald, Iron Block)
     */
    private void registerGuardianEggRecipe() {
        // Each recipe builds its own egg, so setting the amount to two in the advanced recipe does
        // not change this result.
        ItemStack egg = eggManager.createGuardianEgg();
        if (egg == null) return; // Cannot create recipe if egg creation failed
        
        NamespacedKey key = new NamespacedKey(plugin, "guardian_egg_recipe");
        
        try {
            ShapedRecipe recipe = new ShapedRecipe(key, egg);
            
            // The letters in the shape must match the characters passed to setIngredient below.
            recipe.shape("IEI", "EDE", "IEI");
            
            // Set ingredients using XMaterial
            XMaterial.matchXMaterial("IRON_BLOCK").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('I', mat));
            XMaterial.matchXMaterial("EMERALD").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('E', mat));
            XMaterial.matchXMaterial("DIAMOND").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('D', mat));
            
            Bukkit.addRecipe(recipe);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register guardian egg recipe: " + e.getMessage());
        }
    }
    
    /**
     * Advanced guardian egg recipe (requires netherite)
     * Pattern:
     * D N D (Diamond Block, Netherite, Diamond Block)
     * N E N (Netherite, Emerald Block, Netherite)
     * D N D (Diamond Block, Netherite, Diamond Block)
     */
    private void registerAdvancedGuardianEggRecipe() {
        ItemStack egg = eggManager.createGuardianEgg();
        if (egg == null) return;
        
        // Advanced recipe yields two eggs
        egg.setAmount(2);
        
        // Each recipe needs its own key within the plugin's namespace.
        NamespacedKey key = new NamespacedKey(plugin, "guardian_egg_advanced");
        
        try {
            ShapedRecipe recipe = new ShapedRecipe(key, egg);
            
            recipe.shape("DND", "NEN", "DND");
            
            // Set ingredients using XMaterial
            XMaterial.matchXMaterial("DIAMOND_BLOCK").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('D', mat));
            XMaterial.matchXMaterial("NETHERITE_INGOT").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('N', mat));
            XMaterial.matchXMaterial("EMERALD_BLOCK").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('E', mat));
            
            Bukkit.addRecipe(recipe);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register advanced guardian egg recipe: " + e.getMessage());
        }
    }
    
    /**
     * Guardian upgrade token recipe (yields a nether star)
     * Pattern:
     * G E G (Gold Block, Emerald, Gold Block)
     * E S E (Emerald, Diamond, Emerald)
     * G E G (Gold Block, Emerald, Gold Block)
     */
    private void registerGuardianUpgradeTokenRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "guardian_upgrade_token");
        
        try {
            // Create upgrade token item
            ItemStack token = XMaterial.matchXMaterial("NETHER_STAR").map(XMaterial::parseItem).orElse(null);
            // This return happens inside the try, so with no result item nothing is registered and
            // nothing is logged.
            if (token == null) return;
            
            ShapedRecipe recipe = new ShapedRecipe(key, token);
            
            recipe.shape("GEG", "ESE", "GEG");
            
            // Set ingredients using XMaterial
            XMaterial.matchXMaterial("GOLD_BLOCK").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('G', mat));
            XMaterial.matchXMaterial("EMERALD").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('E', mat));
            // Here 'S' stands for diamond; the letters are local to each recipe.
            XMaterial.matchXMaterial("DIAMOND").map(XMaterial::parseMaterial).ifPresent(mat -> recipe.setIngredient('S', mat));
            
            Bukkit.addRecipe(recipe);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register upgrade token recipe: " + e.getMessage());
        }
    }
}
