// Stand-in for a server world (Bukkit/Paper), not the real server: blocks, entities and effects.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Holds one world's entities and block types in memory and reports spawns, drops and effects as
 * printed messages.
 */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Material> blocks = new HashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        entities.forEach(e -> { if (e instanceof Player p) players.add(p); });
        return players;
    }

    void addEntity(Entity entity) { entities.add(entity); }
    void removeEntity(Entity entity) { entities.remove(entity); }

    @Override public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }
    public void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case IRON_GOLEM -> new Entities.CreatureImpl(server, type, location, 100);
            case COW -> new Entities.CreatureImpl(server, type, location, 10);
            case ARMOR_STAND -> new Entities.ArmorStandImpl(server, location);
            case PLAYER, ITEM, ARROW -> throw new IllegalArgumentException("Cannot spawn " + type);
            default -> new Entities.MonsterImpl(server, type, location, 20);
        };
        if (type != EntityType.ARMOR_STAND) server.print("[" + name + "] spawned " + entity + " at " + location);
        return entity;
    }

    @Override
    public Entities.ItemImpl dropItem(Location location, ItemStack stack) {
        Entities.ItemImpl item = new Entities.ItemImpl(server, location, stack);
        server.print("[" + name + "] dropped " + item + " at " + location);
        return item;
    }

    @Override
    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        // The spread argument is ignored, so the arrow flies exactly along the scaled direction,
        // while Bukkit adds random deviation by spread.
        return new Entities.ArrowImpl(server, location, direction.clone().normalize().multiply(speed));
    }

    @Override
    public void strikeLightningEffect(Location location) { server.effect("[" + name + "] lightning effect at " + location); }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) { spawnParticle(particle, location, count, 0, 0, 0, 0); }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        // Offsets and extra are ignored and only a message is printed, while Bukkit scatters the
        // particles by those offsets.
        server.effect("[" + name + "] particle " + particle + " x" + count + " at " + location);
    }

    void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isDead()) ((Entities.Base) entity).tick();
        }
    }

    static UUID playerId(String playerName) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
