package com.talnetec.listener;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.impl.GuardianMainGUI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Main player interaction listener for guardian protection
 */
public class PlayerListener implements Listener {
    
    private final TalneTec plugin;
    
    public PlayerListener(TalneTec plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handle block breaking protection
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        
        // Check all guardians for protection zones
        for (Guardian guardian : plugin.getGuardianManager().getGuardians().values()) {
            // Only block types the guardian protects are denied. The first guardian that denies
            // ends the loop, and a zone where the type is unprotected lets later guardians still
            // be checked.
            if (guardian.isInProtectionZone(block.getLocation())) {
                // Player not whitelisted
                if (!guardian.isWhitelisted(player.getUniqueId())) {
                    // Check if this block type is protected
                    if (guardian.isBlockProtected(block.getType().name())) {
                        event.setCancelled(true);
                        // This counts each denied attempt, not distinct blocks.
                        guardian.getStats().incrementBlocksProtected();
                        
                        // Send message
                        plugin.getLanguageManager().sendMessage(player, "protection.block-break-denied");
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Handle block placement protection
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack item = event.getItemInHand();
        
        // Check if placing a guardian egg
        if (plugin.getEggManager().isGuardianEgg(item)) {
            placeGuardianEgg(event, player, item, block);
            return;
        }
        
        // Check all guardians for protection zones
        for (Guardian guardian : plugin.getGuardianManager().getGuardians().values()) {
            // Unlike breaking, placement is denied for every block type to non-whitelisted
            // players.
            if (guardian.isInProtectionZone(block.getLocation())) {
                // Player not whitelisted
                if (!guardian.isWhitelisted(player.getUniqueId())) {
                    event.setCancelled(true);
                    guardian.getStats().incrementBlocksProtected();
                    
                    // Send message
                    plugin.getLanguageManager().sendMessage(player, "protection.block-place-denied");
                    return;
                }
            }
        }
    }
    
    /**
     * Creates a guardian where a guardian egg was used. A server reports a spawn egg's use as a
     * PlayerInteractEvent, so both that handler and onBlockPlace come here.
     */
    private void placeGuardianEgg(Cancellable event, Player player, ItemStack item, Block block) {
        // The event is cancelled in every branch, so the egg never places anything itself; the
        // guardian comes only from createGuardian.
        event.setCancelled(true);
        
        // Check guardian limit
        int limit = plugin.getConfigManager().getMaxGuardiansPerPlayer();
        int current = plugin.getGuardianManager().getPlayerGuardians(player.getUniqueId()).size();
        
        // Placement is refused at the limit, for example with a limit of 3 and 3 guardians
        // owned. A limit of 0 refuses every egg.
        if (current >= limit) {
            Map<String, String> replacements = new HashMap<>();
            replacements.put("max", String.valueOf(limit));
            plugin.getLanguageManager().sendMessage(player, "guardian.max-reached", replacements);
            return;
        }
        
        // Create guardian
        Location spawnLoc = block.getLocation().add(0.5, 0, 0.5);
        Guardian guardian = plugin.getGuardianManager().createGuardian(
            player.getUniqueId(), player.getName(), spawnLoc
        );
        
        // The egg is taken only when creation succeeds, so a failed creation leaves it in
        // hand.
        if (guardian != null) {
            // Remove egg from hand
            item.setAmount(item.getAmount() - 1);
            
            // Success message
            plugin.getLanguageManager().sendMessage(player, "guardian.created");
        }
    }
    
    /**
     * Handle player interaction with blocks inside protection zones
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Clicks on air have no block and are never restricted.
        if (event.getClickedBlock() == null) return;
        
        Player player = event.getPlayer();
        Location loc = event.getClickedBlock().getLocation();
        
        // The egg is placed in the block space next to the clicked face, as a spawn egg would be.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && plugin.getEggManager().isGuardianEgg(event.getItem())) {
            placeGuardianEgg(event, player, event.getItem(), event.getClickedBlock().getRelative(event.getBlockFace()));
            return;
        }
        
        // Check protection zones
        for (Guardian guardian : plugin.getGuardianManager().getGuardians().values()) {
            if (guardian.isInProtectionZone(loc)) {
                // Player not whitelisted
                if (!guardian.isWhitelisted(player.getUniqueId())) {
                    // Any block interaction inside a zone is denied, and each one also counts
                    // toward blocksProtected.
                    event.setCancelled(true);
                    guardian.getStats().incrementBlocksProtected();
                    
                    // Send message
                    plugin.getLanguageManager().sendMessage(player, "protection.unauthorized");
                    return;
                }
            }
        }
    }
    
    /**
     * Handle right-click on guardian entity
     */
    @EventHandler
    public void onEntityInteract(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        Entity clicked = event.getRightClicked();
        
        // Check if clicked entity is a guardian
        Guardian guardian = plugin.getGuardianManager().getGuardianByEntity(clicked);
        if (guardian != null) {
            // The event is cancelled even for whitelisted players, so the click only opens the
            // menu.
            event.setCancelled(true);
            
            // Check whitelist
            if (!guardian.isWhitelisted(player.getUniqueId()) && !player.hasPermission("talnetec.admin")) {
                plugin.getLanguageManager().sendMessage(player, "commands.no-permission");
                return;
            }
            
            // Open main GUI
            plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
        }
    }
}
