/*
 * Each test starts with Steve owning a guardian and with the settings screen reached through slot
 * 25 open, while Alex stands at 30 64 30 and effects are off. Click lines press numbered slots,
 * optionally with a click type. Damage lines name an attacker (or "-" for none), a target and an
 * amount. Tick lines run scheduled work. Alerts are read from Steve's chat, and commands that the
 * guardian runs are read from the server output.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.util.List;

import org.bukkit.entity.Item;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Alerts, custom commands and auto-respawn, set in their screens and seen when they happen. */
class EventsTest {
    ServerFixture f;
    Guardian g;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        f.run("effects off", "join Steve", "join Alex", "tp Alex 30 64 30", "chat Steve /guardian create",
            "chat Steve /guardian manage", "click Steve 25");
        g = f.guardian();
        // Clears the setup messages so that the assertions see only what the tests cause.
        f.said("Steve");
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    /**
     * Console commands such as say appear in this output with a [Server] prefix.
     */
    List<String> server() { return f.server.getOutput(); }

    @Test
    void alertTogglesDecideWhatReachesTheOnlineOwner() {
        // These five clicks, with slot 14 pressed at both ends, leave all four alert flags off, as
        // the next assertion checks.
        f.run("click Steve 14", "click Steve 10", "click Steve 12", "click Steve 14", "click Steve 16");
        assertFalse(g.isAlertOnDamage() || g.isAlertOnKill() || g.isAlertOnDeath() || g.isAlertOnInventoryFull());
        f.run("damage Alex " + f.entityRef() + " 3");
        assertTrue(f.said("Steve").stream().noneMatch(l -> l.contains("Alert")));
        // Turning damage, kill and death alerts back on yields exactly two messages, damage first
        // and then the kill of the zombie hit for 20.
        f.run("click Steve 10", "click Steve 12", "click Steve 14");
        f.run("damage Alex " + f.entityRef() + " 3", "spawn ZOMBIE 3 64 3");
        f.run("damage " + f.entityRef() + " #" + f.entities().get(f.entities().size() - 1).getEntityId() + " 20");
        assertEquals(List.of("[Guardian Alert] Your guardian took 3.0 damage!", "[Guardian Alert] Your guardian killed mob: ZOMBIE"),
            f.said("Steve"));
        // An alert raised while the owner is offline is not kept for his return, so his chat is
        // empty after rejoining.
        f.run("quit Steve", "damage Alex " + f.entityRef() + " 3", "join Steve");
        assertTrue(f.said("Steve").isEmpty());
        // A 500-point hit with no attacker kills the guardian, giving the damage alert and then
        // the death alert in that order.
        f.run("damage - " + f.entityRef() + " 500");
        assertEquals(List.of("[Guardian Alert] Your guardian took 500.0 damage!", "[Guardian Alert] Your guardian has died!"),
            f.said("Steve"));
    }

    @Test
    void customCommandsAreTypedInChatAndRunOnTheirEvents() {
        f.run("click Steve 15", "click Steve 13");
        assertEquals("No commands configured yet.", f.last("Steve"));
        // The next chat line after the add button becomes the command, placeholders and all.
        f.run("chat Steve say {owner} hurt at {health} on {x} {y} {z} level {level}");
        assertEquals("Command added!", f.last("Steve"));
        f.run("chat Steve /guardian manage", "click Steve 25", "click Steve 15", "click Steve 13");
        assertTrue(f.said("Steve").contains("1. say {owner} hurt at {health} on {x} {y} {z} level {level}"));
        // Typing cancel ends the chat input, and the single stored command sits under
        // ON_DAMAGE_TAKEN.
        f.run("chat Steve cancel");
        assertEquals(1, g.getCustomCommands().get(Guardian.EventType.ON_DAMAGE_TAKEN).size());
        f.run("damage Alex " + f.entityRef() + " 4");
        // The placeholders expand to the owner's name, health 100.0, whole-number coordinates 0 64
        // 0 and level 1.
        assertTrue(server().contains("[Server] Steve hurt at 100.0 on 0 64 0 level 1"));
        g.addCustomCommand(Guardian.EventType.ON_KILL, "say kill");
        g.addCustomCommand(Guardian.EventType.ON_DEATH, "say death");
        g.addCustomCommand(Guardian.EventType.ON_SPAWN, "say spawn {health}");
        f.run("damage " + f.entityRef() + " Alex 20", "damage - " + f.entityRef() + " 500");
        assertTrue(server().containsAll(List.of("[Server] kill", "[Server] death")));
        // The new guardian carries no ON_SPAWN command, so creating it prints nothing.
        f.run("chat Steve /guardian create");
        assertFalse(server().contains("[Server] spawn 100.0"));
        f.guardian().addCustomCommand(Guardian.EventType.ON_SPAWN, "say spawn {health}");
        // Removing the entity and then running 20 ticks brings the guardian back, and that fires
        // its ON_SPAWN command with health 100.0.
        f.guardian().getEntity().remove();
        f.run("tick 20");
        assertTrue(server().contains("[Server] spawn 100.0"));
    }

    @Test
    void respawnSettingsBoundTheCooldownAndAutoRespawnBringsTheGuardianBack() {
        // This right-click and left click leave the cooldown at 70, and a shift-left click then
        // adds 60 to reach 130.
        f.run("click Steve 16 right", "click Steve 11");
        assertEquals(70, g.getRespawnCooldown());
        f.run("click Steve 11 shift-left");
        assertEquals(130, g.getRespawnCooldown());
        g.setRespawnCooldown(40);
        // From 40, a shift-right and a right click stop at 10 instead of going lower. Later, 3590
        // plus 60 stops at 3600, so those are the bounds.
        f.run("click Steve 11 shift-right", "click Steve 11 right");
        assertEquals(10, g.getRespawnCooldown());
        g.setRespawnCooldown(3590);
        f.run("click Steve 11 shift-left");
        assertEquals(3600, g.getRespawnCooldown());
        f.run("click Steve 13");
        assertTrue(g.isAutoRespawn());
        g.setRespawnCooldown(60);
        g.addCustomCommand(Guardian.EventType.ON_RESPAWN, "say back at level {level}");
        f.said("Steve");
        // With auto-respawn on, a death adds a third alert, keeps the guardian registered and
        // drops no items.
        f.run("damage - " + f.entityRef() + " 500");
        assertEquals(List.of("[Guardian Alert] Your guardian took 500.0 damage!", "[Guardian Alert] Your guardian has died!",
            "[Guardian Alert] Auto-respawn in 60 seconds"), f.said("Steve"));
        assertEquals(1, f.plugin().getGuardianManager().getGuardians().size());
        assertTrue(f.entities().stream().noneMatch(e -> e instanceof Item));
        assertFalse(g.canRespawn());
        // While the 60-second cooldown runs, 40 ticks leave the entity dead.
        f.run("tick 40");
        assertTrue(g.getEntity().isDead());
        // Moving the last death 60 000 ms into the past makes the cooldown elapsed. The next 20
        // ticks then respawn the guardian, count the respawn, alert the owner and run ON_RESPAWN.
        g.setLastDeathTime(System.currentTimeMillis() - 60_000);
        assertTrue(g.canRespawn());
        f.run("tick 20");
        assertFalse(g.getEntity().isDead());
        assertEquals(1, g.getStats().getTimesRespawned());
        assertEquals("[Guardian Alert] Your guardian has respawned!", f.last("Steve"));
        assertTrue(server().contains("[Server] back at level 1"));
        // canRespawn also requires auto-respawn to be on.
        g.setAutoRespawn(false);
        assertFalse(g.canRespawn());
    }
}
