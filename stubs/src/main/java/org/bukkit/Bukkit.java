// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {}

    /**
     * Replaces any server already set, unlike Bukkit, which throws if a server is set twice.
     */
    public static void setServer(StandInServer newServer) { server = newServer; }
    public static Server getServer() { return server; }
    /**
     * A fixed text in this stub, unlike Bukkit, which asks the running server.
     */
    public static String getVersion() { return "1.21.4-R0.1-SNAPSHOT (MC: 1.21.4)"; }
    public static String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsole(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
