// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

/** Slots hold the stacks themselves, so a stack read from a slot and changed changes the slot. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    /** The players who have it open; the server adds one on open and takes it away after the close event. */
    public List<HumanEntity> getViewers() { return viewers; }

    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) {
            slots[index] = null;
        }
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) == null) return i;
        }
        return -1;
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            int max = items[n].getType().getMaxStackSize();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(items[n]) && slot.getAmount() < max) {
                    int moved = Math.min(amount, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    amount -= moved;
                }
            }
            while (amount > 0 && firstEmpty() != -1) {
                ItemStack stack = items[n].clone();
                stack.setAmount(Math.min(amount, max));
                slots[firstEmpty()] = stack;
                amount -= stack.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(amount);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    public void clear() { java.util.Arrays.fill(slots, null); }
}
