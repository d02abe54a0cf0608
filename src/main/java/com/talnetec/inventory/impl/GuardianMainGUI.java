/*
 * Builds the six-row main settings menu for one guardian and turns clicks into changes on that
 * guardian. decorate places a fixed-slot button for each feature the viewer may use. Each button's
 * item is drawn from the guardian's current values. Its click handler either flips a flag on the
 * guardian and reopens a fresh copy of this menu so the lore shows the change, or opens a sub-menu
 * through the plugin's GUI manager built with the same guardian. Renaming leaves the inventory for
 * a chat conversation; removal deletes the guardian through the guardian manager and closes the
 * menu. createItem turns a material name, title and lore into a colored item, falling back to
 * stone.
 */
package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryButton;
import com.talnetec.inventory.InventoryGUI;
import com.talnetec.stats.GuardianStats;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

/**
 * Hlavné GUI pre nastavenia guardiana
 */
public class GuardianMainGUI extends InventoryGUI {
    
    /**
     * Gives access to the GUI manager, guardian manager and language manager, and owns the rename
     * conversation built below.
     */
    private final TalneTec plugin;
    /**
     * Every button reads from and writes to this one guardian. Every sub-menu and refreshed copy
     * is built with the same instance, so changes made anywhere in the menu tree land on it
     * directly.
     */
    private final Guardian guardian;
    
