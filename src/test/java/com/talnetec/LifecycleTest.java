/*
 * Exercises the plugin's start, stop and restart through the fixture, sometimes with a
 * hand-written guardians.yml or edited config. The tests check written files, registered commands,
 * recipes and listeners, saving and loading, and language choice. Each test builds its own
 * fixture, and the shared teardown closes it.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creature;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Enable, disable and restart, recipes and languages. */
class LifecycleTest {
    ServerFixture f;

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    @Test
    void enableWritesFilesAndRegistersEverything() throws Exception {
        f = ServerFixture.started();
        File data = f.plugin().getDataFolder();
        // Enabling writes config.yml and one file for each of the eight languages into the data
        // folder.
        assertTrue(new File(data, "config.yml").isFile());
        for (String lang : new String[] {"en", "sk", "cs", "de", "es", "fr", "pl", "ru"}) {
            assertTrue(new File(data, "languages/" + lang + ".yml").isFile(), lang);
        }
        assertTrue(f.server.getOutput().contains("[TalneTec] TalneTec enabled successfully!"));
        assertTrue(f.server.getOutput().contains("[TalneTec] Language: en"));
        assertNotNull(org.bukkit.Bukkit.getServer().getPluginCommand("guardian").getExecutor());
        // Three shaped recipes are registered, and their shapes are checked in the recipe test
        // below.
        assertEquals(3, f.server.getRecipes().size());
        // Listeners and the patrol task: a right-click opens the menu, a tick run moves the leashed guardian.
        f.run("join Steve", "chat Steve /guardian create");
        f.run("rightclick Steve " + f.entityRef());
        assertEquals("Guardian Settings", f.title("Steve"));
        // A guardian teleported 40 blocks out is pulled back to x 0.5 within 20 ticks.
        f.run("tp " + f.entityRef() + " 40 64 0", "tick 20");
        assertEquals(0.5, f.guardian().getEntity().getLocation().getX());
    }

    @Test
    void disableSavesGuardiansAndTheNextStartLoadsThem() throws Exception {
        f = ServerFixture.started();
        f.run("join Steve", "join Alex", "join Bob", "tp Steve 3 64 4", "chat Steve /guardian create",
            "chat Steve /guardian whitelist Alex", "chat Steve /guardian blacklist Bob");
        Guardian g = f.guardian();
        UUID id = g.getGuardianId();
        UUID steve = f.player("Steve").getUniqueId();
        g.setProtectionRadius(30);
        g.setPatrolMode(Guardian.PatrolMode.CIRCLE);
        g.addProtectedBlock("CHEST");
        g.getGuardianInventory().setItem(2, new org.bukkit.inventory.ItemStack(Material.ARROW, 32));
        g.getStats().addKill(true);
        // Stopping kills the guardian, removes every entity except players, including the armor
        // stands, and writes guardians.yml.
        f.run("stop");
        assertTrue(g.getEntity().isDead());
        assertTrue(f.entities().stream().noneMatch(e -> !(e instanceof org.bukkit.entity.Player)));
        assertTrue(new File(f.plugin().getDataFolder(), "guardians.yml").isFile());
        // Starting the same fixture again loads that file, and each assertion compares one saved
        // field.
        f.start();
        Guardian loaded = f.guardian();
        assertEquals(id, loaded.getGuardianId());
        assertEquals(steve, loaded.getOwnerId());
        assertEquals("Steve", loaded.getOwnerName());
        // The spawn x is 3 because create used Steve's position.
        assertEquals(3, loaded.getSpawnLocation().getX());
        assertEquals(30, loaded.getProtectionRadius());
        assertEquals(Guardian.PatrolMode.CIRCLE, loaded.getPatrolMode());
        assertEquals(1, loaded.getWhitelist().size());
        assertEquals(1, loaded.getBlacklist().size());
        assertTrue(loaded.getProtectedBlocks().contains("CHEST"));
        assertEquals(1, loaded.getStats().getPlayerKills());
        assertEquals(Material.ARROW, loaded.getGuardianInventory().getItem(2).getType());
        assertEquals(32, loaded.getGuardianInventory().getItem(2).getAmount());
        assertFalse(loaded.getEntity().isDead());
        assertTrue(f.server.getOutput().contains("[TalneTec] Loaded 1 guardians!"));
    }

