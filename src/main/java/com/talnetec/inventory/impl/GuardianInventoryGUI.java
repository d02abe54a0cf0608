package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * GUI pre interný inventár strážcu
 */
public class GuardianInventoryGUI extends InventoryGUI {

    private final TalneTec plugin;
    private final Guardian guardian;

    public GuardianInventoryGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // Vráť inventár strážcu
        return guardian.getGuardianInventory();
    }

    @Override
    public void decorate(Player player) {
        // Nič nepridáva, zobrazuje sa priamo inventár strážcu
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        
        // Kontrola či je to vlastník
        if (!guardian.getOwnerId().equals(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You don't own this guardian!");
            return;
        }

        // O tick neskôr znovu spočítaj šípy a prípadne nasaď najlepšiu výbavu
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            guardian.countArrowsInInventory();
            
            if (guardian.isAutoEquipFromInventory()) {
                guardian.equipBestGear();
            }
        }, 1L);
    }
}
