/*
 * Plugin entry point: on enable it builds the configuration, language, GUI, egg, guardian and
 * recipe managers. It then wires the guardian command and three event listeners to them, registers
 * recipes, loads stored guardians and starts their patrol task. Other classes reach each other
 * through this instance's Lombok getters, so each manager must exist before anything that calls it
 * runs. On disable it saves guardians before removing them from the world.
 */
package com.talnetec;

import com.talnetec.command.GuardianCommand;
import com.talnetec.config.ConfigManager;
import com.talnetec.config.LanguageManager;
import com.talnetec.guardian.GuardianManager;
import com.talnetec.inventory.gui.GUIListener;
import com.talnetec.inventory.gui.GUIManager;
import com.talnetec.item.GuardianEggManager;
import com.talnetec.listener.EntityListener;
import com.talnetec.listener.PlayerListener;
import com.talnetec.recipe.GuardianRecipes;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class TalneTec extends JavaPlugin {
    
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private GuardianManager guardianManager;
    private GUIManager guiManager;
    private GuardianEggManager eggManager;
    private GuardianRecipes recipes;
    
    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        this.configManager = new ConfigManager(this);
        // Built after ConfigManager because its constructor reads the language setting through
        // getConfigManager().
        this.languageManager = new LanguageManager(this);
        this.guiManager = new GUIManager();
        this.eggManager = new GuardianEggManager(this);
        this.guardianManager = new GuardianManager(this);
        // Needs eggManager already built, since it is passed in here.
        this.recipes = new GuardianRecipes(this, eggManager);
        
        // Register commands
        registerCommands();
        
        // Register listeners
        registerListeners();
        
        // Register recipes
        registerRecipes();
        
        // Load guardians
        guardianManager.loadGuardians();
        
        // Start patrol task
        guardianManager.startPatrolTask();
        
        getLogger().info("TalneTec enabled successfully!");
        getLogger().info("Language: " + configManager.getLanguage());
    }
    
    @Override
    public void onDisable() {
        // Save and remove all guardians
        if (guardianManager != null) {
            // The null check covers an enable that failed before the guardian manager was created;
            // saving comes first so state is written before the guardians are removed.
            guardianManager.saveGuardians();
            guardianManager.removeAllGuardians();
        }
        
        getLogger().info("TalneTec disabled successfully!");
    }
    
    /**
     * A server replaces the config object on reload, so the ConfigManager is built again around the
     * new one and every setting and the language follow the reloaded file.
     */
    @Override
    public void reloadConfig() {
        super.reloadConfig();
        this.configManager = new ConfigManager(this);
    }
    
    private void registerCommands() {
        // The command must be declared in the plugin descriptor, since getCommand returns null for
        // an undeclared name.
        getCommand("guardian").setExecutor(new GuardianCommand(this));
    }
    
    private void registerListeners() {
    Bukkit.getPluginManager().registerEvents(new GUIListener(guiManager), this);
    Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
    Bukkit.getPluginManager().registerEvents(new EntityListener(this), this);
    }
    
    private void registerRecipes() {
        recipes.registerRecipes();
    }
}
