// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.inventory.meta;

/** Present because XSeries' enchantment class refers to it; nothing here creates one. */
public class EnchantmentStorageMeta extends ItemMeta {
}
