// Stand-in for the Minecraft server (Bukkit/Paper), not the real server: loads one plug-in jar and lets
// players act through console lines read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements org.bukkit.Server {
    static final String VERBS = "join NAME [op] | quit NAME | perm NAME NODE true|false | tp NAME|#ID X Y Z [WORLD] | "
        + "chat NAME TEXT | console TEXT | click NAME SLOT [left|right|shift-left|shift-right] | close NAME | "
        + "give NAME MATERIAL [N] | hold NAME SLOT | place NAME X Y Z | break NAME X Y Z | use NAME X Y Z | "
        + "rightclick NAME #ID | spawn TYPE X Y Z [WORLD] | drop MATERIAL N X Y Z [WORLD] | "
        + "damage NAME|#ID|- NAME|#ID AMOUNT [CAUSE] | craft NAME KEY | tick [N] | sleep SECONDS | entities | "
        + "inv NAME | recipes | effects on|off | stop";

    private final PrintStream out;
    private final File directory;
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new Console();
    private int nextEntityId = 1;
    private boolean showEffects = true;
    private boolean stopped;

    public StandInServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        worlds.put("world", new StandInWorld(this, "world"));
        worlds.put("world_nether", new StandInWorld(this, "world_nether"));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar standin-server.jar PLUGIN.jar [SERVER_FOLDER] < actions.txt");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "run"), System.out);
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.execute(line);
        }
        server.stop();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsole() { return console; }
    public List<String> getOutput() { return output; }
    public StandInWorld getWorld(String name) { return worlds.get(name); }
    public List<Recipe> getRecipes() { return recipes; }
    int nextEntityId() { return nextEntityId++; }

    void print(String line) {
        output.add(line);
        out.println(line);
    }

    void effect(String line) {
        if (showEffects) print(line);
    }

    // ---- what the API asks of the server ----

    public Collection<PlayerImpl> getOnlinePlayers() { return players.values().stream().filter(PlayerImpl::isOnline).toList(); }

    public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    /** An exact name first, else the shortest online name that starts with the text, as a server matches. */
    public PlayerImpl getPlayer(String name) {
        String lower = name.toLowerCase();
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
            .orElse(getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase().startsWith(lower))
                .min((a, b) -> a.getName().length() - b.getName().length()).orElse(null));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        PlayerImpl known = players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
        return known != null ? known : new OfflinePlayer() {
            @Override public String getName() { return null; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return false; }
        };
    }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    boolean permissionDefault(String node, boolean op) {
        String value = String.valueOf(permissionDefaults.getOrDefault(node, "op")).toLowerCase();
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /**
     * Besides plug-in commands only say is known here; any other built-in server command, help
     * included, gets the unknown-command reply.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (label.equals("say")) {
            print("[Server] " + String.join(" ", args));
            return true;
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, label, args);
        return true;
    }

    // ---- loading and stopping ----

    /** Reads plugin.yml from the jar, creates its main class in its own class loader and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar) throws Exception {
        Map<String, Object> description;
        try (JarFile file = new JarFile(jar)) {
            description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
        }
        String name = String.valueOf(description.get("name"));
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
            .getDeclaredConstructor().newInstance();
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                String level = record.getLevel().intValue() > Level.INFO.intValue() ? record.getLevel() + ": " : "";
                print("[" + name + "] " + level + record.getMessage());
            }
        };
        plugin.init(name, jar, new File(directory, "plugins/" + name), logger);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, info) -> {
            Map<String, Object> details = info == null ? Map.of() : info;
            PluginCommand command = new PluginCommand(label, (String) details.get("usage"), (String) details.get("permission"), plugin);
            commands.put(label.toLowerCase(), command);
            ((List<String>) details.getOrDefault("aliases", List.of())).forEach(a -> commands.put(a.toLowerCase(), command));
        });
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((node, info) -> permissionDefaults.put(node, info == null ? "op" : info.getOrDefault("default", "op")));
        plugins.add(plugin);
        print("Enabling " + name + " v" + description.get("version"));
        // Only onEnable is called here, never onLoad, unlike Bukkit, which calls onLoad first;
        // depend and softdepend entries are not read either.
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError e) {
            // A plug-in whose onEnable throws stays in the list and still gets onDisable at stop,
            // unlike Paper, which disables it right after the error.
            print("Error occurred while enabling " + name + ": " + e);
            e.printStackTrace(out);
        }
        return plugin;
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        for (JavaPlugin plugin : plugins) {
            print("Disabling " + plugin.getName());
            plugin.onDisable();
            scheduler.cancelTasks(plugin);
            pluginManager.disablePlugin(plugin);
        }
        print("Server stopped");
    }

    // ---- what happens in the world ----

    public void tick() {
        scheduler.tick();
        worlds.values().forEach(StandInWorld::tick);
    }

    /** Fires the damage event and, unless it is cancelled, takes the event's damage from the victim. */
    public void damage(Entity attacker, LivingEntity victim, double amount, DamageCause cause) {
        // The event's damage is taken as it is: no armour, resistance or hurt cooldown reduces it
        // here, unlike on a server.
        EntityDamageEvent event = attacker == null ? new EntityDamageEvent(victim, cause, amount)
            : new EntityDamageByEntityEvent(attacker, victim, cause, amount);
        if (pluginManager.callEvent(event).isCancelled()) {
            print("[" + victim.getWorld().getName() + "] damage to " + victim + " cancelled");
        } else {
            ((Entities.Living) victim).damage(event.getDamage());
        }
    }

    void showInventory(PlayerImpl player) {
        Inventory inventory = player.getOpenInventory() != null ? player.getOpenInventory() : player.getInventory();
        print("[" + player.getName() + "] sees \"" + ChatColor.stripColor(inventory.getTitle()) + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : ""));
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) line.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            if (meta.hasLore()) meta.getLore().forEach(l -> line.append(" | ").append(ChatColor.stripColor(l)));
            print(line.toString());
        }
    }

    /** Uses the item in hand on a block face: the interact event, then a spawn egg's mob, as on a server. */
    private void useItemOn(PlayerImpl player, Block block, BlockFace face) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block, face)).isCancelled()) return;
        if (item != null && item.getType().name().endsWith("_SPAWN_EGG")) {
            EntityType type = EntityType.valueOf(item.getType().name().replace("_SPAWN_EGG", ""));
            block.getWorld().spawnEntity(block.getRelative(face).getLocation().add(0.5, 0, 0.5), type);
            item.setAmount(item.getAmount() - 1);
        }
    }

    private void click(PlayerImpl player, int rawSlot, ClickType type) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        if (pluginManager.callEvent(new InventoryClickEvent(player, top, rawSlot, type)).isCancelled() || player.getOpenInventory() != top) return;
        // Not cancelled: the item moves between the view's two inventories.
        Inventory from = rawSlot < top.getSize() ? top : player.getInventory();
        Inventory to = from == top ? player.getInventory() : top;
        int slot = from == top ? rawSlot : rawSlot - top.getSize();
        // Every click type moves the whole stack the same way here, unlike a server, where right
        // and shift clicks split or route stacks differently.
        ItemStack item = from.getItem(slot);
        ItemStack held = player.getInventory().getItemInMainHand();
        if (item != null) {
            from.setItem(slot, to.addItem(item).get(0));
        } else if (from == top && held != null) {
            top.setItem(slot, held);
            player.getInventory().setItem(player.getInventory().getHeldItemSlot(), null);
        }
        showInventory(player);
    }

    private void craft(PlayerImpl player, String key) {
        ShapedRecipe recipe = recipes.stream().filter(r -> r instanceof ShapedRecipe s
                && (s.getKey().getKey().equals(key) || s.getKey().toString().equals(key)))
            .map(r -> (ShapedRecipe) r).findFirst().orElse(null);
        if (recipe == null) {
            print("No recipe " + key);
            return;
        }
        Map<Material, Integer> needed = new HashMap<>();
        for (String row : recipe.getShape()) {
            for (char c : row.toCharArray()) {
                Material material = recipe.getIngredientMap().get(c);
                if (material != null) needed.merge(material, 1, Integer::sum);
            }
        }
        Inventory inventory = player.getInventory();
        for (Map.Entry<Material, Integer> need : needed.entrySet()) {
            int have = Arrays.stream(inventory.getContents()).filter(i -> i != null && i.getType() == need.getKey()).mapToInt(ItemStack::getAmount).sum();
            if (have < need.getValue()) {
                print(player.getName() + " lacks " + (need.getValue() - have) + " " + need.getKey() + " for " + key);
                return;
            }
        }
        needed.forEach((material, count) -> {
            for (int slot = 0; slot < inventory.getSize() && count > 0; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null && item.getType() == material) {
                    int taken = Math.min(count, item.getAmount());
                    item.setAmount(item.getAmount() - taken);
                    count -= taken;
                }
            }
        });
        // No crafting events fire here, unlike a server, where CraftItemEvent lets plug-ins cancel
        // or change the result.
        inventory.addItem(recipe.getResult());
        print(player.getName() + " crafted " + recipe.getResult());
    }

    // ---- the console ----

    private PlayerImpl player(String name) {
        PlayerImpl player = players.get(name.toLowerCase());
        if (player == null || !player.isOnline()) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private Entity entity(String ref) {
        if (!ref.startsWith("#")) return player(ref);
        int id = Integer.parseInt(ref.substring(1));
        return worlds.values().stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getEntityId() == id)
            .findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + ref));
    }

    private Location location(String[] a, int from) {
        StandInWorld world = a.length > from + 3 ? worlds.get(a[from + 3]) : worlds.get("world");
        if (world == null) throw new IllegalArgumentException("no world " + a[from + 3]);
        return new Location(world, Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    /** Runs one console line; a bad line prints what is wrong and the server goes on. */
    public void execute(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        print("> " + line);
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                // No join event fires here, unlike a server, where PlayerJoinEvent reaches
                // plug-ins when a player joins.
                case "join" -> {
                    PlayerImpl player = players.get(a[1].toLowerCase());
                    if (player == null) {
                        player = new PlayerImpl(this, a[1], new Location(worlds.get("world"), 0.5, 64, 0.5));
                        players.put(a[1].toLowerCase(), player);
                    } else {
                        player.setOnline(true);
                        ((StandInWorld) player.getWorld()).addEntity(player);
                    }
                    player.setOp(a.length > 2 && a[2].equals("op"));
                    print(player.getName() + " joined the game");
                }
                // No quit event fires here, unlike a server, where PlayerQuitEvent reaches
                // plug-ins when a player leaves.
                case "quit" -> {
                    PlayerImpl player = player(a[1]);
                    player.closeInventory();
                    if (player.getConversation() != null) player.getConversation().abandon();
                    player.setOnline(false);
                    ((StandInWorld) player.getWorld()).removeEntity(player);
                    print(player.getName() + " left the game");
                }
                case "perm" -> player(a[1]).setPermission(a[2], Boolean.parseBoolean(a[3]));
                case "tp" -> entity(a[1]).teleport(location(a, 2));
                // No chat or command-preprocess event fires here; the text goes straight to a
                // command, a conversation or the output.
                case "chat" -> {
                    PlayerImpl player = player(a[1]);
                    String text = line.split("\\s+", 3)[2];
                    Conversation conversation = player.getConversation();
                    if (text.startsWith("/")) dispatchCommand(player, text);
                    else if (conversation != null) conversation.acceptInput(text);
                    else print("<" + player.getName() + "> " + text);
                }
                case "console" -> dispatchCommand(console, line.split("\\s+", 2)[1]);
                case "click" -> click(player(a[1]), Integer.parseInt(a[2]),
                    a.length > 3 ? ClickType.valueOf(a[3].toUpperCase().replace('-', '_')) : ClickType.LEFT);
                case "close" -> player(a[1]).closeInventory();
                case "give" -> {
                    ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                    player(a[1]).getInventory().addItem(item);
                }
                case "hold" -> player(a[1]).getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                case "place" -> {
                    PlayerImpl player = player(a[1]);
                    Block block = location(a, 2).getBlock();
                    ItemStack item = player.getInventory().getItemInMainHand();
                    if (item != null && item.getType().isBlock()) {
                        if (!pluginManager.callEvent(new BlockPlaceEvent(block, item, player)).isCancelled()) {
                            block.setType(item.getType());
                            item.setAmount(item.getAmount() - 1);
                        }
                    } else if (item != null && item.getType().name().endsWith("_SPAWN_EGG")) {
                        useItemOn(player, block.getRelative(BlockFace.DOWN), BlockFace.UP);
                    } else {
                        print(a[1] + " holds nothing to place");
                    }
                }
                case "break" -> {
                    Block block = location(a, 2).getBlock();
                    // A broken block leaves no item drop here, unlike survival play on a server.
                    if (!pluginManager.callEvent(new BlockBreakEvent(block, player(a[1]))).isCancelled()) block.setType(Material.AIR);
                }
                case "use" -> useItemOn(player(a[1]), location(a, 2).getBlock(), BlockFace.UP);
                case "rightclick" -> pluginManager.callEvent(new PlayerInteractAtEntityEvent(player(a[1]), entity(a[2])));
                case "spawn" -> ((StandInWorld) location(a, 2).getWorld()).spawnEntity(location(a, 2), EntityType.valueOf(a[1].toUpperCase()));
                case "drop" -> ((StandInWorld) location(a, 3).getWorld()).dropItem(location(a, 3),
                    new ItemStack(Material.valueOf(a[1].toUpperCase()), Integer.parseInt(a[2])));
                case "damage" -> damage(a[1].equals("-") ? null : entity(a[1]), (LivingEntity) entity(a[2]), Double.parseDouble(a[3]),
                    a.length > 4 ? DamageCause.valueOf(a[4].toUpperCase()) : a[1].equals("-") ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK);
                case "craft" -> craft(player(a[1]), a[2]);
                case "tick" -> {
                    int ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < ticks; i++) tick();
                }
                case "sleep" -> Thread.sleep((long) (Double.parseDouble(a[1]) * 1000));
                case "entities" -> worlds.values().forEach(w -> w.getEntities().forEach(e -> {
                    String health = e instanceof LivingEntity l ? String.format(" health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
                    String target = e instanceof Entities.CreatureImpl c && c.getTarget() != null ? " target " + c.getTarget() : "";
                    String hand = e instanceof LivingEntity l && l.getEquipment().getItemInMainHand() != null
                        ? " holds " + l.getEquipment().getItemInMainHand().getType() : "";
                    print("  " + e + " at " + e.getLocation() + health + target + hand);
                }));
                case "inv" -> showInventory(player(a[1]));
                case "recipes" -> recipes.forEach(r -> {
                    ShapedRecipe s = (ShapedRecipe) r;
                    print("  " + s.getKey() + " " + String.join("/", s.getShape()) + " " + s.getIngredientMap() + " -> " + s.getResult());
                });
                case "effects" -> showEffects = a[1].equals("on");
                case "stop" -> stop();
                default -> print("Unknown action '" + a[0] + "'. Actions: " + VERBS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            print("Bad action '" + line + "': " + e.getMessage());
        }
    }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[Console] " + ChatColor.stripColor(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void sendRawMessage(String message) { sendMessage(message); }
        /**
         * The console never holds a conversation here, unlike Bukkit, whose console can begin one.
         */
        @Override public boolean beginConversation(Conversation conversation) { return false; }
        @Override public void abandonConversation(Conversation conversation) {}
        @Override public boolean isConversing() { return false; }
    }
}
