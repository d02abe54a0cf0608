/*
 * Exercises the guardian management screens by clicking inventory slots as player Steve and then
 * checking the guardian's state, the open screen's title, item names, lore and chat replies.
 * Before each test a fresh server starts, three players join, and Steve creates a guardian and
 * opens its main menu; after each test the server stops and its folder is deleted. Slot numbers
 * follow the layout these tests expect, and a run of clicks walks through nested screens in order,
 * so one call such as click(25, 19, 10) opens two screens and then presses a button.
 */
package com.talnetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnetec.guardian.Guardian;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main menu and the screens behind it. */
class MenuTest {
    ServerFixture f;
    Guardian g;

    @BeforeEach
    void start() throws Exception {
        f = ServerFixture.started();
        f.run("effects off", "join Steve", "join Alex", "join Bob", "tp Alex 30 64 30", "tp Bob 30 64 -30",
            "chat Steve /guardian create", "chat Steve /guardian manage");
        g = f.guardian();
        // Drains the messages from setup, so later said and last calls see only what the test
        // itself caused.
        f.said("Steve");
    }

    @AfterEach
    void stop() throws Exception {
        f.close();
    }

    /**
     * Sends one click command per slot, in argument order; each click acts on whatever screen the
     * previous click left open.
     */
    void click(int... slots) {
        for (int slot : slots) f.run("click Steve " + slot);
    }

    @Test
    void mainMenuTogglesSettingsCyclesPatrolModeAndShowsStats() {
        // A LinkedHashMap keeps insertion order, so the settings are toggled in slot order and a
        // failed check names its slot.
        Map<Integer, Predicate<Guardian>> toggles = new LinkedHashMap<>();
        toggles.put(12, Guardian::isAutoEquipFromInventory);
        toggles.put(13, Guardian::isUseRangedWeapons);
        toggles.put(19, Guardian::isAutoCollectDrops);
        toggles.put(20, Guardian::isTeleportToSpawn);
        toggles.put(21, Guardian::isImmuneToFire);
        toggles.put(22, Guardian::isImmuneToExplosions);
        toggles.put(23, Guardian::isCanSwim);
        toggles.put(34, Guardian::isWeaponOnCombatOnly);
        toggles.put(40, Guardian::isAttackHostileMobs);
        // Each click must flip only its own setting and leave the main menu open, so the next slot
        // is clicked on the same screen.
        toggles.forEach((slot, setting) -> {
            boolean before = setting.test(g);
            click(slot);
            assertEquals(!before, setting.test(g), "slot " + slot);
            assertEquals("Guardian Settings", f.title("Steve"));
        });
        // The menu is expected to be redrawn after a toggle: slot 21 now reports fire immunity as
        // enabled.
        assertTrue(f.lore("Steve", 21).contains("Status: Enabled"));
        click(16);
        assertEquals(Guardian.PatrolMode.CIRCLE, g.getPatrolMode());
        // One click moves from the starting mode to CIRCLE, and four more reach RANDOM, so RANDOM
        // sits four steps after CIRCLE in the cycle.
        click(16, 16, 16, 16);
        assertEquals(Guardian.PatrolMode.RANDOM, g.getPatrolMode());
        // Passing false records a mob kill, which the expected line shows as "players 0, mobs 1".
        g.getStats().addKill(false);
        g.getStats().addDamageDealt(12);
        // Slot 4 sends the statistics to chat instead of opening a screen.
        click(4);
        List<String> stats = f.said("Steve");
        assertTrue(stats.contains("Kills: 1 (players 0, mobs 1)"));
        assertTrue(stats.contains("Damage dealt: 12.0 per kill: 12.0"));
        // One kill with no deaths is expected to show a ratio of 1.00.
        assertTrue(stats.contains("Deaths: 0 K/D: 1.00"));
    }

    @Test
    void mainMenuShowsButtonsByPermission() {
        // Alex lacks the radius permission and is whitelisted and moved next to the guardian
        // before opening the menu.
        f.run("perm Alex talnetec.settings.radius false", "tp Alex 1 64 1", "chat Steve /guardian whitelist Alex", "chat Alex /guardian manage");
        // Without the permission the radius button at slot 11 is empty, and Alex also gets no
        // remove button at 49, while Steve, the owner, does.
        assertNull(f.open("Alex").getItem(11));
        assertNull(f.open("Alex").getItem(49));
        assertEquals("Protected Blocks", f.itemName("Alex", 32));
        assertEquals("Remove Guardian", f.itemName("Steve", 49));
    }

