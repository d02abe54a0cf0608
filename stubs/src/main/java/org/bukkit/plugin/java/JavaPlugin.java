// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File jar;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(String name, File jar, File dataFolder, Logger logger) {
        this.name = name;
        this.jar = jar;
        this.dataFolder = dataFolder;
        this.logger = logger;
        dataFolder.mkdirs();
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override
    public String getName() { return name; }

    @Override
    public File getDataFolder() { return dataFolder; }

    @Override
    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String command) { return Bukkit.getServer().getPluginCommand(command); }

    /** Reads a file from the plug-in jar, or null when the jar has none. */
    public InputStream getResource(String path) {
        try {
            JarFile file = new JarFile(jar);
            ZipEntry entry = file.getEntry(path);
            if (entry == null) {
                file.close();
                return null;
            }
            byte[] data = file.getInputStream(entry).readAllBytes();
            file.close();
            return new java.io.ByteArrayInputStream(data);
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + jar);
        File out = new File(dataFolder, path);
        // An existing file is left in place silently here; Bukkit also leaves it but logs a
        // warning that it already exists.
        if (out.exists() && !replace) return;
        try {
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }
}
