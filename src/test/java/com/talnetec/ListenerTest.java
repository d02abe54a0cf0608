/*
 * Each test joins Steve and Alex with Steve at 0 64 0. The create helper gives Steve a guardian
 * there with the default radius of 16. Actions such as place, break, use, rightclick and damage go
 * through the plugin's listeners. The assertions then read blocks, chat, guardian stats and
 * guardian state.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the listeners do with eggs, blocks, clicks, hits and deaths. */
class ListenerTest {
    ServerFixture f;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        f.run("join Steve", "join Alex", "tp Steve 0 64 0");
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    /**
     * Clears Steve's creation message so later checks see only what the test itself causes.
     */
    Guardian create() {
        f.run("chat Steve /guardian create");
        f.said("Steve");
        return f.guardian();
    }

    @Test
    void usingTheEggCreatesAGuardianOnThatBlockUpToTheLimit() {
        // Of two eggs, the placed one is consumed and one golem appears, with the spawn at the
        // block centre 7.5.
        f.run("chat Steve /guardian egg", "chat Steve /guardian egg", "place Steve 7 64 7");
        assertEquals("[TalneTec] Your guardian has been created!", f.last("Steve"));
        assertEquals(7.5, f.guardian().getSpawnLocation().getX());
        assertEquals(1, f.player("Steve").getInventory().getItem(0).getAmount());
        assertEquals(1, f.entities().stream().filter(e -> e.getType() == org.bukkit.entity.EntityType.IRON_GOLEM).count());
        // Lowering the limit in the live config applies to the next placement. The refused egg is
        // not consumed, so one is still left.
        f.plugin().getConfig().set("guardian.max-guardians-per-player", 1);
        f.run("place Steve 30 64 30");
        assertEquals("[TalneTec] You already have the maximum of 1 guardians.", f.last("Steve"));
        assertEquals(1, f.player("Steve").getInventory().getItem(0).getAmount());
    }

    @Test
    void breakingInsideTheZoneIsDeniedToOthersWithinTheInclusiveRadius() {
        Guardian g = create();
        // x 16 is refused, so the radius boundary is inclusive. x 17, another world and the owner
        // himself all pass without a message.
        f.run("break Alex 16 64 0");
        assertEquals("[TalneTec] You cannot break blocks in this protected area.", f.last("Alex"));
        assertEquals(1, g.getStats().getBlocksProtected());
        f.run("break Alex 17 64 0", "break Alex 1 64 0 world_nether", "break Steve 1 64 0");
        assertNull(f.last("Alex"));
        assertNull(f.last("Steve"));
        // Once CHEST is listed, only chests are guarded. The stone at x 2 is broken to air while
        // the chest stays, and the counter reaches 2.
        g.addProtectedBlock("CHEST");
        f.server.getWorld("world").setType(2, 64, 0, Material.STONE);
        f.server.getWorld("world").setType(3, 64, 0, Material.CHEST);
        f.run("break Alex 2 64 0", "break Alex 3 64 0");
        assertEquals(List.of("[TalneTec] You cannot break blocks in this protected area."), f.said("Alex"));
        assertEquals(Material.AIR, f.server.getWorld("world").getType(2, 64, 0));
        assertEquals(Material.CHEST, f.server.getWorld("world").getType(3, 64, 0));
        assertEquals(2, g.getStats().getBlocksProtected());
    }

    @Test
    void placingInsideTheZoneIsDenied() {
        Guardian g = create();
        // Alex's placement is undone, so the block stays air, while the owner may still place
        // there.
        f.run("give Alex STONE 2", "place Alex 3 64 3");
        assertEquals("[TalneTec] You cannot place blocks in this protected area.", f.last("Alex"));
        assertEquals(Material.AIR, f.server.getWorld("world").getType(3, 64, 3));
        assertEquals(1, g.getStats().getBlocksProtected());
        f.run("give Steve STONE", "place Steve 3 64 3");
        assertEquals(Material.STONE, f.server.getWorld("world").getType(3, 64, 3));
    }

    @Test
    void usingABlockInsideTheZoneIsDenied() {
        Guardian g = create();
        // Using a block is refused for others, and the refusal counts as a protected block. The
        // owner gets no message.
        f.run("use Alex 2 64 2");
        assertEquals("[TalneTec] You are not allowed to interact here.", f.last("Alex"));
        assertEquals(1, g.getStats().getBlocksProtected());
        f.run("use Steve 2 64 2");
        assertNull(f.last("Steve"));
    }

    @Test
    void rightClickingTheGuardianOpensItsMenuForWhitelisted() {
        create();
        // The menu opens on right-click only for whitelisted players, and a non-whitelisted player
        // gets the permission message.
        f.run("rightclick Alex " + f.entityRef());
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Alex"));
        f.run("chat Steve /guardian whitelist Alex", "rightclick Alex " + f.entityRef());
        assertEquals("Guardian Settings", f.title("Alex"));
    }

