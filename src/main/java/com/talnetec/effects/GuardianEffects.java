/*
 * Static helpers that play particle bursts and sounds for guardian events, resolving each particle
 * and sound name through XSeries at call time and skipping any name that does not resolve on the
 * running server. Methods taking a Guardian read the position from its entity and do nothing when
 * that entity is null, and all of them except the death effect also return early on a dead entity.
 * The class holds no state, so the methods can be called in any order.
 */
package com.talnetec.effects;

import com.talnetec.guardian.Guardian;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XSound;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.particles.XParticle;

public class GuardianEffects {
    
    public static void playPatrolEffect(Guardian guardian) {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        Location loc = guardian.getEntity().getLocation();
        // One particle with 0.2 spread and zero speed, half a block above the feet; a missing
        // particle name just makes the Optional empty and nothing is shown.
        XParticle.of("VILLAGER_HAPPY").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 0.5, 0), 
                1, 0.2, 0.2, 0.2, 0));
    }
    
    public static void playCombatEffect(Guardian guardian) {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        Location loc = guardian.getEntity().getLocation();
        // Particles go on a raised clone so that loc stays at the feet for the sound below; 5
        // particles, 0.3 spread per axis, speed 0.1.
        XParticle.of("CRIT").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 1, 0), 
                5, 0.3, 0.3, 0.3, 0.1));
        
        XSound.matchXSound("ENTITY_IRON_GOLEM_ATTACK").ifPresent(s -> 
            s.play(loc, 1.0f, 1.0f));
    }
    
    public static void playLevelUpEffect(Guardian guardian) {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        Location loc = guardian.getEntity().getLocation();
        // At 50 particles with 1.0 vertical spread, this is the largest burst in the class.
        XParticle.of("FIREWORK").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 1, 0), 
                50, 0.5, 1.0, 0.5, 0.1));
        
        XSound.matchXSound("ENTITY_PLAYER_LEVELUP").ifPresent(s -> 
            s.play(loc, 1.0f, 1.0f));
    }
    
    /**
     * Takes a raw location, so there is no null or death check and the caller must pass a location
     * whose world is set.
     */
    public static void playWarningEffect(Location location) {
        XParticle.of("FLAME").ifPresent(p -> 
            location.getWorld().spawnParticle(p.get(), location.clone().add(0, 2, 0), 
                10, 0.3, 0.5, 0.3, 0.05));
        
        // Volume and pitch of 0.5 make this sound quieter and lower than every other sound here,
        // which all use 1.0.
        XSound.matchXSound("BLOCK_NOTE_BLOCK_PLING").ifPresent(s -> 
            s.play(location, 0.5f, 0.5f));
    }
    
    /**
     * No null or death check here, so target must be non-null.
     */
    public static void playAttackEffect(LivingEntity target) {
        Location loc = target.getLocation();
        XParticle.of("SWEEP_ATTACK").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 1, 0), 1));
        
        XSound.matchXSound("ENTITY_PLAYER_ATTACK_SWEEP").ifPresent(s -> 
            s.play(loc, 1.0f, 1.0f));
    }
    
    public static void playHealEffect(Guardian guardian) {
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        Location loc = guardian.getEntity().getLocation();
        XParticle.of("HEART").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 1.5, 0), 
                3, 0.3, 0.3, 0.3, 0));
    }
    
    public static void playProtectionZoneEffect(Location center, int radius) {
        // Steps of 10 degrees give 36 points on a horizontal circle of the given radius, 0.5
        // blocks above center; for radius 5 at i = 90, cos is 0 and sin is 1, so the particle
        // lands at (x, z + 5).
        for (int i = 0; i < 360; i += 10) {
            double angle = Math.toRadians(i);
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            Location particleLoc = new Location(center.getWorld(), x, center.getY() + 0.5, z);
            
            // The particle name is resolved again for each of the 36 points, and each point gets
            // one particle with no spread or speed.
            XParticle.of("END_ROD").ifPresent(p -> 
                center.getWorld().spawnParticle(p.get(), particleLoc, 
                    1, 0, 0, 0, 0));
        }
    }
    
    public static void playDeathEffect(Guardian guardian) {
        // Only null is checked, so the effect still plays for an entity that has just died.
        if (guardian.getEntity() == null) {
            return;
        }
        
        Location loc = guardian.getEntity().getLocation();
        XParticle.of("EXPLOSION").ifPresent(p -> 
            loc.getWorld().spawnParticle(p.get(), loc.clone().add(0, 1, 0), 1));
        
        XSound.matchXSound("ENTITY_IRON_GOLEM_DEATH").ifPresent(s -> 
            s.play(loc, 1.0f, 1.0f));
    }
    
    public static void playTeleportEffect(Location location) {
        XParticle.of("PORTAL").ifPresent(p -> 
            location.getWorld().spawnParticle(p.get(), location.clone().add(0, 1, 0), 
                30, 0.5, 1, 0.5, 0.1));
        
        XSound.matchXSound("ENTITY_ENDERMAN_TELEPORT").ifPresent(s -> 
            s.play(location, 1.0f, 1.0f));
    }
    
    public static void playCollectEffect(Location location) {
        XParticle.of("ENCHANT").ifPresent(p -> 
            location.getWorld().spawnParticle(p.get(), location, 
                5, 0.2, 0.2, 0.2, 0.05));
    }
}
