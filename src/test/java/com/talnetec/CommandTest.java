/*
 * Drives the /guardian command through a fresh ServerFixture for each test, with Steve and Alex as
 * plain players and Admin as operator. The tests check chat replies, spawned entities and plugin
 * state. The strings passed to run stand for player and console actions such as joining, chatting,
 * teleporting and changing permissions, while said and last read back what a player was told.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /guardian and its subcommands, as players type them. */
class CommandTest {
    ServerFixture f;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        // The trailing op makes Admin an operator, and the admin-only paths below depend on that.
        f.run("join Steve", "join Alex", "join Admin op");
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    @Test
    void helpListsOnlyPermittedSubcommands() {
        f.run("chat Admin /guardian");
        // An operator's help has eight lines, and the permission-limited help below is measured
        // against this full list.
        assertEquals(8, f.said("Admin").size());
        // An unknown subcommand still answers with help. With create, egg and remove denied, Steve
        // sees the header and three lines, and reload is absent too because he is not an operator.
        f.run("perm Steve talnetec.create false", "perm Steve talnetec.egg false", "perm Steve talnetec.remove false",
            "chat Steve /guardian nonsense");
        List<String> help = f.said("Steve");
        assertEquals("=== TalneTec Commands ===", help.get(0));
        assertEquals(4, help.size());
        assertTrue(help.stream().noneMatch(l -> l.contains("create") || l.contains("egg") || l.contains("remove") || l.contains("reload")));
        // Once talnetec.use is denied as well, the subcommand is refused with the general
        // permission message.
        f.run("perm Steve talnetec.use false", "chat Steve /guardian create");
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Steve"));
        // A console sender gets the players-only reply, which appears in the server output rather
        // than in any player's chat.
        f.run("console guardian");
        assertTrue(f.server.getOutput().contains("[Console] This command can only be used by players!"));
    }

    @Test
    void createSpawnsAGuardianWithConfigDefaultsUpToTheLimit() throws Exception {
        f.run("tp Steve 10 64 10", "chat Steve /guardian create");
        assertEquals("[TalneTec] Your guardian has been created!", f.last("Steve"));
        Guardian g = f.guardian();
        assertEquals(EntityType.IRON_GOLEM, g.getEntity().getType());
        assertEquals(10, g.getEntity().getLocation().getX());
        assertEquals("Property Guardian", org.bukkit.ChatColor.stripColor(g.getEntity().getCustomName()));
        assertEquals(100.0, g.getEntity().getMaxHealth());
        assertEquals(16, g.getProtectionRadius());
        assertEquals(3, f.entities().stream().filter(e -> e instanceof ArmorStand).count());
        f.close();
        // Each config string is a find=replace pair applied to the written config before start.
        // Here they lower the per-player limit to 1 and rename the guardian to a colour-coded
        // Warden.
        f = new ServerFixture().config("max-guardians-per-player: 5=max-guardians-per-player: 1",
            "'&6&lProperty Guardian'='&bWarden'").start();
        f.run("join Steve", "chat Steve /guardian create");
        assertEquals("Warden", org.bukkit.ChatColor.stripColor(f.guardian().getCustomName()));
        // Reading Steve's messages here clears them, so that last at the next check refers to the
        // second create.
        f.said("Steve");
        f.run("chat Steve /guardian create");
        assertEquals("[TalneTec] You already have the maximum of 1 guardians.", f.last("Steve"));
        // The refused create leaves the manager with one guardian.
        assertEquals(1, f.plugin().getGuardianManager().getGuardians().size());
    }

    @Test
    void eggGivesAGuardianEgg() {
        f.run("chat Steve /guardian egg");
        assertEquals("[TalneTec] You received a guardian spawn egg.", f.last("Steve"));
        ItemStack egg = f.player("Steve").getInventory().getItem(0);
        assertTrue(f.plugin().getEggManager().isGuardianEgg(egg));
        // A plain stack of the same material is not accepted, so the egg is recognised by more
        // than its material.
        assertFalse(f.plugin().getEggManager().isGuardianEgg(new ItemStack(egg.getType())));
    }