    @Test
    void guardianHitsAreScaledCountedAndKillsGiveExperienceAndLevels() {
        Guardian g = create();
        g.addCustomCommand(Guardian.EventType.ON_LEVEL_UP, "say {owner}'s guardian reached {level}");
        // Worked example: a 4-point hit times the 1.5 multiplier is 6, so Alex drops from 20 to 14
        // and 6 damage dealt is counted.
        f.run("damage " + f.entityRef() + " Alex 4");
        assertEquals(14.0, f.player("Alex").getHealth());
        assertEquals(6.0, g.getStats().getTotalDamageDealt());
        f.run("spawn ZOMBIE 3 64 3");
        LivingEntity zombie = (LivingEntity) f.entities().get(f.entities().size() - 1);
        // 95 experience plus 10 for the zombie kill is 105, which gives level 2 with 5 left.
        // Health becomes 110 and the multiplier 1.6. ON_LEVEL_UP runs with the owner and level,
        // and lightning and a firework particle appear.
        g.setExperience(95);
        f.run("damage " + f.entityRef() + " #" + zombie.getEntityId() + " 14");
        assertTrue(zombie.isDead());
        assertEquals(1, g.getStats().getMobKills());
        assertEquals(2, g.getLevel());
        assertEquals(5, g.getExperience());
        assertEquals(110.0, g.getMaxHealth());
        assertEquals(110.0, g.getEntity().getMaxHealth());
        assertEquals(1.6, g.getDamageMultiplier(), 1e-9);
        assertTrue(f.server.getOutput().contains("[Server] Steve's guardian reached 2"));
        assertTrue(f.server.getOutput().stream().anyMatch(l -> l.contains("lightning effect")));
        assertTrue(f.server.getOutput().stream().anyMatch(l -> l.contains("particle FIREWORK")));
        // A 10-point hit times 1.6 is 16, which kills Alex at 14 health. The player kill adds 20
        // experience, taking it from 5 to 25.
        f.run("damage " + f.entityRef() + " Alex 10");
        assertEquals(1, g.getStats().getPlayerKills());
        assertEquals(25, g.getExperience());
    }

    @Test
    void arrowHitsCountForTheGuardianThatShotThem() {
        Guardian g = create();
        g.getGuardianInventory().addItem(new ItemStack(Material.BOW), new ItemStack(Material.ARROW, 10));
        // Steve and Alex are moved out of the way, and the zombie is placed 12 blocks along x. At
        // most eight patrol runs are allowed for the bow to kill it.
        f.run("tp Steve -3 64 0", "tp Alex 0 64 -20", "spawn ZOMBIE 12.5 64 0.5");
        LivingEntity zombie = (LivingEntity) f.entities().get(f.entities().size() - 1);
        for (int run = 0; run < 8 && !zombie.isDead(); run++) f.patrolRun();
        assertTrue(zombie.isDead());
        assertEquals(1, g.getStats().getMobKills());
        // The arrow's kill is credited to the guardian that shot it: one mob kill, 20 damage
        // dealt, 10 experience and the kill alert.
        assertEquals(20.0, g.getStats().getTotalDamageDealt());
        assertEquals(10, g.getExperience());
        assertTrue(f.said("Steve").contains("[Guardian Alert] Your guardian killed mob: ZOMBIE"));
    }

    @Test
    void damageToTheGuardianIsCountedOnceAndImmunitiesCancelIt() {
        Guardian g = create();
        // One 5-point hit is counted once, as 5 rather than 10.
        f.run("damage Alex " + f.entityRef() + " 5");
        assertEquals(5.0, g.getStats().getTotalDamageTaken());
        g.setImmuneToFire(true);
        g.setImmuneToExplosions(true);
        g.setCanSwim(false);
        // Fire immunity cancels LAVA, the disabled swimming cancels DROWNING, and explosion
        // immunity cancels ENTITY_EXPLOSION. Health stays at 95 and the taken counter stays at 5,
        // while FALL is not covered and lowers health to 90.
        f.run("damage - " + f.entityRef() + " 5 LAVA", "damage - " + f.entityRef() + " 5 DROWNING",
            "damage Alex " + f.entityRef() + " 5 ENTITY_EXPLOSION");
        assertEquals(95.0, g.getEntity().getHealth());
        assertEquals(5.0, g.getStats().getTotalDamageTaken());
        f.run("damage - " + f.entityRef() + " 5 FALL");
        assertEquals(90.0, g.getEntity().getHealth());
    }

    @Test
    void deathDropsTheEggAndInventoryAndRemovesTheGuardian() {
        Guardian g = create();
        g.getGuardianInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        // Without auto-respawn, death unregisters the guardian and drops the egg first and the
        // inventory after, and the death is counted.
        f.run("damage - " + f.entityRef() + " 500");
        assertTrue(f.plugin().getGuardianManager().getGuardians().isEmpty());
        List<ItemStack> drops = f.entities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList();
        assertEquals(2, drops.size());
        assertTrue(f.plugin().getEggManager().isGuardianEgg(drops.get(0)));
        assertEquals(Material.DIAMOND, drops.get(1).getType());
        assertEquals(1, g.getStats().getDeathCount());
        // With drop-egg turned off, the second guardian, whose inventory is empty, drops nothing.
        // The item count stays 2 and no armor stands are left.
        f.plugin().getConfig().set("guardian.drop-egg-on-death", false);
        create();
        f.run("damage - " + f.entityRef() + " 500");
        assertEquals(2, f.entities().stream().filter(e -> e instanceof Item).count());
        assertFalse(f.entities().stream().anyMatch(e -> e instanceof org.bukkit.entity.ArmorStand));
    }
}
