/*
 * Typed read access to the plugin's config.yml: each getter reads one key from the captured
 * configuration at call time and falls back to a built-in default when the key is absent. Only the
 * configuration object itself is held, so values follow edits once a new ConfigManager is built
 * around the reloaded file.
 */
package com.talnetec.config;

import com.talnetec.TalneTec;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;

@Getter
public class ConfigManager {
    
    private final TalneTec plugin;
    /**
     * Captured once from getConfig(); reloadConfig() swaps in a new object, which is why the
     * plugin rebuilds this manager on reload.
     */
    private final FileConfiguration config;
    
    public ConfigManager(TalneTec plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }
    
    public String getLanguage() {
        // A code without a bundled language file falls back to English in LanguageManager.
        return config.getString("language", "en");
    }
    
    public int getDefaultRadius() {
        return config.getInt("protection.default-radius", 16);
    }
    
    public int getMinRadius() {
        // Radius bounds and default are returned as read; with the defaults the range is 5 to 100,
        // with 16 as the starting radius.
        return config.getInt("protection.min-radius", 5);
    }
    
    public int getMaxRadius() {
        return config.getInt("protection.max-radius", 100);
    }
    
    public double getDefaultPatrolSpeed() {
        return config.getDouble("guardian.default-patrol-speed", 1.0);
    }
    
    public int getMaxGuardiansPerPlayer() {
        return config.getInt("guardian.max-guardians-per-player", 5);
    }
    
    public int getWarningDistance() {
        return config.getInt("protection.warning-distance", 10);
    }
    
    public int getAttackDistance() {
        return config.getInt("protection.attack-distance", 5);
    }
    
    public int getWarningInterval() {
        // Measured in seconds, per the key; default 3.
        return config.getInt("protection.warning-interval-seconds", 3);
    }
    
    public boolean isAutoAttackAfterWarnings() {
        return config.getBoolean("protection.auto-attack-after-warnings", true);
    }
    
    public int getWarningsBeforeAttack() {
        return config.getInt("protection.warnings-before-attack", 3);
    }
    
    public boolean isWeaponOnCombatOnly() {
        return config.getBoolean("guardian.weapon-on-combat-only", true);
    }
    
    public String getGuardianEntityType() {
        // Returned as a raw string; default IRON_GOLEM.
        return config.getString("guardian.entity-type", "IRON_GOLEM");
    }
    
    public String getGuardianName() {
        // Returned with & color codes untranslated.
        return config.getString("guardian.default-name", "&6&lProperty Guardian");
    }
    
    public boolean isAttackHostileMobs() {
        return config.getBoolean("guardian.attack-hostile-mobs", true);
    }
    
    public double getDefaultDamageMultiplier() {
        return config.getDouble("guardian.default-damage-multiplier", 1.5);
    }
    
    public double getDefaultMaxHealth() {
        return config.getDouble("guardian.default-max-health", 100.0);
    }
    
    public boolean isDropEggOnDeath() {
        return config.getBoolean("guardian.drop-egg-on-death", true);
    }
    
    public boolean isIntelligentAI() {
        return config.getBoolean("ai.intelligent-behavior", true);
    }
    
    public boolean isPrioritizeThreats() {
        return config.getBoolean("ai.prioritize-threats", true);
    }
    
    public boolean isAvoidWater() {
        return config.getBoolean("ai.avoid-water", false);
    }
    
    public boolean isReturnToSpawnWhenIdle() {
        return config.getBoolean("ai.return-to-spawn-when-idle", true);
    }
}
