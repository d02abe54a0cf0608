/*
 * Tracks which handler owns each menu inventory and routes click, open and close events to it, so
 * events on inventories it never registered are ignored. Menus have to be opened through openGUI,
 * because that is where the inventory gets its entry. The last viewer's close removes the entry
 * again. The map key is the Inventory object that InventoryGUI creates once and reuses, so every
 * event from that menu finds the same handler.
 */
package com.talnetec.inventory.gui;

import com.talnetec.inventory.InventoryGUI;
import com.talnetec.inventory.InventoryHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/**
 * Knows which handler owns each open menu inventory and passes its events on.
 */
public class GUIManager {

    private final Map<Inventory, InventoryHandler> activeInventories = new HashMap<>();

    public void openGUI(InventoryGUI gui, Player player) {
        // The entry has to exist before openInventory, because opening fires the open event.
        // handleOpen must find the menu at that point so InventoryGUI.onOpen can decorate it;
        // otherwise the player would see an empty inventory. Opening the same menu for a second
        // player only overwrites the entry with itself.
        activeInventories.put(gui.getInventory(), gui);
        player.openInventory(gui.getInventory());
    }

    public void handleClick(InventoryClickEvent event) {
        InventoryHandler handler = activeInventories.get(event.getInventory());
        if (handler != null) {
            handler.onClick(event);
        }
    }

    public void handleOpen(InventoryOpenEvent event) {
        InventoryHandler handler = activeInventories.get(event.getInventory());
        if (handler != null) {
            handler.onOpen(event);
        }
    }

    public void handleClose(InventoryCloseEvent event) {
        // The closing player is still a viewer; the handler is forgotten when the last one closes.
        InventoryHandler handler = event.getInventory().getViewers().size() > 1
                ? activeInventories.get(event.getInventory()) : activeInventories.remove(event.getInventory());
        if (handler != null) {
            handler.onClose(event);
        }
    }
}
