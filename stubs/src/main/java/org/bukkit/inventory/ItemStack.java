// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** A copy, as on a server: changes count once they are set back. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta newMeta) {
        this.meta = newMeta == null ? null : newMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() { return type + " x" + amount; }
}
