package com.talnetec.listener;

import com.talnetec.TalneTec;
import com.talnetec.effects.GuardianEffects;
import com.talnetec.guardian.Guardian;
import com.talnetec.system.AlertSystem;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles entity-related events for guardian combat
 */
public class EntityListener implements Listener {
    
    private final TalneTec plugin;
    
    public EntityListener(TalneTec plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Track guardian damage and experience
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        // An arrow's hit counts for the guardian that shot it.
        boolean shot = damager instanceof Arrow && ((Arrow) damager).getShooter() instanceof Entity;
        
        // Check if damager is a guardian
        Guardian guardian = plugin.getGuardianManager().getGuardianByEntity(shot ? (Entity) ((Arrow) damager).getShooter() : damager);
        if (guardian != null) {
            // Apply damage multiplier
            double originalDamage = event.getDamage();
            // The multiplier is applied before anything is recorded, so stats and the kill check
            // use the scaled value. For example, 4 damage with a multiplier of 1.5 becomes 6. An
            // arrow was already scaled by the arrow-damage multiplier when it was shot.
            double modifiedDamage = shot ? originalDamage : originalDamage * guardian.getDamageMultiplier();
            event.setDamage(modifiedDamage);
            
            // Track damage dealt
            guardian.getStats().addDamageDealt(modifiedDamage);
            
            // Show particle effects if enabled
            if (guardian.isShowParticles() && event.getEntity() instanceof LivingEntity) {
                GuardianEffects.playAttackEffect((LivingEntity) event.getEntity());
            }
            
            // Track kills and award experience
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                // A kill is predicted from current health. For example, 6 health minus 6 modified
                // damage gives 0, which counts as a kill.
                double predictedHealth = target.getHealth() - modifiedDamage;
                
                if (predictedHealth <= 0) {
                    // Entity will die
                    if (target instanceof Monster) {
                        guardian.addExperience(10);
                        guardian.getStats().addKill(false);
                        AlertSystem.sendKillAlert(guardian, target.getName(), false);
                        guardian.executeCustomCommands(Guardian.EventType.ON_KILL);
                    } else if (target instanceof Player) {
                        guardian.addExperience(20);
                        guardian.getStats().addKill(true);
                        AlertSystem.sendKillAlert(guardian, target.getName(), true);
                        guardian.executeCustomCommands(Guardian.EventType.ON_KILL);
                    }
                }
            }
        }
        
        // Damage to a guardian, explosion immunity included, is handled in onEntityDamageGeneral,
        // which receives this event too: handlers run in no set order, and block explosions
        // come without a damaging entity.
    }
    
    /**
     * Track general guardian damage
     */
    @EventHandler
    public void onEntityDamageGeneral(EntityDamageEvent event) {
        Guardian guardian = plugin.getGuardianManager().getGuardianByEntity(event.getEntity());
        if (guardian != null) {
            // Handle fire immunity
            if (guardian.isImmuneToFire() && 
                (event.getCause() == EntityDamageEvent.DamageCause.FIRE ||
                 event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK ||
                 event.getCause() == EntityDamageEvent.DamageCause.LAVA)) {
                event.setCancelled(true);
            }
            
            // Handle explosion immunity
            if (guardian.isImmuneToExplosions() && 
                (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION ||
                 event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)) {
                // Only entity and block explosions are blocked; other causes of damage still
                // apply.
                event.setCancelled(true);
            }
            
            // Handle drowning immunity
            if (!guardian.isCanSwim() && event.getCause() == EntityDamageEvent.DamageCause.DROWNING) {
                event.setCancelled(true);
            }
            
            // Track damage taken
            if (!event.isCancelled()) {
                guardian.getStats().addDamageTaken(event.getDamage());
                AlertSystem.sendDamageAlert(guardian, event.getDamage());
                guardian.executeCustomCommands(Guardian.EventType.ON_DAMAGE_TAKEN);
            }
        }
    }
    
    /**
     * Handle guardian death
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Guardian guardian = plugin.getGuardianManager().getGuardianByEntity(event.getEntity());
        if (guardian != null) {
            // Clear default drops
            event.getDrops().clear();
            event.setDroppedExp(0);
            
            // Track death
            guardian.getStats().incrementDeaths();
            
            // Death effect
            if (guardian.isShowParticles()) {
                GuardianEffects.playDeathEffect(guardian);
            }
            
            AlertSystem.sendDeathAlert(guardian);
            guardian.executeCustomCommands(Guardian.EventType.ON_DEATH);
            
            // With auto-respawn the guardian stays registered, keeping its egg and inventory, and
            // the patrol task brings it back once its cooldown has passed.
            if (guardian.isAutoRespawn()) {
                guardian.markDeath();
                guardian.getHologram().remove();
                return;
            }
            
            // Drop guardian egg if configured
            if (plugin.getConfigManager().isDropEggOnDeath()) {
                // This egg is built the same way as the crafted one, so isGuardianEgg recognises
                // it when it is placed.
                ItemStack egg = plugin.getEggManager().createGuardianEgg();
                event.getDrops().add(egg);
            }
            
            // Drop any items from guardian's inventory
            for (int i = 0; i < guardian.getGuardianInventory().getSize(); i++) {
                ItemStack item = guardian.getGuardianInventory().getItem(i);
                if (item != null) {
                    event.getDrops().add(item);
                }
            }
            
            // Remove guardian from manager
            plugin.getGuardianManager().removeGuardian(guardian.getGuardianId());
        }
    }
}
