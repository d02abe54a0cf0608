/*
 * Contract for reacting to a custom inventory's click, open and close events, each handler
 * receiving the Bukkit event as it fires.
 */
package com.talnetec.inventory;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

public interface InventoryHandler {
    
    void onClick(InventoryClickEvent event);
    
    void onOpen(InventoryOpenEvent event);
    
    void onClose(InventoryCloseEvent event);
}
