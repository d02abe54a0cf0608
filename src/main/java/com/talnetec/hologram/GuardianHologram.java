/*
 * Shows a guardian's name, level and current/max health as three floating text lines above its
 * entity, using invisible marker armor stands kept in a list. spawn() creates the stands, update()
 * moves and relabels them on each call, spawning them on first use and removing them once the
 * entity is gone, and remove() despawns them and empties the list. isSpawned() checks only that
 * the list is non-empty, so stands killed elsewhere still count until remove() runs.
 */
package com.talnetec.hologram;

import com.talnetec.guardian.Guardian;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XEntityType;

public class GuardianHologram {
    
    private final Guardian guardian;
    /**
     * One stand per text line with index 0 as the top line; spawn() fills it and only remove()
     * empties it.
     */
    private final List<ArmorStand> hologramLines;
    
    public GuardianHologram(Guardian guardian) {
        this.guardian = guardian;
        this.hologramLines = new ArrayList<>();
    }
    
    /**
     * Does not clear the list first, so a call while stands exist adds a second set; update()
     * calls it only when the list is empty.
     */
    public void spawn() {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        Location base = guardian.getEntity().getLocation().add(0, 2.5, 0);
        // Health is rounded by %.0f, so 17.6 of 20.0 shows as 18/20.
        String[] lines = {
            ChatColor.translateAlternateColorCodes('&', guardian.getCustomName()),
            ChatColor.translateAlternateColorCodes('&', "&7Level: &e" + guardian.getLevel()),
            ChatColor.translateAlternateColorCodes('&', "&c❤ &f" + String.format("%.0f", 
                guardian.getEntity().getHealth()) + "&7/&f" + String.format("%.0f", guardian.getMaxHealth()))
        };
        
        for (int i = 0; i < lines.length; i++) {
            // Each line sits 0.25 below the one before, putting the three lines at +2.5, +2.25 and
            // +2.0 above the entity.
            Location lineLoc = base.clone().subtract(0, i * 0.25, 0);
            ArmorStand stand = spawnArmorStand(lineLoc, lines[i]);
            // A stand that failed to spawn is skipped, so the list can hold fewer than three
            // entries.
            if (stand != null) {
                hologramLines.add(stand);
            }
        }
    }
    
    /**
     * Returns null when ARMOR_STAND does not resolve or the spawned entity is not an ArmorStand.
     */
    private ArmorStand spawnArmorStand(Location location, String name) {
        Optional<XEntityType> armorStandType = XEntityType.of("ARMOR_STAND");
        if (armorStandType.isPresent()) {
            Entity entity = location.getWorld().spawnEntity(
                location, 
                armorStandType.get().get()
            );
            if (entity instanceof ArmorStand) {
                ArmorStand stand = (ArmorStand) entity;
                // Invisible, gravity-free, marker and invulnerable, the stand stays fixed in place
                // and shows only its name.
                stand.setVisible(false);
                stand.setGravity(false);
                stand.setCustomName(name);
                stand.setCustomNameVisible(true);
                stand.setMarker(true);
                stand.setInvulnerable(true);
                // NoSuchMethodError is caught so that servers whose API lacks setAI still get a
                // working stand.
                try {
                    stand.setAI(false);
                } catch (NoSuchMethodError e) {
                    // Ignore
                }
                return stand;
            }
        }
        return null;
    }
    
    public void update() {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            remove();
            return;
        }
        
        // The first update after construction or after remove() spawns the stands instead of
        // moving them.
        if (hologramLines.isEmpty()) {
            spawn();
            return;
        }
        
        Location base = guardian.getEntity().getLocation().add(0, 2.5, 0);
        String[] lines = {
            ChatColor.translateAlternateColorCodes('&', guardian.getCustomName()),
            ChatColor.translateAlternateColorCodes('&', "&7Level: &e" + guardian.getLevel()),
            ChatColor.translateAlternateColorCodes('&', "&c❤ &f" + String.format("%.0f", 
                guardian.getEntity().getHealth()) + "&7/&f" + String.format("%.0f", guardian.getMaxHealth()))
        };
        
        // Bounded by both sizes because the list may be shorter than three; dead stands are
        // skipped and not respawned.
        for (int i = 0; i < hologramLines.size() && i < lines.length; i++) {
            ArmorStand stand = hologramLines.get(i);
            if (stand != null && !stand.isDead()) {
                Location lineLoc = base.clone().subtract(0, i * 0.25, 0);
                stand.teleport(lineLoc);
                stand.setCustomName(lines[i]);
            }
        }
    }
    
    public void remove() {
        for (ArmorStand stand : hologramLines) {
            if (stand != null && !stand.isDead()) {
                stand.remove();
            }
        }
        // Clearing lets the next update() spawn a new set.
        hologramLines.clear();
    }
    
    public boolean isSpawned() {
        return !hologramLines.isEmpty();
    }
}
