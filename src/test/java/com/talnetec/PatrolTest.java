/*
 * Checks the guardian's periodic patrol work: respawning, returning home, choosing targets,
 * warning intruders, ranged and melee combat, movement modes, regeneration and picking up drops.
 * Steve creates the guardian at the origin, so its spawn is at 0, 64, 0 and distances in the tests
 * are measured from there. The warning interval is set to 0, so a player can be warned again on
 * every run. patrolRun steps to the next run and moves the entity back to spawn just before it,
 * which keeps each run starting from the same place.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The patrol task that runs every 20 ticks and the rules it rests on. */
class PatrolTest {
    ServerFixture f;
    Guardian g;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        f.run("effects off", "join Steve", "join Alex", "join Bob", "tp Steve 0 64 0", "tp Alex 30 64 30", "tp Bob 30 64 -30",
            "chat Steve /guardian create");
        g = f.guardian();
        // With an interval of 0 each run may warn again; the last warning test sets 30 and sees
        // only one message over two runs.
        f.plugin().getConfig().set("protection.warning-interval-seconds", 0);
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    /**
     * Takes the last entity in the world's list, which relies on that list keeping spawn order.
     */
    Entity spawn(String type, double x) {
        f.run("spawn " + type + " " + x + " 64 0");
        List<Entity> all = f.entities();
        return all.get(all.size() - 1);
    }

    /**
     * The cast assumes the guardian's entity is a Creature, since only creatures expose getTarget.
     */
    Entity target() { return ((Creature) g.getEntity()).getTarget(); }

    Location at() { return g.getEntity().getLocation(); }

    @Test
    void respawnsAMissingEntityAndTeleportsAStrayBackHome() {
        LivingEntity first = g.getEntity();
        // The removed entity is replaced within the next 20 ticks, and the replacement counts as
        // one respawn.
        first.remove();
        f.run("tick 20");
        assertNotEquals(first, g.getEntity());
        assertFalse(g.getEntity().isDead());
        assertEquals(1, g.getStats().getTimesRespawned());
        // An entity 40 blocks away is sent back to x 0 while teleport to spawn is on; with it off
        // it stays past x 39.
        f.run("tp " + f.entityRef() + " 40 64 0", "tick 20");
        assertEquals(0.0, at().getX());
        g.setTeleportToSpawn(false);
        f.run("tp " + f.entityRef() + " 40 64 0", "tick 20");
        assertTrue(at().getX() > 39);
    }

    @Test
    void targetChoiceFollowsListsDistancesAndThreats() {
        // Whitelisted Alex stands 3 blocks away, so no target is chosen.
        f.run("tp Alex 3 64 0", "chat Steve /guardian whitelist Alex");
        f.patrolRun();
        assertNull(target());
        Entity zombie = spawn("ZOMBIE", -6);
        // Blacklisted Bob at 14 blocks is preferred over the zombie at 6, and once Bob is
        // whitelisted the zombie is chosen.
        f.run("chat Steve /guardian blacklist Bob", "tp Bob 0 64 14");
        f.patrolRun();
        assertEquals(f.player("Bob"), target());
        f.run("chat Steve /guardian whitelist Bob");
        f.patrolRun();
        assertEquals(zombie, target());
        g.removeFromWhitelist(f.player("Alex").getUniqueId());
        // Unlisted Alex at 7 blocks loses to the zombie at 6, but at 5.5 he is chosen.
        f.run("tp Alex 0 64 -7");
        f.patrolRun();
        assertEquals(zombie, target());
        f.run("tp Alex 0 64 -5.5");
        f.patrolRun();
        assertEquals(f.player("Alex"), target());
        // With Alex at 5 and the zombie moved to 3, Alex stays the target.
        f.run("tp Alex 0 64 5", "tp #" + zombie.getEntityId() + " -3 64 0");
        f.patrolRun();
        assertEquals(f.player("Alex"), target());
        // With hostile mobs off and Alex sent away, the zombie is not targeted and no target is
        // left.
        g.setAttackHostileMobs(false);
        f.run("tp Alex 30 64 30");
        f.patrolRun();
        assertNull(target());
    }

