/*
 * Sends coloured chat notices to a guardian's owner when the guardian takes damage, kills, dies,
 * fills its inventory or respawns. Each method looks the owner up by UUID through Bukkit.getPlayer
 * and sends the message only when that player is found and online, so nothing is queued for absent
 * owners. Every alert except the respawn notice first checks the guardian's own toggle for that
 * event. Message text uses '&' colour codes that ChatColor translates before sending.
 */
package com.talnetec.system;

import com.talnetec.guardian.Guardian;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class AlertSystem {

    /**
     * Damage is shown with one decimal place, so 3.456 appears as "3.5".
     */
    public static void sendDamageAlert(Guardian guardian, double damage) {
        if (!guardian.isAlertOnDamage()) return;

        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&6Guardian Alert&8] &cYour guardian took &4" + String.format("%.1f", damage) + " &cdamage!"));
        }
    }

    /**
     * The target name is inserted as given, and isPlayer only picks the word "player" or "mob".
     */
    public static void sendKillAlert(Guardian guardian, String targetName, boolean isPlayer) {
        if (!guardian.isAlertOnKill()) return;

        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            String type = isPlayer ? "player" : "mob";
            owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&6Guardian Alert&8] &aYour guardian killed " + type + ": &e" + targetName));
        }
    }

    public static void sendDeathAlert(Guardian guardian) {
        if (!guardian.isAlertOnDeath()) return;

        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&6Guardian Alert&8] &4Your guardian has died!"));

            // The death toggle gates both messages, and this second line is added only when
            // auto-respawn is on and canRespawn reports true; the cooldown value is printed with
            // the word "seconds".
            if (guardian.isAutoRespawn() && guardian.canRespawn()) {
                owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    "&8[&6Guardian Alert&8] &eAuto-respawn in " + guardian.getRespawnCooldown() + " seconds"));
            }
        }
    }

    public static void sendInventoryFullAlert(Guardian guardian) {
        if (!guardian.isAlertOnInventoryFull()) return;

        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&6Guardian Alert&8] &eYour guardian's inventory is full!"));
        }
    }

    /**
     * No toggle is checked here, so the respawn notice goes out whenever the owner is online.
     */
    public static void sendRespawnAlert(Guardian guardian) {
        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&6Guardian Alert&8] &aYour guardian has respawned!"));
        }
    }
}
