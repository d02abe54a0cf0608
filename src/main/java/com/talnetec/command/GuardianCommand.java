/*
 * Handles the /guardian command for players only: it checks talnetec.use, picks a subcommand by
 * the first argument, and each handler then checks its own permission before acting. The manage,
 * remove, whitelist and blacklist handlers act on the nearest guardian within 10 blocks of the
 * player. They also require ownership, or whitelisting in the case of manage, unless the player
 * holds talnetec.admin. Results go back through LanguageManager keys with {placeholder} values,
 * while a few usage and error texts are hard-coded and only colorized.
 */
package com.talnetec.command;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.impl.GuardianMainGUI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One instance is registered as the executor for the guardian command and keeps the plugin to
 * reach its managers.
 */
public class GuardianCommand implements CommandExecutor {
    
    private final TalneTec plugin;
    
    public GuardianCommand(TalneTec plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get plain colorized text, since the prefixed
        // sendMessage overloads take a Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLanguageManager().colorize("&cThis command can only be used by players!"));
            return true;
        }
        
        Player player = (Player) sender;
        
        // talnetec.use gates every subcommand; each handler below also checks its own node, so a
        // player needs both.
        if (!player.hasPermission("talnetec.use")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return true;
        }
        
        // With no subcommand the help list is shown instead of an error.
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // Matching is case-insensitive, so CREATE and create both work; any unknown word falls
        // through to the help list.
        switch (args[0].toLowerCase()) {
            case "create":
                handleCreate(player);
                break;
            case "egg":
                handleEgg(player);
                break;
            case "manage":
                handleManage(player);
                break;
            case "remove":
                handleRemove(player);
                break;
            case "whitelist":
                // Whitelist and blacklist need a target name in args[1]; any further arguments are
                // ignored.
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().colorize("&cUsage: /guardian whitelist <player>"));
                    return true;
                }
                handleWhitelist(player, args[1]);
                break;
            case "blacklist":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLanguageManager().colorize("&cUsage: /guardian blacklist <player>"));
                    return true;
                }
                handleBlacklist(player, args[1]);
                break;
            case "reload":
                // Reload is admin-only even for holders of talnetec.use.
                if (!player.hasPermission("talnetec.admin")) {
                    plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
                    return true;
                }
                // Order matters: reloadConfig rebuilds ConfigManager around the new file, so
                // reloadMessages then picks the language from the reloaded setting.
                plugin.reloadConfig();
                plugin.getLanguageManager().reloadMessages();
                plugin.getLanguageManager().sendMessage(player, "commands.reload-success");
                break;
            default:
                sendHelp(player);
                break;
        }
        
        // Always returning true keeps Bukkit from printing the command's usage text.
        return true;
    }
    
    /**
     * Lists only the subcommands the player holds permission for, so a player with just
     * talnetec.use sees only the header.
     */
    private void sendHelp(Player player) {
        player.sendMessage(plugin.getLanguageManager().colorize("&6&l=== TalneTec Commands ==="));
        if (player.hasPermission("talnetec.create")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian create &7- Create a guardian"));
        }
        if (player.hasPermission("talnetec.egg")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian egg &7- Get guardian spawn egg"));
        }
        if (player.hasPermission("talnetec.manage")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian manage &7- Manage nearest guardian"));
        }
        if (player.hasPermission("talnetec.remove")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian remove &7- Remove nearest guardian"));
        }
        if (player.hasPermission("talnetec.whitelist")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian whitelist <player> &7- Add player to whitelist"));
        }
        if (player.hasPermission("talnetec.blacklist")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian blacklist <player> &7- Add player to blacklist"));
        }
        if (player.hasPermission("talnetec.admin")) {
            player.sendMessage(plugin.getLanguageManager().colorize("&e/guardian reload &7- Reload configuration"));
        }
    }
    
    private void handleCreate(Player player) {
        if (!player.hasPermission("talnetec.create")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        int maxGuardians = plugin.getConfigManager().getMaxGuardiansPerPlayer();
        // The limit counts guardians already owned: with the default maximum of 5, a player owning
        // 5 is refused and one owning 4 may create a fifth; a maximum of 0 blocks creation
        // entirely.
        int playerGuardians = plugin.getGuardianManager().getPlayerGuardians(player.getUniqueId()).size();
        
        if (playerGuardians >= maxGuardians) {
            // {max} in the message is filled with the configured limit.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("max", String.valueOf(maxGuardians));
            plugin.getLanguageManager().sendMessage(player, "guardian.max-reached", placeholders);
            return;
        }
        
        Guardian guardian = plugin.getGuardianManager().createGuardian(
            player.getUniqueId(),
            player.getName(),
            player.getLocation()
        );
        
        // createGuardian may yield null, in which case no confirmation is sent.
        if (guardian != null) {
            plugin.getLanguageManager().sendMessage(player, "guardian.created");
        }
    }
    
    private void handleEgg(Player player) {
        if (!player.hasPermission("talnetec.egg")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        // createGuardianEgg may return null, in which case neither the item nor the message is
        // given.
        ItemStack egg = plugin.getEggManager().createGuardianEgg();
        if (egg != null) {
            // What a full inventory cannot take is dropped at the player's feet.
            player.getInventory().addItem(egg).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
            plugin.getLanguageManager().sendMessage(player, "guardian.egg-received");
        }
    }
    
    private void handleManage(Player player) {
        if (!player.hasPermission("talnetec.manage")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        // Searches a 10-block radius around the player's current location; remove, whitelist and
        // blacklist use the same radius.
        Guardian guardian = plugin.getGuardianManager().getNearestGuardian(player.getLocation(), 10.0);
        
        if (guardian == null) {
            plugin.getLanguageManager().sendMessage(player, "guardian.no-guardian-nearby");
            return;
        }
        
        // Managing is open to any whitelisted player, not just the owner, whereas remove,
        // whitelist and blacklist require the owner; admins pass each of these checks.
        if (!guardian.isWhitelisted(player.getUniqueId()) && !player.hasPermission("talnetec.admin")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
    }
    
    private void handleRemove(Player player) {
        if (!player.hasPermission("talnetec.remove")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        Guardian guardian = plugin.getGuardianManager().getNearestGuardian(player.getLocation(), 10.0);
        
        if (guardian == null) {
            plugin.getLanguageManager().sendMessage(player, "guardian.no-guardian-nearby");
            return;
        }
        
        // Only the owner or an admin may remove; the comparison is by UUID, so a renamed owner
        // keeps access.
        if (!guardian.getOwnerId().equals(player.getUniqueId()) && !player.hasPermission("talnetec.admin")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        plugin.getGuardianManager().removeGuardian(guardian.getGuardianId());
        plugin.getLanguageManager().sendMessage(player, "guardian.removed");
    }
    
    private void handleWhitelist(Player player, String targetName) {
        if (!player.hasPermission("talnetec.whitelist")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        Guardian guardian = plugin.getGuardianManager().getNearestGuardian(player.getLocation(), 10.0);
        
        if (guardian == null) {
            plugin.getLanguageManager().sendMessage(player, "guardian.no-guardian-nearby");
            return;
        }
        
        if (!guardian.getOwnerId().equals(player.getUniqueId()) && !player.hasPermission("talnetec.admin")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        // Only online players resolve here, so an offline name is reported as not found; the
        // confirmation uses the resolved name, which can differ from what was typed.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLanguageManager().colorize("&cPlayer not found!"));
            return;
        }
        
        // The whitelist stores the UUID, so the entry survives name changes.
        guardian.addToWhitelist(target.getUniqueId());
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        // The placeholder map fills {player} in the message, for example Steve for a target named
        // Steve.
        plugin.getLanguageManager().sendMessage(player, "guardian.whitelist-added", placeholders);
    }
    
    private void handleBlacklist(Player player, String targetName) {
        if (!player.hasPermission("talnetec.blacklist")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        Guardian guardian = plugin.getGuardianManager().getNearestGuardian(player.getLocation(), 10.0);
        
        if (guardian == null) {
            plugin.getLanguageManager().sendMessage(player, "guardian.no-guardian-nearby");
            return;
        }
        
        if (!guardian.getOwnerId().equals(player.getUniqueId()) && !player.hasPermission("talnetec.admin")) {
            plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
            return;
        }
        
        // Same lookup as whitelist: only online players can be blacklisted by name.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLanguageManager().colorize("&cPlayer not found!"));
            return;
        }
        
        guardian.addToBlacklist(target.getUniqueId());
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        plugin.getLanguageManager().sendMessage(player, "guardian.blacklist-added", placeholders);
    }
}
