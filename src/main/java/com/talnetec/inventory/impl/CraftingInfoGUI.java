/*
 * Shows a read-only 54-slot chest menu that lays out two crafting recipes as item icons, one item
 * per slot, with a result icon and a summary book for each. decorate registers every slot through
 * addButton and builds each icon with createItem, which looks up a material name through XMaterial
 * and applies the colour-coded name and lore. Only the back button in slot 49 does anything when
 * clicked. It opens a new GuardianMainGUI through the plugin's GUI manager and hands it the same
 * plugin and guardian.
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

public class CraftingInfoGUI extends InventoryGUI {

    private final TalneTec plugin;
    /**
     * This guardian is not read by this menu; it is only passed on to GuardianMainGUI when the
     * back button is clicked.
     */
    private final Guardian guardian;

    public CraftingInfoGUI(TalneTec plugin, Guardian guardian) {
        this.plugin = plugin;
        this.guardian = guardian;
    }

    @Override
    protected Inventory createInventory() {
        // A null holder with 54 slots gives six rows of nine, so a slot index is row * 9 + column,
        // both counted from zero. The '&' colour codes in the title are translated before the
        // inventory is created.
        return Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', "&8Guardian Crafting Recipes"));
    }

    @Override
    public void decorate(Player player) {
        // Basic Recipe in Crafting Table (3x3)
        // Row 1: Iron, Emerald, Iron
        addButton(10, new InventoryButton()
                .creator(p -> createItem("IRON_BLOCK", "&eIron Block"))
                .consumer(e -> {}));

        // Slots 10, 11 and 12 are row 1, columns 1 to 3. The empty consumers mean clicking these
        // slots runs no action of this menu's own.
        addButton(11, new InventoryButton()
                .creator(p -> createItem("EMERALD", "&aEmerald"))
                .consumer(e -> {}));

        addButton(12, new InventoryButton()
                .creator(p -> createItem("IRON_BLOCK", "&eIron Block"))
                .consumer(e -> {}));

        // Row 2: Emerald, Diamond, Emerald
        addButton(19, new InventoryButton()
                .creator(p -> createItem("EMERALD", "&aEmerald"))
                .consumer(e -> {}));

        addButton(20, new InventoryButton()
                .creator(p -> createItem("DIAMOND", "&bDiamond"))
                .consumer(e -> {}));

        addButton(21, new InventoryButton()
                .creator(p -> createItem("EMERALD", "&aEmerald"))
                .consumer(e -> {}));

        // Row 3: Iron, Emerald, Iron
        addButton(28, new InventoryButton()
                .creator(p -> createItem("IRON_BLOCK", "&eIron Block"))
                .consumer(e -> {}));

        addButton(29, new InventoryButton()
                .creator(p -> createItem("EMERALD", "&aEmerald"))
                .consumer(e -> {}));

        addButton(30, new InventoryButton()
                .creator(p -> createItem("IRON_BLOCK", "&eIron Block"))
                .consumer(e -> {}));

        // Result
        addButton(24, new InventoryButton()
                .creator(p -> createItem("IRON_GOLEM_SPAWN_EGG", "&6&lGuardian Spawn Egg", 
                    "&7Základný recept", "&aVýsledok: 1x vajíčko"))
                .consumer(e -> {}));

        // Enhanced Recipe
        // Left side
        addButton(37, new InventoryButton()
                .creator(p -> createItem("DIAMOND_BLOCK", "&bDiamond Block"))
                .consumer(e -> {}));

        // Slots 37 to 39 and 46 to 48 are rows 4 and 5, columns 1 to 3. Slots 4 to 6 are row 0,
        // columns 4 to 6.
        addButton(38, new InventoryButton()
                .creator(p -> createItem("NETHERITE_INGOT", "&cNetherite Ingot"))
                .consumer(e -> {}));

        addButton(39, new InventoryButton()
                .creator(p -> createItem("DIAMOND_BLOCK", "&bDiamond Block"))
                .consumer(e -> {}));

        addButton(46, new InventoryButton()
                .creator(p -> createItem("NETHERITE_INGOT", "&cNetherite Ingot"))
                .consumer(e -> {}));

        addButton(47, new InventoryButton()
                .creator(p -> createItem("EMERALD_BLOCK", "&aEmerald Block"))
                .consumer(e -> {}));

        addButton(48, new InventoryButton()
                .creator(p -> createItem("NETHERITE_INGOT", "&cNetherite Ingot"))
                .consumer(e -> {}));

        // Right side
        addButton(4, new InventoryButton()
                .creator(p -> createItem("DIAMOND_BLOCK", "&bDiamond Block"))
                .consumer(e -> {}));

        addButton(5, new InventoryButton()
                .creator(p -> createItem("NETHERITE_INGOT", "&cNetherite Ingot"))
                .consumer(e -> {}));

        addButton(6, new InventoryButton()
                .creator(p -> createItem("DIAMOND_BLOCK", "&bDiamond Block"))
                .consumer(e -> {}));

        // Slot 42 (row 4, column 6) holds the result icon for the second recipe, and slot 24 (row
        // 2, column 6) holds the result for the first.
        addButton(42, new InventoryButton()
                .creator(p -> createItem("IRON_GOLEM_SPAWN_EGG", "&6&lGuardian Spawn Egg", 
                    "&7Pokročilý recept", "&aVýsledok: 2x vajíčko"))
                .consumer(e -> {}));

        // Labels
        addButton(13, new InventoryButton()
                .creator(p -> createItem("BOOK", "&e&lZákladný Recept", 
                    "&7Crafting table 3x3:", 
                    "",
                    "&eI E I",
                    "&eE D E",
                    "&eI E I",
                    "",
                    "&7I = Iron Block",
                    "&7E = Emerald",
                    "&7D = Diamond",
                    "",
                    "&aVýsledok: &f1x Guardian Egg"))
                .consumer(e -> {}));

        // Each book's lore repeats its recipe as a three-line letter grid with a key below it. The
        // empty strings become blank lore lines that separate these parts.
        addButton(31, new InventoryButton()
                .creator(p -> createItem("ENCHANTED_BOOK", "&d&lPokročilý Recept", 
                    "&7Crafting table 3x3:", 
                    "",
                    "&eD N D",
                    "&eN E N",
                    "&eD N D",
                    "",
                    "&7D = Diamond Block",
                    "&7N = Netherite Ingot",
                    "&7E = Emerald Block",
                    "",
                    "&aVýsledok: &f2x Guardian Egg"))
                .consumer(e -> {}));

        // Back button
        addButton(49, new InventoryButton()
                .creator(p -> createItem("ARROW", "&cNaspäť", "&7Klikni pre návrat"))
                .consumer(e -> plugin.getGuiManager().openGUI(new GuardianMainGUI(plugin, guardian), player)));

        // This runs after every addButton call, so whatever the base class does with registered
        // buttons covers every slot set above.
        super.decorate(player);
    }

    /**
     * XMaterial first matches the name for the running server version, and parseItem turns the
     * match into an ItemStack. The display name and each lore line then have their '&' codes
     * translated. If the name matches nothing, or parseItem yields null (Optional.map then gives
     * an empty result), a plain STONE stack with no custom name or lore is returned instead.
     */
    private ItemStack createItem(String materialName, String name, String... lore) {
        return XMaterial.matchXMaterial(materialName)
            .map(XMaterial::parseItem)
            .map(item -> {
                ItemMeta meta = item.getItemMeta();
                // If there is no meta, the stack is returned as parseItem built it, without a name
                // or lore.
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    // When no lore arguments are given, setLore is skipped and the item's lore
                    // stays as parseItem produced it.
                    if (lore.length > 0) {
                        meta.setLore(Arrays.asList(lore).stream()
                                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                                .collect(Collectors.toList()));
                    }
                    item.setItemMeta(meta);
                }
                return item;
            })
            .orElse(new ItemStack(Material.STONE));
    }
}