    @Test
    void renameTakesTheNextChatLineAndTimesOut() {
        // The rename button closes the menu and waits for Steve's next chat line.
        click(24);
        assertNull(f.open("Steve"));
        assertEquals("Enter new name for guardian (use & for colors):", f.last("Steve"));
        // The & colour codes become section signs in the stored name; the confirmation is compared
        // after said strips colours.
        f.run("chat Steve &bBob the Guard");
        assertEquals("§bBob the Guard", g.getCustomName());
        assertEquals("§bBob the Guard", g.getEntity().getCustomName());
        assertEquals("Guardian renamed to: Bob the Guard", f.last("Steve"));
        f.run("chat Steve /guardian manage");
        click(24);
        // 600 ticks pass without a chat line, so the pending rename expires and the later "hello"
        // must leave the name unchanged.
        f.run("tick 600");
        assertEquals("Rename cancelled.", f.last("Steve"));
        f.run("chat Steve hello");
        assertEquals("§bBob the Guard", g.getCustomName());
    }

    @Test
    void removeButtonRemovesTheGuardian() {
        // Slot 49 removes the guardian, closes the menu and empties the manager's guardian map.
        click(49);
        assertNull(f.open("Steve"));
        assertEquals("[TalneTec] The guardian has been removed.", f.last("Steve"));
        assertTrue(f.plugin().getGuardianManager().getGuardians().isEmpty());
    }

    @Test
    void craftingInfoScreenShowsBothRecipes() {
        // Slot 8 opens the recipe screen, where slot 24 names the spawn egg and slot 38 shows a
        // netherite ingot ingredient.
        click(8);
        assertEquals("Guardian Crafting Recipes", f.title("Steve"));
        assertEquals("Guardian Spawn Egg", f.itemName("Steve", 24));
        assertEquals(Material.NETHERITE_INGOT, f.open("Steve").getItem(38).getType());
        // Clicking the book at slot 13 leaves it in place and puts nothing in Steve's inventory,
        // so display items cannot be taken.
        click(13);
        assertEquals(Material.BOOK, f.open("Steve").getItem(13).getType());
        assertNull(f.player("Steve").getInventory().getItem(0));
        click(49);
        assertEquals("Guardian Settings", f.title("Steve"));
    }

    @Test
    void guardianInventoryLetsOnlyTheOwnerMoveItems() {
        f.run("give Steve ARROW 5", "give Steve IRON_SWORD");
        click(10);
        assertEquals("Guardian Inventory", f.title("Steve"));
        // Slots 27 and 28 are expected to move Steve's arrows and then his sword into the
        // guardian's inventory, with the arrows in its slot 0.
        click(27, 28);
        assertEquals(Material.ARROW, g.getGuardianInventory().getItem(0).getType());
        // The arrow count stays 0 until one tick passes, when it reads 5 and the sword is
        // equipped, so both follow the inventory only on a later tick.
        assertEquals(0, g.getArrowsInInventory());
        f.run("tick 1");
        assertEquals(5, g.getArrowsInInventory());
        assertEquals(Material.IRON_SWORD, g.getEntity().getEquipment().getItemInMainHand().getType());
        // Alex, whitelisted and near the guardian, opens the same inventory after Steve closes
        // his; Alex's click is refused and nothing moves.
        f.run("chat Steve /guardian whitelist Alex", "tp Alex 1 64 1", "chat Alex /guardian manage", "click Alex 10",
            "close Steve", "click Alex 0");
        assertEquals("You don't own this guardian!", f.last("Alex"));
        assertEquals(Material.ARROW, g.getGuardianInventory().getItem(0).getType());
        assertNull(f.player("Alex").getInventory().getItem(0));
    }

