/*
 * Builds a 27-slot chest menu for setting or clearing a guardian's custom skin texture. The set
 * button closes the menu and collects the texture through a Bukkit chat conversation, while the
 * reset button clears it and reopens a new instance. A book shows the stored value, and a back
 * button returns to the advanced settings menu. All the lore is computed from the guardian's
 * current texture, where null stands for the default skin, each time the creator lambdas build the
 * items.
 */
package com.talnetec.inventory.impl;

import com.talnetec.TalneTec;
import com.talnetec.guardian.Guardian;
import com.talnetec.inventory.InventoryButton;
import com.talnetec.inventory.InventoryGUI;

import java.util.Arrays;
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

/**
 * GUI for managing custom skin textures
 */
public class SkinTextureGUI extends InventoryGUI {

    private final TalneTec plugin;
    private final Guardian guardian;

    public SkinTextureGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        return Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', "&8Skin Texture Manager"));
    }

    @Override
    public void decorate(Player player) {
        // Set custom texture
        addButton(11, new InventoryButton()
            .creator(p -> createItem("PLAYER_HEAD", "&a&lSet Custom Texture",
                    "&7Current: " + (guardian.getSkinTexture() == null ? "&cDefault" : "&aCustom"),
                    "",
                    "&7Enter texture value:",
                    "&e• Player username (e.g., Notch)",
                    "&e• Player UUID",
                    "&e• Base64 texture value",
                    "&e• Texture URL",
                    "",
                    "&aClick to set texture"))
            .consumer(event -> {
                // The menu is closed before the chat prompt starts, and nothing here reopens it
                // after the texture is entered.
                player.closeInventory();

                // Create conversation for skin texture input
                ConversationFactory factory = new ConversationFactory(plugin)
                    .withFirstPrompt(new StringPrompt() {
                        @Override
                        public String getPromptText(ConversationContext context) {
                            return ChatColor.translateAlternateColorCodes('&',
                                "&eEnter skin texture (username/UUID/base64/URL):");
                        }

                        @Override
                        public Prompt acceptInput(ConversationContext context, String input) {
                            // The typed text is stored exactly as entered, with no check here of
                            // which of the four listed forms it is.
                            guardian.setSkinTexture(input);
                            context.getForWhom().sendRawMessage(ChatColor.GREEN + "Skin texture set!");
                            return Prompt.END_OF_CONVERSATION;
                        }
                    })
                    .withLocalEcho(false)
                    .withTimeout(60)
                    .addConversationAbandonedListener(e -> {
                        // Local echo is off, so the typed text is not repeated back to the player,
                        // and the 60-second timeout abandons the conversation when no input
                        // arrives. Returning END_OF_CONVERSATION counts as a graceful exit, so
                        // this message appears only for a timeout or another abnormal end.
                        if (!e.gracefulExit()) {
                            e.getContext().getForWhom().sendRawMessage(ChatColor.RED + "Texture setup cancelled.");
                        }
                    });

                // begin() shows the prompt text, and from then on the player's chat lines are
                // taken as conversation input until the conversation ends.
                factory.buildConversation(player).begin();
            })
        );

        // Clear texture button
        addButton(13, new InventoryButton()
            .creator(p -> createItem("BARRIER", "&c&lReset to Default",
                    "&7Remove custom texture",
                    "&7Guardian will use default skin",
                    "",
                    "&cClick to reset"))
            .consumer(event -> {
                // Null is the default marker that both lore builders test for, showing "Default"
                // on the set button and "None" on the info book.
                guardian.setSkinTexture(null);
                player.sendMessage(ChatColor.GREEN + "Skin texture reset to default!");
                plugin.getGuiManager().openGUI(new SkinTextureGUI(plugin, guardian), player);
            })
        );

        // Info display
        addButton(15, new InventoryButton()
            .creator(p -> createItem("BOOK", "&e&lCurrent Texture",
                    "&7Value: &f" + (guardian.getSkinTexture() == null ? "None" : guardian.getSkinTexture()),
                    "",
                    "&7This texture will be applied",
                    "&7to the guardian's head"))
            .consumer(event -> {
                // Just display info
            })
        );

        // Back button
        addButton(22, new InventoryButton()
            .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
            .consumer(event -> {
                plugin.getGuiManager().openGUI(new AdvancedSettingsGUI(plugin, guardian), player);
            })
        );

        super.decorate(player);
    }

    /**
     * This uses the same material lookup as the other menus, with stone as the fallback. Lore is
     * always set, so the full texture value on the book and the back button's single line are both
     * applied.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
                .map(XMaterial::parseItem)
                .map(item -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                        meta.setLore(Arrays.stream(lore)
                                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                                .collect(Collectors.toList()));
                        item.setItemMeta(meta);
                    }
                    return item;
                })
                .orElse(new ItemStack(Material.STONE));
    }
}
