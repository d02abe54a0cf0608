// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.enchantments;

/** Present because XSeries looks the class up; nothing uses it here. */
public class EnchantmentWrapper {
}