    @Test
    void savedGuardianWithMissingKeysLoadsWithFallbacks() throws Exception {
        // The fixture is not started yet, so the file is in place before the plugin first reads
        // it.
        f = new ServerFixture();
        File file = new File(f.dir, "plugins/TalneTec/guardians.yml");
        file.getParentFile().mkdirs();
        String owner = UUID.randomUUID().toString();
        String elsewhere = UUID.randomUUID().toString();
        // Both entries share one owner. The first holds only a world, world_the_end, and a radius
        // of 7. The second has a position and name but an invalid patrol mode and no radius.
        Files.writeString(file.toPath(), "guardians:\n  " + elsewhere + ":\n    owner-id: " + owner + "\n    world: world_the_end\n    radius: 7\n  "
            + UUID.randomUUID() + ":\n    owner-id: " + owner
            + "\n    owner-name: Steve\n    custom-name: Old\n    world: world\n    x: 1.0\n    y: 64.0\n    z: 1.0\n    patrol-mode: BOGUS\n");
        f.start();
        Guardian g = f.guardian();
        // The fallbacks are RANDOM for an invalid patrol mode, radius 0, multiplier 1.5, health
        // 100, level 1 and the asserted flag values.
        assertEquals(Guardian.PatrolMode.RANDOM, g.getPatrolMode());
        assertEquals(0, g.getProtectionRadius());
        assertEquals(1.5, g.getDamageMultiplier());
        assertEquals(100.0, g.getMaxHealth());
        assertEquals(1, g.getLevel());
        assertTrue(g.isAutoEquipFromInventory());
        assertTrue(g.isTeleportToSpawn());
        assertFalse(g.isAttackHostileMobs());
        assertTrue(g.getEntity() instanceof Creature);
        // Only one of the two entries becomes a live guardian.
        assertEquals(1, f.plugin().getGuardianManager().getGuardians().size());
        f.restart();
        // After the restart, the entry that was not loaded still holds radius 7 in the file, so
        // saving did not drop it.
        assertEquals(7, YamlConfiguration.loadConfiguration(file).getInt("guardians." + elsewhere + ".radius"));
    }

    @Test
    void recipesAreRegisteredAndACraftedEggMakesAGuardian() throws Exception {
        f = ServerFixture.started();
        // Each recipe is written as key=shape rows>result and amount, and the list is sorted so
        // the check does not depend on registration order.
        String shapes = f.server.getRecipes().stream()
            .map(r -> ((ShapedRecipe) r).getKey().getKey() + "=" + String.join("/", ((ShapedRecipe) r).getShape())
                + ">" + r.getResult().getType() + "x" + r.getResult().getAmount()).sorted().toList().toString();
        assertEquals("[guardian_egg_advanced=DND/NEN/DND>IRON_GOLEM_SPAWN_EGGx2, guardian_egg_recipe=IEI/EDE/IEI>IRON_GOLEM_SPAWN_EGGx1, "
            + "guardian_upgrade_token=GEG/ESE/GEG>NETHER_STARx1]", shapes);
        ShapedRecipe basic = (ShapedRecipe) f.server.getRecipes().get(0);
        assertEquals(Material.IRON_BLOCK, basic.getIngredientMap().get('I'));
        // Four iron blocks, four emeralds and one diamond exactly fill IEI/EDE/IEI.
        f.run("join Steve", "give Steve IRON_BLOCK 4", "give Steve EMERALD 4", "give Steve DIAMOND", "craft Steve guardian_egg_recipe");
        assertTrue(Arrays.stream(f.player("Steve").getInventory().getContents()).anyMatch(f.plugin().getEggManager()::isGuardianEgg));
        // Placing the crafted egg creates a guardian centred on the block, so 5 becomes 5.5.
        f.run("place Steve 5 64 5");
        assertEquals("[TalneTec] Your guardian has been created!", f.last("Steve"));
        assertEquals(5.5, f.guardian().getSpawnLocation().getX());
    }

    @Test
    void languageComesFromConfigWithFallbacks() throws Exception {
        f = new ServerFixture().config("language: en=language: de").start();
        f.run("join Steve", "chat Steve /guardian create");
        assertEquals("[TalneTec] Dein Wächter wurde erschaffen!", f.last("Steve"));
        // An unknown key returns a red-coded marker that contains the key rather than failing.
        assertEquals("§cMessage not found: no.such.key", f.plugin().getLanguageManager().getMessage("no.such.key"));
        f.close();
        // An unknown language code falls back to English messages.
        f = new ServerFixture().config("language: en=language: xx").start();
        f.run("join Steve", "chat Steve /guardian create");
        assertEquals("[TalneTec] Your guardian has been created!", f.last("Steve"));
    }
}
