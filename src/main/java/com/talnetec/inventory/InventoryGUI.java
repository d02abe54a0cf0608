package com.talnetec.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/**
 * A menu made of buttons. The inventory is created on first use, not in the constructor, because
 * subclasses set their fields after super() and build the inventory from them.
 */
public abstract class InventoryGUI implements InventoryHandler {

    private Inventory inventory;
    private final Map<Integer, InventoryButton> buttonMap = new HashMap<>();

    public Inventory getInventory() {
        if (inventory == null) {
            inventory = createInventory();
        }
        return inventory;
    }

    protected abstract Inventory createInventory();

    public void addButton(int slot, InventoryButton button) {
        buttonMap.put(slot, button);
    }

    public void decorate(Player player) {
        buttonMap.forEach((slot, button) -> getInventory().setItem(slot, button.getIconCreator().apply(player)));
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Items never move in a menu; a click only runs the button under it.
        event.setCancelled(true);
        InventoryButton button = buttonMap.get(event.getRawSlot());
        if (button != null) {
            button.getEventConsumer().accept(event);
        }
    }

    @Override
    public void onOpen(InventoryOpenEvent event) {
        decorate((Player) event.getPlayer());
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
    }
}
