// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit;

import org.bukkit.command.PluginCommand;

public interface Server {
    PluginCommand getPluginCommand(String name);
}