    @Test
    void manageOpensTheNearestGuardianForWhitelistedOrAdmin() {
        f.run("chat Steve /guardian manage");
        assertEquals("[TalneTec] There is no guardian nearby.", f.last("Steve"));
        f.run("chat Steve /guardian create", "chat Steve /guardian manage");
        assertEquals("Guardian Settings", f.title("Steve"));
        f.run("chat Alex /guardian manage");
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Alex"));
        // A player denied manage gets no open inventory at all.
        assertNull(f.open("Alex"));
        f.run("chat Admin /guardian manage");
        assertEquals("Guardian Settings", f.title("Admin"));
        // The menu is closed first. At x 11 the Admin is out of the range manage searches from the
        // guardian created at Steve's position.
        f.run("tp Admin 11 64 0.5", "close Admin", "chat Admin /guardian manage");
        assertEquals("[TalneTec] There is no guardian nearby.", f.last("Admin"));
    }

    @Test
    void removeTakesAwayTheGuardianForOwnerOrAdmin() {
        f.run("chat Steve /guardian create", "chat Alex /guardian remove");
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Alex"));
        Guardian g = f.guardian();
        f.run("chat Steve /guardian remove");
        assertEquals("[TalneTec] The guardian has been removed.", f.last("Steve"));
        // Removal kills the entity, drops it from the manager and takes away the armor stands that
        // create spawned.
        assertTrue(g.getEntity().isDead());
        assertTrue(f.plugin().getGuardianManager().getGuardians().isEmpty());
        assertTrue(f.entities().stream().noneMatch(e -> e instanceof ArmorStand));
    }

    @Test
    void whitelistAndBlacklistAddOnlinePlayersAndStayApart() {
        f.run("chat Steve /guardian create", "chat Steve /guardian whitelist");
        assertEquals("Usage: /guardian whitelist <player>", f.last("Steve"));
        f.run("chat Steve /guardian blacklist Nobody");
        assertEquals("Player not found!", f.last("Steve"));
        // The lowercase fragment al resolves to Alex, so the player lookup accepts a partial name.
        f.run("chat Steve /guardian whitelist al");
        assertEquals("[TalneTec] Alex has been added to the whitelist.", f.last("Steve"));
        Guardian g = f.guardian();
        assertTrue(g.isWhitelisted(f.player("Alex").getUniqueId()));
        f.run("chat Steve /guardian blacklist Alex");
        assertEquals("[TalneTec] Alex has been added to the blacklist.", f.last("Steve"));
        assertTrue(g.isBlacklisted(f.player("Alex").getUniqueId()));
        // Blacklisting Alex moved him off the whitelist, and the next step checks the reverse
        // move.
        assertTrue(g.getWhitelist().isEmpty());
        f.run("chat Steve /guardian whitelist Alex");
        assertTrue(g.getBlacklist().isEmpty());
        f.run("chat Alex /guardian blacklist Steve");
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Alex"));
    }

    @Test
    void reloadRereadsConfigAndLanguageForAdminsOnly() throws Exception {
        f.run("chat Steve /guardian reload");
        assertEquals("[TalneTec] You do not have permission to do that.", f.last("Steve"));
        var file = new java.io.File(f.plugin().getDataFolder(), "config.yml").toPath();
        // The config file is edited on disk rather than through the plugin, so only the reload can
        // pick up German and a limit of 0.
        Files.writeString(file, Files.readString(file).replace("language: en", "language: de")
            .replace("max-guardians-per-player: 5", "max-guardians-per-player: 0"));
        f.run("chat Admin /guardian reload");
        assertEquals("[TalneTec] Konfiguration neu geladen.", f.last("Admin"));
        f.run("chat Steve /guardian create");
        // A limit of 0 refuses even a first guardian, and the refusal comes in the reloaded
        // language.
        assertEquals("[TalneTec] Du hast bereits die Höchstzahl von 0 Wächtern.", f.last("Steve"));
    }
}
