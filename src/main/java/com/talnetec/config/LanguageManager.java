/*
 * Loads the bundled language files, keeps them in a cache keyed by language code, and picks the
 * active one from the configured language, falling back to English. Lookups colorize & codes and
 * fill {key} placeholders, and sends add the colorized prefix. reloadMessages rebuilds the cache
 * from disk and picks the active file again.
 */
package com.talnetec.config;

import com.talnetec.TalneTec;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LanguageManager {
    
    private final TalneTec plugin;
    private FileConfiguration messages;
    private String prefix;
    private final Map<String, FileConfiguration> languageCache;
    
    public LanguageManager(TalneTec plugin) {
        this.plugin = plugin;
        this.languageCache = new HashMap<>();
        // loadLanguages must run first, since loadMessages reads from the filled cache.
        loadLanguages();
        loadMessages();
    }
    
    private void loadLanguages() {
        File languagesFolder = new File(plugin.getDataFolder(), "languages");
        
        if (!languagesFolder.exists()) {
            languagesFolder.mkdirs();
        }
        
        // Only these eight codes are loaded, so any other language setting falls back to en.
        String[] languages = {"en", "sk", "cs", "de", "es", "fr", "pl", "ru"};
        
        for (String lang : languages) {
            File langFile = new File(languagesFolder, lang + ".yml");
            if (!langFile.exists()) {
                // Copied from the jar only when missing, and with replace set to false, so an
                // edited file on disk is kept across restarts.
                plugin.saveResource("languages/" + lang + ".yml", false);
            }
            
            FileConfiguration config = YamlConfiguration.loadConfiguration(langFile);
            InputStream defConfigStream = plugin.getResource("languages/" + lang + ".yml");
            if (defConfigStream != null) {
                // The jar copy becomes the defaults, so keys missing from an edited file still
                // resolve to bundled text.
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
            }
            languageCache.put(lang, config);
        }
    }
    
    private void loadMessages() {
        String language = plugin.getConfigManager().getLanguage();
        this.messages = languageCache.getOrDefault(language, languageCache.get("en"));
        this.prefix = colorize(messages.getString("prefix", "&8[&6TalneTec&8] &r"));
    }
    
    public void reloadMessages() {
        languageCache.clear();
        loadLanguages();
        loadMessages();
    }
    
    public String getMessage(String path) {
        // A missing key yields a red Message not found text naming the path, instead of null.
        return colorize(messages.getString(path, "&cMessage not found: " + path));
    }
    
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Values are inserted after colorizing, so & codes inside them stay literal; for
            // example {player} added with player set to Steve becomes Steve added.
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return message;
    }
    
    public void sendMessage(Player player, String path) {
        player.sendMessage(prefix + getMessage(path));
    }
    
    public void sendMessage(Player player, String path, Map<String, String> placeholders) {
        player.sendMessage(prefix + getMessage(path, placeholders));
    }
    
    public String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    public String getPrefix() {
        return prefix;
    }
}