    @Test
    void withoutPrioritizingThreatsOnlyCloseOrWarnedPlayersAndTheFirstMobAreTargets() {
        // With threat priority off, Alex at 8 blocks is neither targeted nor warned.
        f.plugin().getConfig().set("ai.prioritize-threats", false);
        f.run("tp Alex 0 64 8");
        f.patrolRun();
        assertNull(target());
        assertTrue(f.said("Alex").isEmpty());
        // Three recorded warnings make Alex a target at the same distance; after the map is
        // cleared, standing at 5 blocks is enough.
        f.plugin().getGuardianManager().getPlayerWarnings().put(f.player("Alex").getUniqueId(), 3);
        f.patrolRun();
        assertEquals(f.player("Alex"), target());
        f.plugin().getGuardianManager().getPlayerWarnings().clear();
        f.run("tp Alex 0 64 5");
        f.patrolRun();
        assertEquals(f.player("Alex"), target());
        f.run("tp Alex 30 64 30");
        // A zombie 12 blocks away becomes the target once Alex has left.
        Entity zombie = spawn("ZOMBIE", 12);
        f.patrolRun();
        assertEquals(zombie, target());
    }

    @Test
    void warningsCountUpToTheFinalOneAndResetOutOfRange() {
        // At 8 blocks the first run gives the first warning and the second gives the final one,
        // leaving a count of 2 in the map and in the stats.
        f.run("tp Alex 0 64 8");
        f.patrolRun();
        assertEquals(List.of("[TalneTec] Warning! You are entering a protected area."), f.said("Alex"));
        f.patrolRun();
        assertEquals("[TalneTec] Final warning! Leave this area now.", f.last("Alex"));
        assertEquals(2, f.plugin().getGuardianManager().getPlayerWarnings().get(f.player("Alex").getUniqueId()));
        assertEquals(2, g.getStats().getIntrudersWarned());
        // At 4 blocks the guardian attacks without raising the count above 2.
        f.run("tp Alex 0 64 4");
        f.patrolRun();
        assertEquals("[TalneTec] You are too close! The guardian attacks!", f.last("Alex"));
        assertEquals(2, f.plugin().getGuardianManager().getPlayerWarnings().get(f.player("Alex").getUniqueId()));
        f.run("tp Alex 0 64 8");
        f.patrolRun();
        // At 14 blocks Alex stays the target for that run and his warning entry is removed; on the
        // next run no target remains.
        f.run("tp Alex 0 64 14");
        f.patrolRun();
        assertEquals(f.player("Alex"), target());
        assertNull(f.plugin().getGuardianManager().getPlayerWarnings().get(f.player("Alex").getUniqueId()));
        f.patrolRun();
        assertNull(target());
        f.plugin().getConfig().set("protection.warning-interval-seconds", 30);
        // The call drains older messages so only the two new runs are counted.
        f.said("Alex");
        f.run("tp Alex 0 64 8");
        f.patrolRun();
        f.patrolRun();
        assertEquals(1, f.said("Alex").size());
    }

    @Test
    void rangedCombatShootsArrowsFromTheInventoryElseMelee() {
        // The bow and three arrows go into slots 0 and 1; Bob is blacklisted 12 blocks away and
        // Steve stands near the guardian.
        g.getGuardianInventory().addItem(new ItemStack(Material.BOW), new ItemStack(Material.ARROW, 3));
        f.run("chat Steve /guardian blacklist Bob", "tp Bob 12 64 0", "tp Steve -3 64 0");
        f.patrolRun();
        assertEquals(Material.BOW, g.getEntity().getEquipment().getItemInMainHand().getType());
        // One run shoots one arrow, leaving 2 of 3 and an Arrow entity in the world.
        assertEquals(2, g.getGuardianInventory().getItem(1).getAmount());
        assertTrue(f.entities().stream().anyMatch(e -> e instanceof Arrow));
        f.run("tick 5");
        // Five ticks later the arrow has hit Bob, whose health is expected to be 16.
        assertEquals(16.0, f.player("Bob").getHealth());
        // With the arrows removed, the next run equips the iron sword and keeps Bob as the target.
        g.getGuardianInventory().setItem(1, null);
        f.patrolRun();
        assertFalse(g.hasArrows());
        assertEquals(Material.IRON_SWORD, g.getEntity().getEquipment().getItemInMainHand().getType());
        assertEquals(f.player("Bob"), target());
    }

