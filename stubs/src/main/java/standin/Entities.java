// Stand-in for the server's entities (Bukkit/Paper), not the real server: movement, health, death, targets, arrows.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

import com.destroystokyo.paper.entity.Pathfinder;

public final class Entities {
    private Entities() {}

    /** What every entity has: a place in a world, a velocity and a name. */
    public static class Base implements Entity {
        protected final StandInServer server;
        private final int id;
        private final UUID uuid;
        private final EntityType type;
        protected StandInWorld world;
        protected Location location;
        private Vector velocity = new Vector(0, 0, 0);
        private boolean dead;
        private String customName;

        protected Base(StandInServer server, EntityType type, Location location, UUID uuid) {
            this.server = server;
            this.id = server.nextEntityId();
            this.uuid = uuid;
            this.type = type;
            this.world = (StandInWorld) location.getWorld();
            this.location = location.clone();
            world.addEntity(this);
        }

        @Override public int getEntityId() { return id; }
        @Override public UUID getUniqueId() { return uuid; }
        @Override public EntityType getType() { return type; }
        @Override public String getName() { return customName != null ? customName : type.name(); }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return world; }
        @Override public Vector getVelocity() { return velocity.clone(); }
        @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
        @Override public boolean isDead() { return dead; }
        @Override public String getCustomName() { return customName; }
        @Override public void setCustomName(String name) { this.customName = name; }
        /**
         * Setting name visibility, gravity or invulnerability does nothing in this stub, unlike
         * Bukkit, where each flag changes how the entity shows, falls or takes damage.
         */
        @Override public void setCustomNameVisible(boolean visible) {}
        @Override public void setGravity(boolean gravity) {}
        @Override public void setInvulnerable(boolean invulnerable) {}

        /**
         * Teleporting always succeeds and fires no event here, unlike a server, where a player's
         * teleport fires an event that can cancel it.
         */
        @Override
        public boolean teleport(Location target) {
            StandInWorld to = (StandInWorld) target.getWorld();
            if (to != world) {
                world.removeEntity(this);
                world = to;
                world.addEntity(this);
            }
            location = target.clone();
            return true;
        }

        @Override
        public List<Entity> getNearbyEntities(double x, double y, double z) {
            return world.getEntities().stream()
                .filter(e -> e != this)
                .filter(e -> Math.abs(e.getLocation().getX() - location.getX()) <= x
                    && Math.abs(e.getLocation().getY() - location.getY()) <= y
                    && Math.abs(e.getLocation().getZ() - location.getZ()) <= z)
                .collect(Collectors.toList());
        }

        @Override
        public void remove() {
            dead = true;
            world.removeEntity(this);
        }

        /** Moves by the velocity, which then slows down. */
        protected void tick() {
            if (velocity.length() > 0.01) {
                location.add(velocity.getX(), velocity.getY(), velocity.getZ());
                velocity.multiply(0.5);
            }
        }

        /** Steps at most the given distance toward a place. */
        protected void stepToward(Location target, double step) {
            double distance = location.distance(target);
            double part = distance <= step ? 1 : step / distance;
            location.add((target.getX() - location.getX()) * part, (target.getY() - location.getY()) * part,
                (target.getZ() - location.getZ()) * part);
        }

