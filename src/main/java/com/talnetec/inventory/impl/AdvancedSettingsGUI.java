/*
 * Builds a 54-slot chest menu of advanced settings for one Guardian and turns clicks into changes
 * on that guardian or into jumps to other menus. decorate adds one InventoryButton per setting.
 * Each button's creator lambda builds an item whose lore reads the guardian's current values. Its
 * consumer lambda usually changes a value, clamped to a fixed range, and then opens a new
 * AdvancedSettingsGUI through the plugin's GUI manager, so every button is built again from the
 * new state. Some buttons instead open SkinTextureGUI, AlertSystemGUI, CustomCommandsGUI,
 * RespawnSettingsGUI, AbilitySystemGUI or GuardianMainGUI for the same guardian. createItem turns
 * a material name, a display name and lore lines with '&' color codes into the displayed item.
 */
package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryButton;
import com.talnetec.inventory.InventoryGUI;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

public class AdvancedSettingsGUI extends InventoryGUI {

    /**
     * Used only to reach the GUI manager when another menu is opened.
     */
    private final TalneTec plugin;
    /**
     * The one guardian that every button reads and changes. It is handed unchanged to each menu
     * opened from here, so changes made there show up when this menu is rebuilt.
     */
    private final Guardian guardian;

    public AdvancedSettingsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // 54 slots are six rows of nine. Settings sit in the second and third rows (slots 10–16
        // and 19–25), and the back button at 49 is the middle of the bottom row. The holder is
        // null, and the '&' codes in the title are translated before display.
        return Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&8Advanced Guardian Settings"));
    }

    @Override
    public void decorate(Player player) {
        // Combat Cooldown
        addButton(10, new InventoryButton()
                .creator(p -> createItem("CLOCK", "&e&lCombat Cooldown",
                        "&7Current: &f" + guardian.getCombatCooldown() + " seconds",
                        "&7Time before guardian can attack again",
                        "&aLeft-click: &f+1 second",
                        "&cRight-click: &f-1 second"))
                .consumer(event -> {
                    // Left click adds one second up to a ceiling of 60, and right click removes
                    // one down to a floor of 0. At 60 a left click gives min(60, 61) = 60, so the
                    // value stays put. A click that is neither left nor right changes nothing, but
                    // the menu is still reopened below.
                    if (event.isLeftClick()) {
                        guardian.setCombatCooldown(Math.min(60, guardian.getCombatCooldown() + 1));
                    } else if (event.isRightClick()) {
                        guardian.setCombatCooldown(Math.max(0, guardian.getCombatCooldown() - 1));
                    }
                    // Opening a new instance rather than keeping this one means the creator
                    // lambdas run again, so the lore shows the value that was just set. The menu
                    // is opened for the player passed to decorate.
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Stealth Mode
        addButton(11, new InventoryButton()
                .creator(p -> createItem("ENDER_EYE", "&5&lStealth Mode",
                        "&7Status: " + (guardian.isStealthMode() ? "&aEnabled" : "&cDisabled"),
                        "&7Guardian becomes invisible when not in combat",
                        "&7Enemies won't see guardian until attacked",
                        "&aClick to toggle"))
                .consumer(event -> {
                    // Each click flips the flag, and the reopen below shows the new Enabled or
                    // Disabled status.
                    guardian.setStealthMode(!guardian.isStealthMode());
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Custom Skin Textures
        addButton(12, new InventoryButton()
                .creator(p -> createItem("PLAYER_HEAD", "&e&lCustom Skin Texture",
                        "&7Current: " + (guardian.getSkinTexture() == null ? "&cDefault" : "&aCustom"),
                        "&7Set custom player head texture",
                        "&7Supports: Username, UUID, Base64", "",
                        "&aClick to open skin manager"))
                .consumer(event -> {
                    // No reopen follows here, because the skin manager replaces this menu and is
                    // given the same guardian.
                    plugin.getGuiManager().openGUI(new SkinTextureGUI(plugin, guardian), player);
                }));

        // Aggression Level
        addButton(13, new InventoryButton()
                .creator(p -> createItem("REDSTONE_TORCH", "&c&lAggression Level",
                        "&7Current: &e" + guardian.getAggressionLevel().name(),
                        "&7Damage Bonus: &c+" + String.format("%.1fx", guardian.getAggressionLevel().getDamageBonus()),
                        "&7Attack Delay: &f" + guardian.getAggressionLevel().getAttackDelay() + "s", "",
                        "&ePASSIVE &7- Rarely attacks",
                        "&eDEFENSIVE &7- Attacks when provoked",
                        "&eNORMAL &7- Balanced behavior",
                        "&eAGGRESSIVE &7- Attacks quickly",
                        "&eVERY_AGGRESSIVE &7- Instant attacks", "",
                        "&aClick to cycle"))
                .consumer(event -> {
                    // Cycles through the enum in declaration order using values() and ordinal(),
                    // so adding a constant to AggressionLevel puts it into the cycle without
                    // changes here.
                    Guardian.AggressionLevel[] levels = Guardian.AggressionLevel.values();
                    int currentOrdinal = guardian.getAggressionLevel().ordinal();
                    // The modulo wraps the last constant back to the first. With five constants,
                    // ordinal 4 gives (4 + 1) % 5 = 0. Any other ordinal just moves up by one.
                    int nextOrdinal = (currentOrdinal + 1) % levels.length;
                    guardian.setAggressionLevel(levels[nextOrdinal]);
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Alert System
        addButton(14, new InventoryButton()
                .creator(p -> createItem("BELL", "&6&lAlert System",
                        "&7Send alerts to owner when:",
                        "&7On Damage: " + (guardian.isAlertOnDamage() ? "&aYes" : "&cNo"),
                        "&7On Kill: " + (guardian.isAlertOnKill() ? "&aYes" : "&cNo"),
                        "&7On Death: " + (guardian.isAlertOnDeath() ? "&aYes" : "&cNo"),
                        "&7On Inventory Full: " + (guardian.isAlertOnInventoryFull() ? "&aYes" : "&cNo"), "",
                        "&aClick to configure"))
                .consumer(event -> {
                    // The alert flags listed in the lore are changed in AlertSystemGUI, which
                    // returns here through its back button.
                    plugin.getGuiManager().openGUI(new AlertSystemGUI(plugin, guardian), player);
                }));

        // Custom Commands
        addButton(15, new InventoryButton()
                .creator(p -> createItem("COMMAND_BLOCK", "&d&lCustom Commands",
                        "&7Execute commands on events:",
                        "&7Commands configured: &e" + guardian.getCustomCommands().values().stream().mapToInt(List::size).sum(),
                        "",
                        "&eEvents:",
                        "&7• On Spawn",
                        "&7• On Kill",
                        "&7• On Death",
                        "&7• On Damage Taken",
                        "&7• On Level Up",
                        "&7• On Respawn", "",
                        "&aClick to manage"))
                .consumer(event -> {
                    // The count in the lore adds up the sizes of every list in the guardian's
                    // custom command map. Lists of 2 and 3 commands show as 5, and an empty map
                    // shows 0.
                    plugin.getGuiManager().openGUI(new CustomCommandsGUI(plugin, guardian), player);
                }));

        // Auto-Respawn System
        addButton(16, new InventoryButton()
                .creator(p -> createItem("TOTEM_OF_UNDYING", "&a&lAuto-Respawn System",
                        "&7Status: " + (guardian.isAutoRespawn() ? "&aEnabled" : "&cDisabled"),
                        "&7Cooldown: &f" + guardian.getRespawnCooldown() + " seconds",
                        "&7Can respawn: " + (guardian.canRespawn() ? "&aYes" : "&cNo"), "",
                        "&7Automatically respawns guardian",
                        "&7after death with cooldown", "",
                        "&aLeft-click: &fToggle",
                        "&cRight-click: &fAdjust cooldown"))
                .consumer(event -> {
                    // Left click flips auto-respawn and falls through to the reopen at the end of
                    // the lambda.
                    if (event.isLeftClick()) {
                        guardian.setAutoRespawn(!guardian.isAutoRespawn());
                    } else if (event.isRightClick()) {
                        // Open respawn cooldown settings
                        plugin.getGuiManager().openGUI(new RespawnSettingsGUI(plugin, guardian), player);
                        // The return skips the reopen of this menu, which would otherwise replace
                        // the respawn settings menu that was just opened.
                        return;
                    }
                    // Reached on left click, and also on any click that is neither left nor right,
                    // so the menu is rebuilt either way.
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Ability System
        addButton(19, new InventoryButton()
                .creator(p -> createItem("ENCHANTED_BOOK", "&5&lAbility System",
                        "&7Active abilities: &e" + guardian.getAbilities().size(), "",
                        "&7Available abilities:",
                        "&e• Lightning Strike &7- Strikes enemies",
                        "&e• Area Heal &7- Heals nearby allies",
                        "&e• Speed Boost &7- Temporary speed",
                        "&e• Knockback Resistance &7- No knockback",
                        "&e• Fire Resistance &7- Immune to fire",
                        "&e• Regeneration &7- Faster healing",
                        "&e• Strength &7- More damage",
                        "&e• Invisibility &7- Stealth mode", "",
                        "&aClick to manage"))
                .consumer(event -> {
                    plugin.getGuiManager().openGUI(new AbilitySystemGUI(plugin, guardian), player);
                }));

        // Auto-Sort Inventory
        addButton(20, new InventoryButton()
                .creator(p -> createItem("CHEST_MINECART", "&b&lAuto-Sort Inventory",
                        "&7Status: " + (guardian.isAutoSortInventory() ? "&aEnabled" : "&cDisabled"),
                        "&7Automatically organize guardian inventory",
                        "&7Best items on top, stackables grouped", "",
                        "&7Sort priority:",
                        "&e1. Netherite items",
                        "&e2. Diamond items",
                        "&e3. Emerald items",
                        "&e4. Iron items",
                        "&e5. Gold items",
                        "&e6. Bows/Crossbows",
                        "&e7. Arrows",
                        "&e8. Other weapons",
                        "&e9. Armor",
                        "&e10. Other items", "",
                        "&aLeft-click: &fToggle",
                        "&cRight-click: &fSort now"))
                .consumer(event -> {
                    // Here the reopen sits inside the left-click branch. Only the toggle rebuilds
                    // the menu.
                    if (event.isLeftClick()) {
                        guardian.setAutoSortInventory(!guardian.isAutoSortInventory());
                        plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                    } else if (event.isRightClick()) {
                        // Right click sorts at once and only sends a chat message. The menu stays
                        // as it is, because the sort changes none of the values shown in this
                        // button's lore.
                        guardian.sortInventory();
                        player.sendMessage(ChatColor.GREEN + "Inventory sorted!");
                    }
                }));

        // Experience System
        addButton(21, new InventoryButton()
                .creator(p -> createItem("EXPERIENCE_BOTTLE", "&a&lExperience System",
                        "&7Level: &e" + guardian.getLevel(),
                        "&7Experience: &e" + guardian.getExperience() + "&7/&e" + (guardian.getLevel() * 100),
                        "&7Next level: &e" + ((guardian.getLevel() * 100) - guardian.getExperience()) + " XP", "",
                        "&7Guardian gains XP from:",
                        "&e• Killing hostile mobs (+10 XP)",
                        "&e• Killing players (+20 XP)",
                        "&e• Defending territory",
                        "&e• Protecting blocks", "",
                        "&7Level up bonuses:",
                        "&e• +10 Max Health",
                        "&e• +0.1x Damage Multiplier"))
                .consumer(event -> {
                    // Just informational
                }));

        // Arrow Count Management
        addButton(22, new InventoryButton()
                .creator(p -> createItem("ARROW", "&d&lArrow Management",
                        "&7Arrows in inventory: &f" + guardian.getArrowsInInventory(),
                        "&7Arrow damage: &f" + String.format("%.1fx", guardian.getArrowDamageMultiplier()), "",
                        "&7Guardian uses arrows from inventory",
                        "&7for ranged attacks", "",
                        "&aLeft-click: &f+0.1x damage",
                        "&cRight-click: &f-0.1x damage"))
                .consumer(event -> {
                    // The multiplier moves in steps of 0.1 between 0.5 and 5.0. At 4.95, a left
                    // click gives min(5.0, 5.05) = 5.0. Because the steps are added as doubles,
                    // the lore rounds the value to one decimal with %.1f.
                    if (event.isLeftClick()) {
                        guardian.setArrowDamageMultiplier(Math.min(5.0, guardian.getArrowDamageMultiplier() + 0.1));
                    } else if (event.isRightClick()) {
                        guardian.setArrowDamageMultiplier(Math.max(0.5, guardian.getArrowDamageMultiplier() - 0.1));
                    }
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Ranged Attack Range
        addButton(23, new InventoryButton()
                .creator(p -> createItem("CROSSBOW", "&6&lRanged Attack Range",
                        "&7Current: &f" + guardian.getRangedAttackRange() + " blocks",
                        "&7Maximum distance for bow/crossbow attacks",
                        "&aLeft-click: &f+5 blocks",
                        "&cRight-click: &f-5 blocks"))
                .consumer(event -> {
                    // The range moves in steps of 5 blocks between 10 and 100. At 12, a right
                    // click gives max(10, 7) = 10, so a range that is not a multiple of 5 snaps to
                    // the bound.
                    if (event.isLeftClick()) {
                        guardian.setRangedAttackRange(Math.min(100, guardian.getRangedAttackRange() + 5));
                    } else if (event.isRightClick()) {
                        guardian.setRangedAttackRange(Math.max(10, guardian.getRangedAttackRange() - 5));
                    }
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Health Regeneration Rate
        addButton(24, new InventoryButton()
                .creator(p -> createItem("GOLDEN_APPLE", "&c&lHealth Regeneration Rate",
                        "&7Current: &f" + guardian.getHealthRegenRate() + " HP/s",
                        "&7Health regenerated per second",
                        "&7Only works when not in combat (5s cooldown)",
                        "&aLeft-click: &f+0.5 HP/s",
                        "&cRight-click: &f-0.5 HP/s"))
                .consumer(event -> {
                    // The regeneration rate moves in steps of 0.5 HP/s between 0.0 and 10.0. From
                    // 9.5, two left clicks give 10.0 and then min(10.0, 10.5) = 10.0.
                    if (event.isLeftClick()) {
                        guardian.setHealthRegenRate(Math.min(10.0, guardian.getHealthRegenRate() + 0.5));
                    } else if (event.isRightClick()) {
                        guardian.setHealthRegenRate(Math.max(0.0, guardian.getHealthRegenRate() - 0.5));
                    }
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Patrol Speed
        addButton(25, new InventoryButton()
                .creator(p -> createItem("SUGAR", "&b&lPatrol Speed",
                        "&7Current: &f" + String.format("%.1f", guardian.getPatrolSpeed()),
                        "&7Movement speed during patrol",
                        "&aLeft-click: &f+0.1",
                        "&cRight-click: &f-0.1"))
                .consumer(event -> {
                    // Patrol speed moves in steps of 0.1 between 0.5 and 3.0. The lore shows it
                    // with one decimal, like the arrow multiplier.
                    if (event.isLeftClick()) {
                        guardian.setPatrolSpeed(Math.min(3.0, guardian.getPatrolSpeed() + 0.1));
                    } else if (event.isRightClick()) {
                        guardian.setPatrolSpeed(Math.max(0.5, guardian.getPatrolSpeed() - 0.1));
                    }
                    plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
                }));

        // Back button
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&cNaspäť",
                        "&7Klikni pre návrat do hlavného menu"))
                .consumer(event -> {
                    // Leaves for the guardian's main menu, not for a menu that lies between it and
                    // this one.
                    plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
                }));

        // Called after every button has been added in this method.
        super.decorate(player);
    }

    /**
     * Looks the name up through XMaterial, so the same name can be used across server versions. It
     * copies the item's meta, sets the translated name and lore, and writes the meta back. If the
     * name does not match, or parseItem gives null, Optional.map leaves the Optional empty and a
     * plain STONE item is returned.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    // getItemMeta returns a copy, so the changes only take effect through
                    // setItemMeta below. When meta is null, the item is returned with no name or
                    // lore.
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        // Every lore line is translated. Empty strings stay in as blank lines that
                        // separate the lore sections.
                        meta.setLore(Arrays.stream(lore)
                                .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                                .collect(Collectors.toList()));
                        item.setItemMeta(meta);
                    }
                    return item;
                })
                .orElse(new ItemStack(Material.STONE));
    }
}
