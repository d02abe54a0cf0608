// Stand-in for a server's player (Bukkit/Paper), not the real server: chat, permissions, inventories, conversations.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class PlayerImpl extends Entities.Living implements Player {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(() -> null);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private boolean op;
    private boolean online = true;
    private Inventory openInventory;
    private Conversation conversation;

    PlayerImpl(StandInServer server, String name, Location location) {
        super(server, EntityType.PLAYER, location, StandInWorld.playerId(name), 20);
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    void setOnline(boolean online) { this.online = online; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public Inventory getOpenInventory() { return openInventory; }
    public Conversation getConversation() { return conversation; }

    /** Every line this player was sent, colour codes kept. */
    public List<String> getReceived() { return received; }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.permissionDefault(node, op);
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            received.add(line);
            server.print("[" + name + "] " + ChatColor.stripColor(line));
        }
    }

    @Override public void sendRawMessage(String message) { sendMessage(message); }

    /**
     * The sound is only printed as an effect line, never played.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.effect("[" + name + "] hears " + sound);
    }

    /** Opening a view closes the one before it, as on a server. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        if (server.getPluginManager().callEvent(new InventoryOpenEvent(this, inventory)).isCancelled()) return;
        openInventory = inventory;
        inventory.getViewers().add(this);
        server.showInventory(this);
    }

    @Override
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing != null) {
            openInventory = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
            closing.getViewers().remove(this);
        }
    }

    @Override
    public boolean beginConversation(Conversation conversation) {
        if (this.conversation != null) return false;
        this.conversation = conversation;
        return true;
    }

    @Override
    public void abandonConversation(Conversation conversation) {
        if (this.conversation == conversation) this.conversation = null;
    }

    @Override public boolean isConversing() { return conversation != null; }

    /** A player is not removed at death: the event runs, then it stands again at full health. */
    @Override
    protected void die() {
        // Unlike a server, which fires a player death event and leaves the player dead until
        // respawn, here the plain death event fires and health is restored at once, with no
        // respawn event.
        server.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>(), 0));
        server.print("[" + world.getName() + "] " + name + " died and respawned");
        setHealth(getMaxHealth());
    }

    @Override
    public String toString() { return name; }
}