        @Override
        public String toString() {
            String name = customName == null ? "" : " \"" + org.bukkit.ChatColor.stripColor(customName) + "\"";
            return "#" + id + " " + type + name;
        }
    }

    /** Health, the max-health attribute, equipment; at zero health it dies and drops what the death event holds. */
    public static class Living extends Base implements LivingEntity {
        private final AttributeInstance maxHealth;
        private double health;
        private final EntityEquipment equipment = new EntityEquipment();

        protected Living(StandInServer server, EntityType type, Location location, UUID uuid, double health) {
            super(server, type, location, uuid);
            this.maxHealth = new AttributeInstance(Attribute.MAX_HEALTH, health);
            this.health = health;
        }

        @Override public double getHealth() { return health; }
        @Override public double getMaxHealth() { return maxHealth.getValue(); }
        @Override public void setMaxHealth(double health) { maxHealth.setBaseValue(health); }
        /**
         * Any attribute other than max health gives null in this stub, unlike Bukkit, where a
         * living entity also has others such as movement speed.
         */
        @Override public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }
        @Override public EntityEquipment getEquipment() { return equipment; }
        /**
         * The eye sits a fixed 1.6 blocks up for every kind of entity here, unlike Bukkit, where
         * eye height depends on the entity.
         */
        @Override public Location getEyeLocation() { return getLocation().add(0, 1.6, 0); }
        /**
         * These three setters do nothing in this stub, so despawning, item pickup and movement go
         * on unchanged.
         */
        @Override public void setRemoveWhenFarAway(boolean remove) {}
        @Override public void setCanPickupItems(boolean pickup) {}
        @Override public void setAI(boolean ai) {}

        @Override
        public void setHealth(double value) {
            if (value < 0 || value > getMaxHealth()) {
                throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
            }
            health = value;
            if (health == 0 && !isDead()) die();
        }

        void damage(double amount) {
            health = Math.max(0, health - amount);
            server.print(String.format("[%s] %s takes %.1f damage (%.1f/%.1f)", world.getName(), this, amount, health, getMaxHealth()));
            if (health == 0) die();
        }

        protected void die() {
            // The death event starts with an empty drop list and no experience, unlike a server,
            // where it holds the mob's loot, so only drops a listener adds reach the world.
            EntityDeathEvent event = server.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>(), 0));
            server.print("[" + world.getName() + "] " + this + " died");
            for (ItemStack drop : event.getDrops()) {
                if (drop != null) world.dropItem(getLocation(), drop);
            }
            remove();
        }
    }

    /** Walks where its pathfinder is sent, and walks to and hits the target it is given. */
    public static class CreatureImpl extends Living implements Creature {
        private LivingEntity target;
        private Location destination;
        private int attackCooldown;

        CreatureImpl(StandInServer server, EntityType type, Location location, double health) {
            super(server, type, location, UUID.randomUUID(), health);
        }

        @Override public void setTarget(LivingEntity target) { this.target = target; }
        @Override public LivingEntity getTarget() { return target; }

        @Override
        public Pathfinder getPathfinder() {
            // The place is accepted at once and true is always returned, unlike Paper, where
            // moveTo reports whether a path was found; the creature then walks straight toward it.
            return place -> {
                destination = place.clone();
                return true;
            };
        }

        @Override
        protected void tick() {
            super.tick();
            if (attackCooldown > 0) attackCooldown--;
            if (target != null && (target.isDead() || target.getWorld() != world)) target = null;
            if (target != null) {
                if (location.distance(target.getLocation()) > 2) {
                    stepToward(target.getLocation(), 0.3);
                } else if (attackCooldown == 0) {
                    attackCooldown = 20;
                    server.damage(this, target, getType() == EntityType.IRON_GOLEM ? 7 : 3, DamageCause.ENTITY_ATTACK);
                }
            } else if (destination != null) {
                stepToward(destination, 0.25);
                if (location.distance(destination) < 0.1) destination = null;
            }
        }
    }

    public static class MonsterImpl extends CreatureImpl implements Monster {
        MonsterImpl(StandInServer server, EntityType type, Location location, double health) {
            super(server, type, location, health);
        }
    }

    public static class ArmorStandImpl extends Living implements ArmorStand {
        ArmorStandImpl(StandInServer server, Location location) {
            super(server, EntityType.ARMOR_STAND, location, UUID.randomUUID(), 20);
        }

        /**
         * Visibility and marker flags are ignored in this stub.
         */
        @Override public void setVisible(boolean visible) {}
        @Override public void setMarker(boolean marker) {}
    }

    public static class ItemImpl extends Base implements Item {
        private ItemStack stack;

        ItemImpl(StandInServer server, Location location, ItemStack stack) {
            super(server, EntityType.ITEM, location, UUID.randomUUID());
            this.stack = stack.clone();
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }

        @Override
        public String toString() { return super.toString() + " (" + stack + ")"; }
    }

    /** Flies by its velocity and hurts the first living entity it reaches, other than its shooter. */
    public static class ArrowImpl extends Base implements Arrow {
        private ProjectileSource shooter;
        private double damage = 2.0;
        private int age;

        ArrowImpl(StandInServer server, Location location, Vector velocity) {
            super(server, EntityType.ARROW, location, UUID.randomUUID());
            setVelocity(velocity);
        }

        @Override public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public double getDamage() { return damage; }
        @Override public void setDamage(double damage) { this.damage = damage; }

        @Override
        protected void tick() {
            Vector velocity = getVelocity();
            double speed = velocity.length();
            for (int step = 1; step <= 4 && !isDead(); step++) {
                location.add(velocity.getX() / 4, velocity.getY() / 4, velocity.getZ() / 4);
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof Living living && !(entity instanceof ArmorStand) && entity != shooter
                        && living.getEyeLocation().add(0, -0.8, 0).distance(location) <= 1.2) {
                        remove();
                        server.damage(this, living, Math.ceil(speed * damage), DamageCause.PROJECTILE);
                        return;
                    }
                }
            }
            if (++age > 60) remove();
        }
    }
}
