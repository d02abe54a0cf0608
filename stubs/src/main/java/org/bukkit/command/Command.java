// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.command;

public class Command {
    private final String name;
    private final String usage;
    private final String permission;

    public Command(String name, String usage, String permission) {
        this.name = name;
        this.usage = usage;
        this.permission = permission;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public String getPermission() { return permission; }
}