    @Test
    void radiusHealthAndDamageScreensStepWithinTheirBounds() throws Exception {
        // Slot 11 opens the radius screen and slot 16 raises the value; the checks after it show
        // clamping: 97 becomes 100 and 8 becomes the lower bound 5.
        click(11, 16);
        assertEquals(26, g.getProtectionRadius());
        assertTrue(f.lore("Steve", 22).contains("26 blocks"));
        g.setProtectionRadius(97);
        click(16);
        assertEquals(100, g.getProtectionRadius());
        g.setProtectionRadius(8);
        click(12);
        assertEquals(5, g.getProtectionRadius());
        // After protection.max-radius is set to 30, three raises stop at 30, so the limit is read
        // from the config when the button is pressed.
        f.plugin().getConfig().set("protection.max-radius", 30);
        click(16, 16, 16);
        assertEquals(30, g.getProtectionRadius());
        // Slot 18 returns to the main menu and slot 14 opens the health screen; one raise sets 150
        // on the guardian and on its entity, including current health.
        click(18, 14, 16);
        assertEquals(150.0, g.getMaxHealth());
        assertEquals(150.0, g.getEntity().getMaxHealth());
        assertEquals(150.0, g.getEntity().getHealth());
        // From 995 one raise stops at 1000, and from 30 one lower stops at 1.0, the bounds these
        // checks expect.
        g.setMaxHealth(995);
        click(15);
        assertEquals(1000.0, g.getMaxHealth());
        g.setMaxHealth(30);
        click(11);
        assertEquals(1.0, g.getMaxHealth());
        // The damage screen opens from slot 15; 9.8 is raised to the cap 10.0 and 0.3 is lowered
        // to the floor 0.1.
        click(18, 15, 16);
        assertEquals(2.5, g.getDamageMultiplier());
        g.setDamageMultiplier(9.8);
        click(15);
        assertEquals(10.0, g.getDamageMultiplier());
        g.setDamageMultiplier(0.3);
        click(12);
        assertEquals(0.1, g.getDamageMultiplier());
    }

    @Test
    void advancedSettingsChangeTheirValuesWithinBoundsAndLinkOn() {
        click(25);
        assertEquals("Advanced Guardian Settings", f.title("Steve"));
        assertEquals("Patrol Speed", f.itemName("Steve", 25));
        assertTrue(f.lore("Steve", 25).startsWith("Current: 1.0"));
        // Each left click raises or switches one setting; the arrow multiplier and patrol speed
        // use a tolerance because a 0.1 step in doubles is not exact.
        click(10, 11, 13, 22, 23, 24, 25);
        assertEquals(1, g.getCombatCooldown());
        assertTrue(g.isStealthMode());
        assertEquals(Guardian.AggressionLevel.AGGRESSIVE, g.getAggressionLevel());
        assertEquals(1.1, g.getArrowDamageMultiplier(), 1e-9);
        assertEquals(25, g.getRangedAttackRange());
        assertEquals(1.0, g.getHealthRegenRate());
        assertEquals(1.1, g.getPatrolSpeed(), 1e-9);
        // Values are set at or near their bounds, then right clicks lower four of them: 0.3 stops
        // at 0.5, 12 stops at 10, 0.0 stays at 0.0 and 0.55 stops at 0.5.
        g.setCombatCooldown(60);
        g.setArrowDamageMultiplier(0.3);
        g.setRangedAttackRange(12);
        g.setHealthRegenRate(0.0);
        g.setPatrolSpeed(0.55);
        // A left click on cooldown 60 leaves it at 60.
        click(10);
        for (int slot : new int[] {22, 23, 24, 25}) f.run("click Steve " + slot + " right");
        assertEquals(60, g.getCombatCooldown());
        assertEquals(0.5, g.getArrowDamageMultiplier());
        assertEquals(10, g.getRangedAttackRange());
        assertEquals(0.0, g.getHealthRegenRate());
        assertEquals(0.5, g.getPatrolSpeed());
        // The guardian's inventory gets dirt, a bow and a netherite sword in that order, so a sort
        // is needed to put the sword first and the bow second.
        g.getGuardianInventory().addItem(new ItemStack(Material.DIRT), new ItemStack(Material.BOW), new ItemStack(Material.NETHERITE_SWORD));
        // A right click on slot 20 sorts once and does not turn automatic sorting on; a left click
        // at 208 turns it on.
        f.run("click Steve 20 right");
        assertEquals("Inventory sorted!", f.last("Steve"));
        assertFalse(g.isAutoSortInventory());
        assertEquals(Material.NETHERITE_SWORD, g.getGuardianInventory().getItem(0).getType());
        assertEquals(Material.BOW, g.getGuardianInventory().getItem(1).getType());
        click(20);
        assertTrue(g.isAutoSortInventory());
        // Each row gives the slot that opens a sub-screen, that screen's expected title, and the
        // slot of its back button.
        String[][] links = {{"12", "Skin Texture Manager", "22"}, {"14", "Alert System Settings", "22"},
            {"15", "Custom Commands Manager", "49"}, {"19", "Guardian Abilities", "49"}};
        for (String[] link : links) {
            click(Integer.parseInt(link[0]));
            assertEquals(link[1], f.title("Steve"));
            click(Integer.parseInt(link[2]));
            assertEquals("Advanced Guardian Settings", f.title("Steve"));
        }
        f.run("click Steve 16 right");
        assertEquals("Respawn Settings", f.title("Steve"));
    }

