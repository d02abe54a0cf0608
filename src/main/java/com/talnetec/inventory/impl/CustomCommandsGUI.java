/*
 * Lets a player view and extend the chat commands a guardian stores for each event type. decorate
 * fills a 54-slot menu with one button per event type, showing that event's command count in the
 * lore. It also adds a book listing placeholders and a back button to AdvancedSettingsGUI.
 * Clicking an event button closes the menu and starts a Bukkit chat conversation, which prints the
 * current list and adds the one line the player types through guardian.addCustomCommand. Counts
 * are read from guardian.getCustomCommands() whenever a button's creator runs, so each count is as
 * current as the last time its icon was built.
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
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

public class CustomCommandsGUI extends InventoryGUI {

    private final TalneTec plugin;
    /**
     * This guardian supplies the command lists shown here, receives new commands, and is handed on
     * to AdvancedSettingsGUI by the back button.
     */
    private final Guardian guardian;

    public CustomCommandsGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        return Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "&8Custom Commands Manager"));
    }

    @Override
    public void decorate(Player player) {
        // Event type buttons
        addButton(10, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_SPAWN, "ENDER_PEARL", "&a&lOn Spawn"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_SPAWN)));

        // Slots 10 to 15 hold the six event buttons in row 1. Each consumer passes
        // openCommandEditor the player given to decorate and its own event type.
        addButton(11, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_KILL, "DIAMOND_SWORD", "&c&lOn Kill"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_KILL)));

        addButton(12, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_DEATH, "SKELETON_SKULL", "&4&lOn Death"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_DEATH)));

        addButton(13, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_DAMAGE_TAKEN, "REDSTONE", "&e&lOn Damage Taken"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_DAMAGE_TAKEN)));

        addButton(14, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_LEVEL_UP, "EXPERIENCE_BOTTLE", "&6&lOn Level Up"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_LEVEL_UP)));

        addButton(15, new InventoryButton()
                .creator(p -> createEventCommandButton(Guardian.EventType.ON_RESPAWN, "TOTEM_OF_UNDYING", "&b&lOn Respawn"))
                .consumer(e -> openCommandEditor(player, Guardian.EventType.ON_RESPAWN)));

        // Placeholders info
        addButton(31, new InventoryButton()
                .creator(p -> createItem("BOOK", "&e&lPlaceholders", 
                    "&7Available placeholders:",
                    "&e{owner} &7- Owner name",
                    "&e{level} &7- Guardian level",
                    "&e{health} &7- Current health",
                    "&e{x} {y} {z} &7- Spawn coordinates",
                    "",
                    "&7Example command:",
                    "&f/say {owner}'s guardian leveled up to {level}!"))
                .consumer(e -> {}));

        // Back button
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
                .consumer(e -> plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player)));

        // This is called once every button is registered, so the base class sees the full set.
        super.decorate(player);
    }

    /**
     * An event with no map entry counts as zero, so it shows "Commands: 0" instead of failing.
     * With three stored commands the lore reads "Commands: 3".
     */
    private ItemStack createEventCommandButton(Guardian.EventType eventType, String materialName, String name) {
        List<String> commands = guardian.getCustomCommands().get(eventType);
        int count = commands != null ? commands.size() : 0;
        
        return createItem(materialName, name, 
                "&7Commands: &e" + count,
                "",
                "&aClick to manage commands");
    }

    private void openCommandEditor(Player player, Guardian.EventType eventType) {
        // The menu is closed first so the player can open chat and type the reply the conversation
        // waits for.
        player.closeInventory();
        
        player.sendMessage(ChatColor.YELLOW + "Opening command editor for: " + ChatColor.WHITE + eventType.name());
        player.sendMessage(ChatColor.GRAY + "Type a command to add (without /) or 'cancel' to exit:");
        
        // Chat conversation that lists the current commands and adds one typed command
        new ConversationFactory(plugin)
                .withFirstPrompt(new StringPrompt() {
                    @Override
                    public String getPromptText(ConversationContext ctx) {
                        // The list is looked up each time the prompt is shown, not when the button
                        // was clicked. Both a null list and an empty list produce the single "No
                        // commands configured yet." line.
                        List<String> commands = guardian.getCustomCommands().get(eventType);
                        if (commands == null || commands.isEmpty()) {
                            return ChatColor.GRAY + "No commands configured yet.";
                        }
                        
                        StringBuilder sb = new StringBuilder();
                        sb.append(ChatColor.YELLOW).append("Current commands:\n");
                        // Numbering starts at 1. For ["say hi", "time set day"] the text is
                        // "Current commands:", then "1. say hi", then "2. time set day", each
                        // ending in a newline.
                        for (int i = 0; i < commands.size(); i++) {
                            sb.append(ChatColor.GRAY).append(i + 1).append(". ")
                              .append(ChatColor.WHITE).append(commands.get(i)).append("\n");
                        }
                        return sb.toString();
                    }
                    
                    @Override
                    public Prompt acceptInput(ConversationContext ctx, String input) {
                        // "cancel" matches in any letter case, so "CANCEL" also ends the
                        // conversation without adding anything.
                        if (input.equalsIgnoreCase("cancel")) {
                            return END_OF_CONVERSATION;
                        }
                        
                        // The typed text is stored exactly as entered. Local echo is off, so
                        // "Command added!" is the only confirmation. Both branches return
                        // END_OF_CONVERSATION, so each conversation adds at most one command, and
                        // the player must click the button again to add another.
                        guardian.addCustomCommand(eventType, input);
                        ctx.getForWhom().sendRawMessage(ChatColor.GREEN + "Command added!");
                        return END_OF_CONVERSATION;
                    }
                })
                .withLocalEcho(false)
                .withTimeout(60)
                .addConversationAbandonedListener(event -> {
                    // Returning END_OF_CONVERSATION, including after "cancel", counts as a
                    // graceful exit. So the red message appears only when the conversation is
                    // abandoned some other way, such as hitting the 60-second timeout set above.
                    if (!event.gracefulExit()) {
                        event.getContext().getForWhom().sendRawMessage(ChatColor.RED + "Command editor cancelled.");
                    }
                })
                .buildConversation(player)
                .begin();
    }

    /**
     * Resolves the material through XMaterial and falls back to plain STONE when the name is
     * unknown or parses to null. Unlike the other menus' builders, this one calls setLore even
     * with no lore arguments, which sets an empty lore list.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
            .map(XMaterial::parseItem)
            .map(item -> {
                ItemMeta meta = item.getItemMeta();
                // If there is no meta, the stack is returned without a name or lore.
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    meta.setLore(Arrays.asList(lore).stream()
                            .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                            .collect(Collectors.toList()));
                    item.setItemMeta(meta);
                }
                return item;
            })
            .orElse(new ItemStack(Material.STONE));
    }
}
