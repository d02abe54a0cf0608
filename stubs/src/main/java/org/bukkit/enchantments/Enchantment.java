// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment("sharpness") {};
    public static final Enchantment PROTECTION = new Enchantment("protection") {};

    private final String name;

    protected Enchantment(String name) { this.name = name; }

    public String getName() { return name; }

    public static Enchantment getByName(String name) {
        return SHARPNESS.name.equalsIgnoreCase(name) ? SHARPNESS : PROTECTION.name.equalsIgnoreCase(name) ? PROTECTION : null;
    }

    @Override
    public String toString() { return name; }
}
