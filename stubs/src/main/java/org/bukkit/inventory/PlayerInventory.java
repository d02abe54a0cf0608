// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(InventoryHolder holder) { super(holder, 36, "Inventory"); }

    public int getHeldItemSlot() { return heldItemSlot; }
    public void setHeldItemSlot(int slot) { this.heldItemSlot = slot; }
    public ItemStack getItemInMainHand() { return getItem(heldItemSlot); }
}
