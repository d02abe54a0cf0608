// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender, Conversable {
    @Override
    String getName();

    // Declared here itself: XSeries finds it with getDeclaredMethod.
    void playSound(Location location, Sound sound, float volume, float pitch);
}