    @Test
    void abilitiesToggleOneByOne() {
        // Slots 25 then 19 open the abilities screen, and slot 10 adds lightning strike, marked as
        // active in its lore.
        click(25, 19, 10);
        assertEquals("Ability added: LIGHTNING_STRIKE", f.last("Steve"));
        assertTrue(g.hasAbility(Guardian.GuardianAbility.LIGHTNING_STRIKE));
        assertTrue(f.lore("Steve", 10).endsWith("✔ Active"));
        click(19, 10);
        assertEquals("Ability removed: LIGHTNING_STRIKE", f.last("Steve"));
        // After lightning strike is removed only INVISIBILITY is left, an ability the guardian
        // already had.
        assertEquals(List.of(Guardian.GuardianAbility.INVISIBILITY), List.copyOf(g.getAbilities()));
    }

    @Test
    void skinTextureIsSetThroughChatAndReset() {
        // Slot 11 on the skin screen asks for the texture in chat; the next line sets it, and slot
        // 15's lore shows the value.
        click(25, 12, 11);
        assertEquals("Enter skin texture (username/UUID/base64/URL):", f.last("Steve"));
        f.run("chat Steve Notch");
        assertEquals("Skin texture set!", f.last("Steve"));
        assertEquals("Notch", g.getSkinTexture());
        f.run("chat Steve /guardian manage");
        click(25, 12);
        assertTrue(f.lore("Steve", 15).startsWith("Value: Notch"));
        // Slot 13 clears the texture back to null.
        click(13);
        assertNull(g.getSkinTexture());
        assertEquals("Skin texture reset to default!", f.last("Steve"));
    }

    @Test
    void whitelistAndBlacklistScreensRemoveTheClickedPlayer() {
        f.run("chat Steve /guardian whitelist Alex", "chat Steve /guardian whitelist Bob", "chat Steve /guardian manage");
        click(28);
        assertEquals("Whitelist Management", f.title("Steve"));
        // The order of whitelist entries is not fixed here, so the test records the first name and
        // checks that it is gone after the click.
        String first = f.itemName("Steve", 0);
        click(0);
        assertEquals(1, g.getWhitelist().size());
        assertFalse(f.itemName("Steve", 0).contains(first));
        f.run("chat Steve /guardian blacklist Alex", "chat Steve /guardian manage");
        click(30);
        assertEquals("Blacklist Management", f.title("Steve"));
        // A blacklist entry's item name is the bare player name.
        assertEquals("Alex", f.itemName("Steve", 0));
        click(0);
        assertTrue(g.getBlacklist().isEmpty());
        click(49);
        assertEquals("Guardian Settings", f.title("Steve"));
    }

    @Test
    void protectedBlocksScreenRemovesTypesOrProtectsAll() {
        // The menu is reopened so slot 32's lore counts the two new blocks.
        g.addProtectedBlock("CHEST");
        g.addProtectedBlock("STONE");
        f.run("chat Steve /guardian manage");
        assertTrue(f.lore("Steve", 32).contains("Blocks: 2"));
        click(32);
        // As with the whitelist, the first entry is read from the screen before it is clicked
        // away.
        String first = f.itemName("Steve", 0);
        click(0);
        assertFalse(g.getProtectedBlocks().contains(first));
        assertEquals(1, g.getProtectedBlocks().size());
        // Slot 45 clears the list, and the main menu then shows an empty list as "Blocks: ALL".
        click(45);
        assertTrue(g.getProtectedBlocks().isEmpty());
        click(49);
        assertTrue(f.lore("Steve", 32).contains("Blocks: ALL"));
    }
}