    @Test
    void patrolModesMoveTheGuardianAroundItsSpawn() {
        // Stationary mode stays exactly on spawn.
        g.setPatrolMode(Guardian.PatrolMode.STATIONARY);
        f.patrolRun();
        f.run("tick 10");
        assertEquals(0.0, at().distance(g.getSpawnLocation()));
        // In circle mode the angle around spawn is 0.1 radians just before the next run and about
        // 0.2 after it, at a distance of about 8 blocks.
        g.setPatrolMode(Guardian.PatrolMode.CIRCLE);
        f.patrolRun();
        f.run("tick 19");
        assertEquals(0.1, Math.atan2(at().getZ(), at().getX()), 1e-6);
        f.run("tick 20");
        assertEquals(0.2, Math.atan2(at().getZ(), at().getX()), 0.01);
        assertEquals(8, at().distance(g.getSpawnLocation()), 0.1);
        // Perimeter mode reaches an angle of 0.25 just before the next run.
        g.setPatrolMode(Guardian.PatrolMode.PERIMETER);
        f.patrolRun();
        f.run("tick 19");
        assertEquals(0.25, Math.atan2(at().getZ(), at().getX()), 1e-6);
        g.setPatrolMode(Guardian.PatrolMode.FOLLOW_OWNER);
        // Following owner moves the guardian toward Steve at x -10, past x -2 within 10 ticks.
        f.run("tp Steve -10 64 0");
        f.patrolRun();
        f.run("tick 10");
        assertTrue(at().getX() < -2);
        g.setPatrolMode(Guardian.PatrolMode.RANDOM);
        // Random mode stays within 8 blocks of spawn, and from x 6 it heads back toward spawn.
        f.patrolRun();
        f.run("tick 19");
        assertTrue(at().distance(g.getSpawnLocation()) <= 8);
        f.run("tp " + f.entityRef() + " 6 64 0", "tick 20", "tick 10");
        assertTrue(at().getX() < 6);
    }

    @Test
    void regeneratesOutOfCombatAndUpdatesTheHologram() {
        // After 10 damage, one run heals 0.5, and the hologram shows the rounded value 91 of 100.
        f.run("damage - " + f.entityRef() + " 10");
        f.patrolRun();
        assertEquals(90.5, g.getEntity().getHealth());
        assertTrue(f.entities().stream().anyMatch(e -> e instanceof ArmorStand && org.bukkit.ChatColor.stripColor(e.getCustomName()).equals("❤ 91/100")));
        f.run("effects on");
        // A combat time of now blocks regeneration, so health stays at 90.5.
        g.setLastCombatTime(System.currentTimeMillis());
        f.patrolRun();
        assertEquals(90.5, g.getEntity().getHealth());
        // A combat time of 0 lets regeneration run; with effects on it shows heart particles in
        // the server output.
        g.setLastCombatTime(0);
        f.patrolRun();
        assertTrue(f.server.getOutput().stream().anyMatch(l -> l.contains("particle HEART")));
    }

    @Test
    void collectsNearbyDropsSortingThemWhenAskedAndAlertsWhenFull() {
        // Arrows sit in slot 5 before pickup, so the sorted result proves the sort moved them
        // between the sword and the dirt.
        g.getGuardianInventory().setItem(5, new ItemStack(Material.ARROW, 4));
        g.setAutoSortInventory(true);
        f.run("drop DIAMOND_SWORD 1 2 64 0", "drop DIRT 5 2 64 1");
        f.patrolRun();
        assertTrue(f.entities().stream().noneMatch(e -> e instanceof Item));
        // Both drops 2 blocks away are picked up in one run and counted.
        assertEquals(2, g.getStats().getItemsCollected());
        assertEquals(Material.DIAMOND_SWORD, g.getGuardianInventory().getItem(0).getType());
        assertEquals(Material.ARROW, g.getGuardianInventory().getItem(1).getType());
        assertEquals(Material.DIRT, g.getGuardianInventory().getItem(2).getType());
        // Filling all 27 slots with sticks leaves no room, so the next drop stays on the ground
        // and the owner gets one alert.
        for (int i = 0; i < 27; i++) g.getGuardianInventory().setItem(i, new ItemStack(Material.STICK));
        f.said("Steve");
        f.run("drop DIRT 1 2 64 0");
        f.patrolRun();
        assertEquals(List.of("[Guardian Alert] Your guardian's inventory is full!"), f.said("Steve"));
        assertTrue(f.entities().stream().anyMatch(e -> e instanceof Item));
    }
}