    public GuardianMainGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }
    
    @Override
    protected Inventory createInventory() {
        // 54 slots give six rows of nine; the layout below uses slots 4 through 49, with 49 the
        // middle of the bottom row. The holder is null and the title's & codes are turned into
        // colors.
        return Bukkit.createInventory(null, 54,
            ChatColor.translateAlternateColorCodes('&', "&8Guardian Settings"));
    }
    
    /**
     * Buttons are added only for the permissions the viewer holds, so their slots stay fixed and
     * absent ones leave gaps. A click on the header at slot 4 sends the guardian's stats to the
     * viewer in chat. Its experience line shows level × 100 as the target, so level 3 shows "/300".
     */
    @Override
    public void decorate(Player player) {
        // Info o guardianowi - úplne v strede hore
        addButton(4, new InventoryButton()
            .creator(p -> createItem("PLAYER_HEAD",
                "&6&l" + ChatColor.stripColor(guardian.getCustomName()),
                "&7Level: &e" + guardian.getLevel(),
                "&7Experience: &e" + guardian.getExperience() + "&7/&e" + (guardian.getLevel() * 100),
                "&7Health: &c" + String.format("%.1f", guardian.getMaxHealth()),
                "&7Damage: &c" + String.format("%.1fx", guardian.getDamageMultiplier()),
                "",
                "&eClick to view stats"
            ))
            .consumer(event -> {
                // Stats are read at click time rather than when the item was built, so the chat
                // report is current even if the menu has been open a while.
                GuardianStats stats = guardian.getStats();
                // The lines are joined with newlines and sent as one message after & codes are
                // translated; the K/D ratio is shown with two decimals and the damage figures with
                // one.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', String.join("\n",
                    "&6&lGuardian Stats",
                    "&7Kills: &e" + stats.getTotalKills() + " &7(players &e" + stats.getPlayerKills() + "&7, mobs &e" + stats.getMobKills() + "&7)",
                    "&7Deaths: &e" + stats.getDeathCount() + " &7K/D: &e" + String.format("%.2f", stats.getKillDeathRatio()),
                    "&7Damage dealt: &e" + String.format("%.1f", stats.getTotalDamageDealt()) + " &7per kill: &e" + String.format("%.1f", stats.getAverageDamagePerKill()),
                    "&7Damage taken: &e" + String.format("%.1f", stats.getTotalDamageTaken()),
                    "&7Blocks protected: &e" + stats.getBlocksProtected() + " &7Intruders warned: &e" + stats.getIntrudersWarned(),
                    "&7Items collected: &e" + stats.getItemsCollected() + " &7Respawns: &e" + stats.getTimesRespawned())));
            }));
        
        // Crafting recept - vpravo hore od guardiana
        addButton(8, new InventoryButton()
            .creator(p -> createItem("IRON_GOLEM_SPAWN_EGG",
                "&6&lGuardian Crafting Recipe",
                "&7Základný recept:",
                "&eI E I",
                "&eE D E",
                "&eI E I",
                "",
                "&7I = Iron Block",
                "&7E = Emerald",
                "&7D = Diamond",
                "",
                "&7Pokročilý recept (2x vajíčko):",
                "&eD N D",
                "&eN E N",
                "&eD N D",
                "",
                "&7D = Diamond Block",
                "&7N = Netherite Ingot",
                "&7E = Emerald Block",
                "",
                "&aKlikni pre viac info"
            ))
            .consumer(event -> {
                // The lore already lays out both three-by-three recipe grids; the click moves on
                // to the separate recipe screen for the same guardian. Like every handler here, it
                // acts on the player captured from decorate, not on a player read from the click
                // event.
                plugin.getGuiManager().openGUI(new CraftingInfoGUI(plugin, guardian), player);
            }));
        
        // Inventory - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.inventory")) {
            // Slot 10 starts the second row; the settings row runs from 10 to 16, and each button
            // in it sits behind its own permission, so a missing permission leaves an empty slot.
            addButton(10, new InventoryButton()
                .creator(p -> createItem("CHEST",
                    "&e&lGuardian Inventory",
                    "&7Store items for your guardian",
                    "&7Guardian will auto-equip best gear",
                    "&7Arrows: &f" + guardian.getArrowsInInventory(),
                    "&aClick to open"
                ))
                .consumer(event -> {
                    // Opens the storage screen for this guardian; the arrow count in the lore is a
                    // snapshot taken when this menu was drawn.
                    plugin.getGuiManager().openGUI(new GuardianInventoryGUI(plugin, guardian), player);
                }));
        }
        
        // Protection Radius - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.radius")) {
            // Only shows the radius here; changes happen in the radius screen, which gets the same
            // guardian.
            addButton(11, new InventoryButton()
            .creator(p -> createItem("DIAMOND_SWORD",
                "&e&lProtection Radius",
                "&7Current: &f" + guardian.getProtectionRadius() + " blocks",
                "&aClick to adjust"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new RadiusSettingsGUI(plugin, guardian), player);
            }));
        }
        
        // Auto-Equip Armor - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.armor")) {
            addButton(12, new InventoryButton()
                .creator(p -> createItem("IRON_CHESTPLATE",
                    "&b&lAuto-Equip Gear",
                    "&7Status: " + (guardian.isAutoEquipFromInventory() ? "&aEnabled" : "&cDisabled"),
                    "&7Automatically equips best items",
                    "&aClick to toggle"
                ))
                .consumer(event -> {
                    // Flips the flag first and then reads it back, so the check below sees the new
                    // value.
                    guardian.setAutoEquipFromInventory(!guardian.isAutoEquipFromInventory());
                    if (guardian.isAutoEquipFromInventory()) {
                        // Only switching the feature on re-equips at once; switching it off does
                        // nothing further in this handler, and current gear stays as it is.
                        guardian.equipBestGear();
                    }
                    // Reopening a new menu rather than editing this one rebuilds every item, so
                    // the status text reflects the toggle; each toggle below uses the same
                    // pattern.
                    plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
                }));
        }
        
        // Ranged Attack - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.ranged")) {
            addButton(13, new InventoryButton()
                .creator(p -> createItem("BOW",
                    "&d&lRanged Combat",
                    "&7Status: " + (guardian.isUseRangedWeapons() ? "&aEnabled" : "&cDisabled"),
                    "&7Range: &f" + guardian.getRangedAttackRange() + " blocks",
                    "&7Arrow Damage: &f" + String.format("%.1fx", guardian.getArrowDamageMultiplier()),
                    "&aClick to toggle"
                ))
                .consumer(event -> {
                    // Only the on/off flag changes here; range and arrow damage in the lore are
                    // display-only on this screen.
                    guardian.setUseRangedWeapons(!guardian.isUseRangedWeapons());
                    plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
                }));
        }
        
        // Health Settings - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.health")) {
            // Max health, regeneration and regen rate are shown together, but the click opens the
            // health screen, which adjusts max health.
            addButton(14, new InventoryButton()
            .creator(p -> createItem("GOLDEN_APPLE",
                "&c&lHealth Settings",
                "&7Max Health: &f" + guardian.getMaxHealth() + " HP",
                "&7Regeneration: " + (guardian.isRegenerateHealth() ? "&aEnabled" : "&cDisabled"),
                "&7Regen Rate: &f" + guardian.getHealthRegenRate() + " HP/s",
                "&aClick to adjust"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new HealthSettingsGUI(plugin, guardian), player);
            }));
        }
        
        // Damage Settings - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.damage")) {
            // The multiplier is printed raw here, while the header formats it to one decimal.
            addButton(15, new InventoryButton()
            .creator(p -> createItem("BLAZE_ROD",
                "&6&lDamage Multiplier",
                "&7Current: &f" + guardian.getDamageMultiplier() + "x",
                "&aClick to adjust"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new DamageSettingsGUI(plugin, guardian), player);
            }));
        }
        
        // Patrol Mode - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.patrol")) {
            // The lore lists the mode names as fixed text, while the current mode is read from the
            // enum's name.
            addButton(16, new InventoryButton()
            .creator(p -> createItem("COMPASS",
                "&d&lPatrol Mode",
                "&7Current: &f" + guardian.getPatrolMode().name(),
                "&eRANDOM &7- Random patrol",
                "&eCIRCLE &7- Circle around spawn",
                "&eSTATIONARY &7- Stay in place",
                "&eFOLLOW_OWNER &7- Follow you",
                "&ePERIMETER &7- Guard perimeter",
                "&aClick to change"
            ))
            .consumer(event -> {
                // Cycle to the next patrol mode
                Guardian.PatrolMode[] modes = Guardian.PatrolMode.values();
                // Next mode by enum order, wrapping at the end. With five modes, the last has
                // ordinal 4, and (4 + 1) % 5 = 0 selects the first again. The declaration order of
                // PatrolMode therefore decides the click order.
                int next = (guardian.getPatrolMode().ordinal() + 1) % modes.length;
                guardian.setPatrolMode(modes[next]);
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // Auto-Collect Drops - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.collect")) {
            // Slot 19 begins the third row, which holds the remaining toggles and the rename and
            // advanced buttons up to slot 25.
            addButton(19, new InventoryButton()
            .creator(p -> createItem("HOPPER",
                "&a&lAuto-Collect Drops",
                "&7Status: " + (guardian.isAutoCollectDrops() ? "&aEnabled" : "&cDisabled"),
                "&7Automatically picks up nearby items",
                "&aClick to toggle"
            ))
            .consumer(event -> {
                guardian.setAutoCollectDrops(!guardian.isAutoCollectDrops());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // Teleport to Spawn - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.teleport")) {
            // Flips whether the guardian is sent back when it strays too far; the distance rule
            // itself lives in the guardian.
            addButton(20, new InventoryButton()
            .creator(p -> createItem("ENDER_PEARL",
                "&5&lTeleport Home",
                "&7Status: " + (guardian.isTeleportToSpawn() ? "&aEnabled" : "&cDisabled"),
                "&7Teleports guardian back when too far",
                "&aClick to toggle"
            ))
            .consumer(event -> {
                guardian.setTeleportToSpawn(!guardian.isTeleportToSpawn());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // Immunity Settings - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.immunity")) {
            // Fire Immunity
            addButton(21, new InventoryButton()
            .creator(p -> createItem("LAVA_BUCKET",
                "&c&lFire Immunity",
                "&7Status: " + (guardian.isImmuneToFire() ? "&aEnabled" : "&cDisabled"),
                "&7Guardian won't take fire damage",
                "&aClick to toggle"
            ))
            .consumer(event -> {
                guardian.setImmuneToFire(!guardian.isImmuneToFire());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // Uses the same permission as the fire button. Each immunity button checks it on its own,
        // so the three buttons at 21, 22 and 23 appear together or not at all.
        if (player.hasPermission("talnetec.settings.immunity")) {
            // Explosion Immunity
            addButton(22, new InventoryButton()
            .creator(p -> createItem("TNT",
                "&c&lExplosion Immunity",
                "&7Status: " + (guardian.isImmuneToExplosions() ? "&aEnabled" : "&cDisabled"),
                "&7Guardian won't take explosion damage",
                "&aClick to toggle"
            ))
            .consumer(event -> {
                guardian.setImmuneToExplosions(!guardian.isImmuneToExplosions());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // The swimming toggle shares the immunity permission even though it is not an immunity.
        if (player.hasPermission("talnetec.settings.immunity")) {
            // Swimming
            addButton(23, new InventoryButton()
            .creator(p -> createItem("WATER_BUCKET",
                "&b&lSwimming",
                "&7Status: " + (guardian.isCanSwim() ? "&aEnabled" : "&cDisabled"),
                "&7Guardian can swim in water",
                "&aClick to toggle"
            ))
            .consumer(event -> {
                guardian.setCanSwim(!guardian.isCanSwim());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        }
        
        // Rename Guardian - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.rename")) {
            addButton(24, new InventoryButton()
            .creator(p -> createItem("NAME_TAG",
                "&e&lRename Guardian",
                "&7Current: &f" + ChatColor.stripColor(guardian.getCustomName()),
                "&aClick to rename"
            ))
            .consumer(event -> {
                // Closes the menu first so the player's next chat line can be read as the new name
                // instead of going to an open inventory.
                player.closeInventory();
                
                // Start conversation for text input
                Conversation conv = new ConversationFactory(plugin)
                    .withFirstPrompt(new StringPrompt() {
                        @Override
                        public String getPromptText(ConversationContext context) {
                            return ChatColor.translateAlternateColorCodes('&', 
                                "&eEnter new name for guardian (use & for colors):");
                        }
                        
                        @Override
                        public Prompt acceptInput(ConversationContext context, String input) {
                            // & codes in the typed text become colors before the name is stored,
                            // so the stored name carries color codes; the header and rename button
                            // strip them again for display.
                            guardian.setCustomName(ChatColor.translateAlternateColorCodes('&', input));
                            // The guardian may have no live entity; then only the stored name
                            // changes, and the entity is not touched.
                            if (guardian.getEntity() != null) {
                                guardian.getEntity().setCustomName(guardian.getCustomName());
                            }
                            
                            context.getForWhom().sendRawMessage(ChatColor.translateAlternateColorCodes('&',
                                "&aGuardian renamed to: " + guardian.getCustomName()));
                            
                            // Returning this ends the conversation as a graceful exit, so the
                            // abandoned listener below sends no cancel notice.
                            return END_OF_CONVERSATION;
                        }
                    })
                    .withLocalEcho(false)
                    .withTimeout(30)
                    .addConversationAbandonedListener(e -> {
                        // A 30-second timeout or another cancellation reaches here without a
                        // graceful exit and gets the cancel notice. Local echo is off, so the
                        // typed name is not repeated back to the player.
                        if (!e.gracefulExit()) {
                            e.getContext().getForWhom().sendRawMessage(ChatColor.RED + "Rename cancelled.");
                        }
                    })
                    .buildConversation(player);
                
                // The conversation is only built above; begin sends the prompt and starts
                // capturing the player's chat.
                conv.begin();
            }));
        }
        
        // Advanced Settings - len ak má hráč permission
        if (player.hasPermission("talnetec.advanced.aggression") ||
            player.hasPermission("talnetec.advanced.alerts") ||
            player.hasPermission("talnetec.advanced.commands") ||
            player.hasPermission("talnetec.advanced.respawn") ||
            player.hasPermission("talnetec.advanced.abilities") ||
            player.hasPermission("talnetec.advanced.skin") ||
            player.hasPermission("talnetec.advanced.effects")) {
            // Shown when the viewer holds at least one of the seven advanced permissions checked
            // above.
            addButton(25, new InventoryButton()
            .creator(p -> createItem("REDSTONE",
                "&c&lAdvanced Settings",
                "&7Pokročilé nastavenia guardiana",
                "&7Combat cooldown, stealth mode, a viac",
                "&aKlikni pre otvorenie"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
            }));
        }
        
        // Whitelist Management - len ak má hráč permission
        if (player.hasPermission("talnetec.whitelist")) {
            // The count is the whitelist size when the menu was drawn; edits happen in the
            // whitelist screen.
            addButton(28, new InventoryButton()
            .creator(p -> createItem("PLAYER_HEAD",
                "&a&lWhitelist",
                "&7Manage allowed players",
                "&7Players: &f" + guardian.getWhitelist().size(),
                "&aClick to manage"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new WhitelistGUI(plugin, guardian), player);
            }));
        }
        
        // Blacklist Management - len ak má hráč permission
        if (player.hasPermission("talnetec.blacklist")) {
            addButton(30, new InventoryButton()
            .creator(p -> createItem("BARRIER",
                "&c&lBlacklist",
                "&7Manage banned players",
                "&7Players: &f" + guardian.getBlacklist().size(),
                "&aClick to manage"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new BlacklistGUI(plugin, guardian), player);
            }));
        }
        
        // Protected Blocks - len ak má hráč permission
        if (player.hasPermission("talnetec.settings.blocks")) {
            // An empty protected-block collection is displayed as ALL, matching the protect-all
            // action in the blocks screen, which empties it.
            addButton(32, new InventoryButton()
            .creator(p -> createItem("COBBLESTONE",
                "&b&lProtected Blocks",
                "&7Manage block protection",
                "&7Blocks: &f" + (guardian.getProtectedBlocks().isEmpty() ? "ALL" : guardian.getProtectedBlocks().size()),
                "&aClick to manage"
            ))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new ProtectedBlocksGUI(plugin, guardian), player);
            }));
        }
        
        // Weapon Mode Toggle
        addButton(34, new InventoryButton()
            .creator(p -> createItem(guardian.isWeaponOnCombatOnly() ? "IRON_SWORD" : "STICK",
                "&6&lWeapon Mode",
                "&7Current: &f" + (guardian.isWeaponOnCombatOnly() ? "Combat Only" : "Always"),
                "&aClick to toggle"
            ))
            .consumer(event -> {
                // This toggle and the mob-defense one below have no permission check, so any
                // viewer of the menu sees and can flip them. The icon also switches between sword
                // and stick with the state.
                guardian.setWeaponOnCombatOnly(!guardian.isWeaponOnCombatOnly());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        
        // Attack Hostile Mobs Toggle
        addButton(40, new InventoryButton()
            .creator(p -> createItem(guardian.isAttackHostileMobs() ? "ZOMBIE_HEAD" : "SKELETON_SKULL",
                "&d&lMob Defense",
                "&7Attack hostile mobs: " + (guardian.isAttackHostileMobs() ? "&aEnabled" : "&cDisabled"),
                "&aClick to toggle"
            ))
            .consumer(event -> {
                // The head icon swaps between zombie and skeleton to mirror the flag, so the state
                // is visible without reading the lore.
                guardian.setAttackHostileMobs(!guardian.isAttackHostileMobs());
                plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player);
            }));
        
        // Remove Guardian
        if (player.hasPermission("talnetec.remove") && 
            (guardian.getOwnerId().equals(player.getUniqueId()) || player.hasPermission("talnetec.admin"))) {
            
            // Needs talnetec.remove plus either ownership of this guardian, compared by UUID, or
            // talnetec.admin. A single click removes it.
            addButton(49, new InventoryButton()
                .creator(p -> createItem("RED_CONCRETE",
                    "&c&lRemove Guardian",
                    "&7Permanently remove this guardian",
                    "&cClick to confirm"
                ))
                .consumer(event -> {
                    // Removes by guardian id through the guardian manager; the menu is closed
                    // right after so no other button acts on the removed guardian.
                    plugin.getGuardianManager().removeGuardian(guardian.getGuardianId());
                    player.closeInventory();
                    // The text comes from the language manager under this key, not from a literal
                    // here.
                    plugin.getLanguageManager().sendMessage(player, "guardian.removed");
                }));
        }
        
        // Hands over to the base class only after every button for this viewer has been added.
        super.decorate(player);
    }
    
    /**
     * Returns the named material with a colored title and lore, or plain stone when the name
     * cannot be resolved.
     */
    private ItemStack createItem(String material, String name, String... lore) {
        // matchXMaterial gives an empty Optional for an unknown name, and parseItem can return
        // null when the material is not available on the running server; Optional.map turns that
        // null into empty. Both cases end at the stone fallback.
        return XMaterial.matchXMaterial(material)
            .map(XMaterial::parseItem)
            .map(item -> {
                ItemMeta meta = item.getItemMeta();
                // Items without meta keep their default name and lore.
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    // Lore is always set, as an empty list when no lines are passed.
                    meta.setLore(Arrays.stream(lore)
                        .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                        .collect(Collectors.toList()));
                    // Edits take effect only once written back, since getItemMeta hands out a
                    // copy.
                    item.setItemMeta(meta);
                }
                return item;
            })
            .orElse(new ItemStack(Material.STONE));
    }
}
