/*
 * Holds one property guardian's settings and drives its mob: who it may attack, what it wears, how
 * it heals, levels, runs console commands and respawns. Gear selection reads the 27-slot
 * inventory, scores weapons, armour and bows by material name plus enchantments, and writes clones
 * of the winners into the entity's equipment. Levelling flows from addExperience into checkLevelUp
 * and then onLevelUp, which raises health and damage, reapplies health and fires ON_LEVEL_UP
 * commands. Fields such as entity and lastCombatTime are only assigned through the Lombok setters,
 * so the entity-touching methods return early while entity is null or dead.
 */
package com.talnetec.guardian;

import com.talnetec.effects.GuardianEffects;
import com.talnetec.hologram.GuardianHologram;
import com.talnetec.stats.GuardianStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XAttribute;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XEnchantment;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;

/**
 * Lombok generates a getter and setter for every field, including the collections, the inventory
 * and the entity.
 */
@Getter
@Setter
public class Guardian {
    private UUID guardianId;
    private UUID ownerId;
    private String ownerName;
    private Location spawnLocation;
    private int protectionRadius;
    private double patrolSpeed;
    /**
     * The add methods keep these two sets disjoint. The owner is treated as whitelisted without
     * being stored here.
     */
    private Set<UUID> whitelist;
    private Set<UUID> blacklist;
    /**
     * This is null until a setter assigns it. Every method that works on the mob checks for null
     * first.
     */
    private LivingEntity entity;
    private boolean weaponOnCombatOnly;
    private boolean attackHostileMobs;
    private String customName;
    /**
     * An empty set means every block type counts as protected (see isBlockProtected).
     */
    private Set<String> protectedBlocks;
    private double damageMultiplier;
    private double maxHealth;
    private PatrolMode patrolMode;
    private boolean hasArmor;
    private String skinTexture;
    private boolean teleportToSpawn;

    private Inventory guardianInventory;
    private int level;
    private int experience;
    private boolean autoEquipFromInventory;
    private boolean useRangedWeapons;
    private int rangedAttackRange;
    private double arrowDamageMultiplier;

    private boolean autoCollectDrops;
    private boolean regenerateHealth;
    private double healthRegenRate;
    private boolean immuneToFire;
    private boolean immuneToExplosions;
    private boolean canSwim;

    private int combatCooldown;
    /**
     * Holds epoch milliseconds. Regeneration pauses for 5000 ms after this time, and the default
     * of 0 never blocks it.
     */
    private long lastCombatTime;
    private boolean stealthMode;
    /**
     * Holds a cached count that countArrowsInInventory refreshes and consumeArrow decrements.
     */
    private int arrowsInInventory;

    private GuardianHologram hologram;

    private GuardianStats stats;

    private boolean showHologram;
    private boolean showParticles;
    private boolean playSounds;
    private AggressionLevel aggressionLevel;

    private boolean alertOnDamage;
    private boolean alertOnKill;
    private boolean alertOnInventoryFull;
    private boolean alertOnDeath;

    private Map<EventType, List<String>> customCommands;

    private boolean autoRespawn;
    private int respawnCooldown;
    /**
     * Holds epoch milliseconds written by markDeath and compared with respawnCooldown, which is in
     * seconds, in canRespawn.
     */
    private long lastDeathTime;

    private Set<GuardianAbility> abilities;
    private boolean autoSortInventory;

    public enum PatrolMode {
        RANDOM,
        CIRCLE,
        STATIONARY,
        FOLLOW_OWNER,
        PERIMETER
    }

    /**
     * From PASSIVE to VERY_AGGRESSIVE, damageBonus rises from 0.5 to 2.5 while attackDelay falls
     * from 15 to 0.
     */
    public enum AggressionLevel {
        PASSIVE(0.5, 15),
        DEFENSIVE(1.0, 10),
        NORMAL(1.5, 5),
        AGGRESSIVE(2.0, 3),
        VERY_AGGRESSIVE(2.5, 0);

        private final double damageBonus;
        private final int attackDelay;

        AggressionLevel(double damageBonus, int attackDelay) {
            this.damageBonus = damageBonus;
            this.attackDelay = attackDelay;
        }

        public double getDamageBonus() { return damageBonus; }
        public int getAttackDelay() { return attackDelay; }
    }

    public enum EventType {
        ON_SPAWN,
        ON_KILL,
        ON_DEATH,
        ON_DAMAGE_TAKEN,
        ON_LEVEL_UP,
        ON_RESPAWN
    }

    public enum GuardianAbility {
        LIGHTNING_STRIKE,
        AREA_HEAL,
        SPEED_BOOST,
        KNOCKBACK_RESISTANCE,
        FIRE_RESISTANCE,
        REGENERATION,
        STRENGTH,
        INVISIBILITY
    }

    /**
     * spawnLocation must be non-null and is cloned, so later changes to the caller's Location do
     * not move the zone. The hologram receives this before showHologram, aggressionLevel and the
     * later fields are set, so at that point they still hold Java defaults.
     */
    public Guardian(UUID ownerId, String ownerName, Location spawnLocation) {
        this.guardianId = UUID.randomUUID();
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.spawnLocation = spawnLocation.clone();
        this.protectionRadius = 16;
        this.patrolSpeed = 1.0;
        this.whitelist = new HashSet<>();
        this.blacklist = new HashSet<>();
        this.weaponOnCombatOnly = true;
        this.attackHostileMobs = true;
        this.customName = ChatColor.translateAlternateColorCodes('&', "&6&lProperty Guardian");
        this.protectedBlocks = new HashSet<>();
        this.damageMultiplier = 1.5;
        this.maxHealth = 100.0;
        this.patrolMode = PatrolMode.RANDOM;
        this.hasArmor = false;
        this.skinTexture = null;
        this.teleportToSpawn = true;

        // Creates a 27-slot inventory with no holder. The scans below rely on getSize() and
        // getContents() of this inventory.
        this.guardianInventory = Bukkit.createInventory(null, 27,
            ChatColor.translateAlternateColorCodes('&', "&8Guardian Inventory"));
        this.level = 1;
        this.experience = 0;
        this.autoEquipFromInventory = true;
        this.useRangedWeapons = true;
        this.rangedAttackRange = 20;
        this.arrowDamageMultiplier = 1.0;

        this.autoCollectDrops = true;
        this.regenerateHealth = true;
        this.healthRegenRate = 0.5;
        this.immuneToFire = false;
        this.immuneToExplosions = false;
        this.canSwim = true;

        this.combatCooldown = 0;
        this.lastCombatTime = 0;
        this.stealthMode = false;
        this.arrowsInInventory = 0;

        this.hologram = new GuardianHologram(this);
        this.stats = new GuardianStats();

        this.showHologram = true;
        this.showParticles = true;
        this.playSounds = true;
        this.aggressionLevel = AggressionLevel.NORMAL;

        this.alertOnDamage = true;
        this.alertOnKill = true;
        this.alertOnInventoryFull = true;
        this.alertOnDeath = true;

        this.customCommands = new HashMap<>();

        this.autoRespawn = false;
        this.respawnCooldown = 60;
        this.lastDeathTime = 0;

        this.abilities = new HashSet<>();
        this.autoSortInventory = false;
    }

    /**
     * Removing the UUID from the blacklist keeps the two sets disjoint, so a UUID added here is
     * never also blacklisted.
     */
    public void addToWhitelist(UUID uuid) {
        whitelist.add(uuid);
        blacklist.remove(uuid);
    }

    public void removeFromWhitelist(UUID uuid) {
        whitelist.remove(uuid);
    }

    /**
     * Removing the UUID from the whitelist keeps the sets disjoint, so a later blacklist entry
     * overrides an earlier whitelist entry.
     */
    public void addToBlacklist(UUID uuid) {
        blacklist.add(uuid);
        whitelist.remove(uuid);
    }

    public void removeFromBlacklist(UUID uuid) {
        blacklist.remove(uuid);
    }

    /**
     * The owner always passes, even after removeFromWhitelist. ownerId must be non-null, or equals
     * throws.
     */
    public boolean isWhitelisted(UUID uuid) {
        return ownerId.equals(uuid) || whitelist.contains(uuid);
    }

    public boolean isBlacklisted(UUID uuid) {
        return blacklist.contains(uuid);
    }

    /**
     * Scans the slots in order with a strict greater-than, so ties keep the first slot, and an
     * item scoring 0 is never chosen. The inventory's own stack is returned, and the equip methods
     * clone it before wearing it.
     */
    public ItemStack getBestWeaponFromInventory() {
        ItemStack bestWeapon = null;
        double bestDamage = 0;

        for (ItemStack item : guardianInventory.getContents()) {
            if (item == null) continue;

            double damage = getWeaponDamage(item);
            if (damage > bestDamage) {
                bestDamage = damage;
                bestWeapon = item;
            }
        }

        return bestWeapon;
    }

    /**
     * Returns the first BOW or CROSSBOW in slot order without comparing enchantments, or null if
     * there is none.
     */
    public ItemStack getBestBowFromInventory() {
        for (ItemStack item : guardianInventory.getContents()) {
            if (item == null) continue;
            String itemType = item.getType().name();
            if (itemType.equals("BOW") || itemType.equals("CROSSBOW")) {
                return item;
            }
        }
        return null;
    }

    /**
     * slot must be HELMET, CHESTPLATE, LEGGINGS or BOOTS in upper case; any other value yields
     * null. As with weapons, ties keep the earliest slot and a score of 0 is skipped.
     */
    public ItemStack getBestArmorPiece(String slot) {
        ItemStack bestArmor = null;
        int bestProtection = 0;

        for (ItemStack item : guardianInventory.getContents()) {
            if (item == null) continue;

            String itemName = item.getType().name();
            if (!isArmorForSlot(itemName, slot)) continue;

            int protection = getArmorProtection(item);
            if (protection > bestProtection) {
                bestProtection = protection;
                bestArmor = item;
            }
        }

        return bestArmor;
    }

    private boolean isArmorForSlot(String itemName, String slot) {
        switch (slot) {
            case "HELMET": return itemName.endsWith("_HELMET");
            case "CHESTPLATE": return itemName.endsWith("_CHESTPLATE");
            case "LEGGINGS": return itemName.endsWith("_LEGGINGS");
            case "BOOTS": return itemName.endsWith("_BOOTS");
            default: return false;
        }
    }

    /**
     * Matches the material name by substring. Golden, stone and wooden axes, and all non-weapons,
     * start at 0. Sharpness adds 1.25 per level, so a Diamond Sword with Sharpness III scores 7 +
     * 3.75 = 10.75, and any enchanted item carrying Sharpness can score above 0.
     */
    private double getWeaponDamage(ItemStack item) {
        String type = item.getType().name();
        double baseDamage = 0;

        if (type.contains("DIAMOND_SWORD")) baseDamage = 7;
        else if (type.contains("IRON_SWORD")) baseDamage = 6;
        else if (type.contains("GOLDEN_SWORD")) baseDamage = 4;
        else if (type.contains("STONE_SWORD")) baseDamage = 5;
        else if (type.contains("WOODEN_SWORD")) baseDamage = 4;
        else if (type.contains("NETHERITE_SWORD")) baseDamage = 8;
        else if (type.contains("DIAMOND_AXE")) baseDamage = 9;
        else if (type.contains("IRON_AXE")) baseDamage = 9;
        else if (type.contains("NETHERITE_AXE")) baseDamage = 10;

        if (item.hasItemMeta() && item.getItemMeta().hasEnchants()) {
            // The AtomicReference only lets the lambda update the running total.
            final AtomicReference<Double> totalDamage = new AtomicReference<>(baseDamage);

            XEnchantment.matchXEnchantment("SHARPNESS").ifPresent(xEnchantment -> {
                int level = item.getItemMeta().getEnchantLevel(xEnchantment.getEnchant());
                if (level > 0) {
                    totalDamage.set(totalDamage.get() + (level * 1.25));
                }
            });

            return totalDamage.get();
        }

        return baseDamage;
    }

    /**
     * Matches the material name by substring, so an unenchanted turtle helmet scores 0 and is
     * never picked. Protection adds its level directly, so an Iron Helmet with Protection IV
     * scores 2 + 4 = 6.
     */
    private int getArmorProtection(ItemStack item) {
        String type = item.getType().name();
        int baseProtection = 0;

        if (type.contains("DIAMOND")) baseProtection = 3;
        else if (type.contains("IRON")) baseProtection = 2;
        else if (type.contains("GOLDEN")) baseProtection = 2;
        else if (type.contains("CHAINMAIL")) baseProtection = 2;
        else if (type.contains("LEATHER")) baseProtection = 1;
        else if (type.contains("NETHERITE")) baseProtection = 4;

        if (item.hasItemMeta() && item.getItemMeta().hasEnchants()) {
            final AtomicReference<Integer> totalProtection = new AtomicReference<>(baseProtection);

            XEnchantment.matchXEnchantment("PROTECTION").ifPresent(xEnchantment -> {
                int level = item.getItemMeta().getEnchantLevel(xEnchantment.getEnchant());
                totalProtection.set(totalProtection.get() + level);
            });

            return totalProtection.get();
        }

        return baseProtection;
    }

    /**
     * A slot with no candidate keeps whatever the mob already wears. Clones are worn, so the
     * inventory stack and the equipped stack are separate objects.
     */
    public void equipBestGear() {
        if (!autoEquipFromInventory || entity == null || entity.isDead()) return;

        EntityEquipment equipment = entity.getEquipment();
        if (equipment == null) return;

        ItemStack bestWeapon = getBestWeaponFromInventory();
        if (bestWeapon != null) {
            // When setItemInMainHand is absent at runtime, the older setItemInHand is used
            // instead. The same fallback appears in each hand-equipping method below.
            try {
                equipment.setItemInMainHand(bestWeapon.clone());
            } catch (NoSuchMethodError e) {
                equipment.setItemInHand(bestWeapon.clone());
            }
        }

        ItemStack helmet = getBestArmorPiece("HELMET");
        if (helmet != null) equipment.setHelmet(helmet.clone());

        ItemStack chestplate = getBestArmorPiece("CHESTPLATE");
        if (chestplate != null) equipment.setChestplate(chestplate.clone());

        ItemStack leggings = getBestArmorPiece("LEGGINGS");
        if (leggings != null) equipment.setLeggings(leggings.clone());

        ItemStack boots = getBestArmorPiece("BOOTS");
        if (boots != null) equipment.setBoots(boots.clone());
    }

    /**
     * Puts the first bow or crossbow in the main hand. It does not check whether any arrows are
     * available.
     */
    public void equipBowForRanged() {
        if (!useRangedWeapons || entity == null || entity.isDead()) return;

        ItemStack bow = getBestBowFromInventory();
        if (bow == null) return;

        EntityEquipment equipment = entity.getEquipment();
        if (equipment != null) {
            try {
                equipment.setItemInMainHand(bow.clone());
            } catch (NoSuchMethodError e) {
                equipment.setItemInHand(bow.clone());
            }
        }
    }

    /**
     * With auto-equip on but no weapon scoring above 0, control falls through and the default iron
     * sword is equipped.
     */
    public void equipWeapon() {
        if (entity == null || entity.isDead()) return;

        if (autoEquipFromInventory) {
            ItemStack bestWeapon = getBestWeaponFromInventory();
            if (bestWeapon != null) {
                EntityEquipment equipment = entity.getEquipment();
                if (equipment != null) {
                    try {
                        equipment.setItemInMainHand(bestWeapon.clone());
                    } catch (NoSuchMethodError e) {
                        equipment.setItemInHand(bestWeapon.clone());
                    }
                }
                return;
            }
        }

        EntityEquipment equipment = entity.getEquipment();
        if (equipment != null) {
            XMaterial.matchXMaterial("IRON_SWORD")
                .map(XMaterial::parseItem)
                .ifPresent(item -> {
                    try {
                        equipment.setItemInMainHand(item);
                    } catch (NoSuchMethodError e) {
                        equipment.setItemInHand(item);
                    }
                });
        }
    }

    /**
     * Clears the main hand by setting an AIR stack built through XMaterial.
     */
    public void removeWeapon() {
        if (entity == null || entity.isDead()) return;

        EntityEquipment equipment = entity.getEquipment();
        if (equipment != null) {
            XMaterial.matchXMaterial("AIR")
                .map(XMaterial::parseItem)
                .ifPresent(item -> {
                    try {
                        equipment.setItemInMainHand(item);
                    } catch (NoSuchMethodError e) {
                        equipment.setItemInHand(item);
                    }
                });
        }
    }

    /**
     * With auto-equip on, this delegates to equipBestGear, which also changes the main-hand
     * weapon. hasArmor is only consulted when auto-equip is off.
     */
    public void equipArmor() {
        if (entity == null || entity.isDead()) return;

        if (autoEquipFromInventory) {
            equipBestGear();
            return;
        }

        EntityEquipment equipment = entity.getEquipment();
        if (equipment == null || !hasArmor) return;

        XMaterial.matchXMaterial("IRON_HELMET")
            .map(XMaterial::parseItem)
            .ifPresent(equipment::setHelmet);

        XMaterial.matchXMaterial("IRON_CHESTPLATE")
            .map(XMaterial::parseItem)
            .ifPresent(equipment::setChestplate);

        XMaterial.matchXMaterial("IRON_LEGGINGS")
            .map(XMaterial::parseItem)
            .ifPresent(equipment::setLeggings);

        XMaterial.matchXMaterial("IRON_BOOTS")
            .map(XMaterial::parseItem)
            .ifPresent(equipment::setBoots);
    }

    /**
     * Empties all four armour slots, whether the pieces came from the inventory or from the iron
     * defaults.
     */
    public void removeArmor() {
        if (entity == null || entity.isDead()) return;

        EntityEquipment equipment = entity.getEquipment();
        if (equipment != null) {
            equipment.setHelmet(null);
            equipment.setChestplate(null);
            equipment.setLeggings(null);
            equipment.setBoots(null);
        }
    }

    /**
     * Sets both the max-health base value and the current health to maxHealth, which fully heals
     * the mob. If the attribute call throws, for example because getAttribute returns null, the
     * older setMaxHealth path is used. If XAttribute cannot resolve max_health, nothing happens.
     */
    public void updateHealth() {
        if (entity == null || entity.isDead()) return;

        XAttribute.of("max_health").ifPresent(maxHealthAttr -> {
            try {
                entity.getAttribute(maxHealthAttr.get()).setBaseValue(maxHealth);
                entity.setHealth(maxHealth);
            } catch (Exception e) {
                entity.setMaxHealth(maxHealth);
                entity.setHealth(maxHealth);
            }
        });
    }

    public void regenerateHealthTick() {
        if (!regenerateHealth || entity == null || entity.isDead()) return;

        // No regeneration within 5 seconds of the last combat
        if (System.currentTimeMillis() - lastCombatTime < 5000) return;

        // Each call adds healthRegenRate, capped at the maximum. For example, 99.8 + 0.5 with a
        // maximum of 100 sets health to 100. How fast health returns depends on how often callers
        // tick this method.
        double currentHealth = entity.getHealth();
        double maxHealthValue = getMaxHealthValue();

        if (currentHealth < maxHealthValue) {
            double newHealth = Math.min(maxHealthValue, currentHealth + healthRegenRate);
            entity.setHealth(newHealth);
            if (showParticles) {
                GuardianEffects.playHealEffect(this);
            }
        }
    }

    /**
     * Reads the attribute's base value rather than its modified value. The orElse argument calls
     * entity.getMaxHealth() even when the attribute resolves.
     */
    private double getMaxHealthValue() {
        return XAttribute.of("max_health").map(attr -> {
            try {
                return entity.getAttribute(attr.get()).getBaseValue();
            } catch (Exception e) {
                return entity.getMaxHealth();
            }
        }).orElse(entity.getMaxHealth());
    }

    /**
     * Worlds are compared by reference, so a location in another world is never inside the zone.
     * The distance is full 3D including height and the radius is inclusive: with radius 16, a
     * point exactly 16 blocks away is inside.
     */
    public boolean isInProtectionZone(Location location) {
        if (spawnLocation.getWorld() != location.getWorld()) return false;
        return spawnLocation.distance(location) <= protectionRadius;
    }

    public void addProtectedBlock(String blockType) {
        protectedBlocks.add(blockType);
    }

    public void removeProtectedBlock(String blockType) {
        protectedBlocks.remove(blockType);
    }

    /**
     * An empty set protects every type, so adding the first type narrows protection to just that
     * type. Names are compared as exact strings.
     */
    public boolean isBlockProtected(String blockType) {
        return protectedBlocks.isEmpty() || protectedBlocks.contains(blockType);
    }

    /**
     * Negative amounts are not rejected. Each call can raise the level at most once.
     */
    public void addExperience(int amount) {
        this.experience += amount;
        checkLevelUp();
    }

    private void checkLevelUp() {
        // For example, at level 1, adding 350 leaves 250 experience at level 2. The 200 now
        // required is not checked again until the next addExperience call.
        int requiredXP = level * 100;
        if (experience >= requiredXP) {
            experience -= requiredXP;
            level++;
            onLevelUp();
        }
    }

    /**
     * Adds 10 max health and 0.1 damage multiplier, then updateHealth applies the new maximum and
     * heals fully. The lightning is a visual effect only. ON_LEVEL_UP commands run even when no
     * entity is set.
     */
    private void onLevelUp() {
        this.maxHealth += 10;
        this.damageMultiplier += 0.1;
        updateHealth();

        if (entity != null && !entity.isDead()) {
            entity.getWorld().strikeLightningEffect(entity.getLocation());
        }
        if (showParticles) {
            GuardianEffects.playLevelUpEffect(this);
        }

        executeCustomCommands(EventType.ON_LEVEL_UP);
    }

    /**
     * Sums the stack amounts of the plain ARROW material only; tipped and spectral arrows have
     * other material names and are not counted.
     */
    public void countArrowsInInventory() {
        arrowsInInventory = 0;
        for (ItemStack item : guardianInventory.getContents()) {
            if (item != null && item.getType().name().equals("ARROW")) {
                arrowsInInventory += item.getAmount();
            }
        }
    }

    public boolean hasArrows() {
        countArrowsInInventory();
        return arrowsInInventory > 0;
    }

    /**
     * Takes one arrow from the lowest-index ARROW slot and adjusts the cached count without
     * recounting. If there are no arrows, nothing changes.
     */
    public void consumeArrow() {
        for (int i = 0; i < guardianInventory.getSize(); i++) {
            ItemStack item = guardianInventory.getItem(i);
            if (item != null && item.getType().name().equals("ARROW")) {
                if (item.getAmount() > 1) {
                    item.setAmount(item.getAmount() - 1);
                } else {
                    guardianInventory.setItem(i, null);
                }
                arrowsInInventory--;
                break;
            }
        }
    }

    /**
     * Commands are appended in order and duplicates are kept. removeCustomCommand drops only the
     * first equal entry and leaves an empty list in the map.
     */
    public void addCustomCommand(EventType event, String command) {
        customCommands.computeIfAbsent(event, k -> new ArrayList<>()).add(command);
    }

    public void removeCustomCommand(EventType event, String command) {
        List<String> commands = customCommands.get(event);
        if (commands != null) {
            commands.remove(command);
        }
    }

    /**
     * Each command runs as the console after its placeholders are replaced. Coordinates come from
     * spawnLocation, not the mob's current position. {health} uses the default locale with one
     * decimal, so 19.96 becomes "20.0". A null ownerName makes replace throw.
     */
    public void executeCustomCommands(EventType event) {
        List<String> commands = customCommands.get(event);
        if (commands == null || commands.isEmpty()) return;

        for (String command : commands) {
            String parsedCommand = command
                .replace("{owner}", ownerName)
                .replace("{level}", String.valueOf(level))
                .replace("{health}", String.format("%.1f", entity != null ? entity.getHealth() : 0.0))
                .replace("{x}", String.valueOf(spawnLocation.getBlockX()))
                .replace("{y}", String.valueOf(spawnLocation.getBlockY()))
                .replace("{z}", String.valueOf(spawnLocation.getBlockZ()));

            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
        }
    }

    public void addAbility(GuardianAbility ability) {
        abilities.add(ability);
    }

    public void removeAbility(GuardianAbility ability) {
        abilities.remove(ability);
    }

    public boolean hasAbility(GuardianAbility ability) {
        return abilities.contains(ability);
    }

    /**
     * Collects the non-null stacks, sorts them by descending priority and then by material name,
     * and rewrites them from slot 0, which closes gaps. Stacks of the same item are not merged.
     */
    public void sortInventory() {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : guardianInventory.getContents()) {
            if (item != null) {
                items.add(item);
            }
        }

        // Highest priority first, then by material name
        items.sort((a, b) -> {
            int priorityA = getItemPriority(a);
            int priorityB = getItemPriority(b);

            if (priorityA != priorityB) {
                return Integer.compare(priorityB, priorityA);
            }

            return a.getType().name().compareTo(b.getType().name());
        });

        // The inventory must be cleared first so that trailing slots do not keep their old stacks
        // once the items are compacted.
        guardianInventory.clear();
        for (int i = 0; i < items.size() && i < guardianInventory.getSize(); i++) {
            guardianInventory.setItem(i, items.get(i));
        }
    }

    /**
     * Returns the first substring match, so material outranks item kind: DIAMOND_SWORD gets 9,
     * WOODEN_SWORD 3, LEATHER_HELMET 2, SPECTRAL_ARROW 1. "AXE" also matches PICKAXE, and "GOLD"
     * catches GOLD_INGOT.
     */
    private int getItemPriority(ItemStack item) {
        String type = item.getType().name();
        if (type.contains("NETHERITE")) return 10;
        if (type.contains("DIAMOND")) return 9;
        if (type.contains("EMERALD")) return 8;
        if (type.contains("IRON")) return 7;
        if (type.contains("GOLDEN") || type.contains("GOLD")) return 6;
        if (type.equals("BOW") || type.equals("CROSSBOW")) return 5;
        if (type.equals("ARROW")) return 4;
        if (type.contains("SWORD") || type.contains("AXE")) return 3;
        if (type.contains("HELMET") || type.contains("CHESTPLATE") || type.contains("LEGGINGS") || type.contains("BOOTS")) return 2;
        return 1;
    }

    /**
     * The cooldown is in seconds and is multiplied as a long, so 60 becomes 60000 ms. With
     * lastDeathTime still 0, the check passes immediately.
     */
    public boolean canRespawn() {
        if (!autoRespawn) return false;
        long timeSinceDeath = System.currentTimeMillis() - lastDeathTime;
        return timeSinceDeath >= (respawnCooldown * 1000L);
    }

    /**
     * Records the current epoch milliseconds; canRespawn measures the cooldown from this value.
     */
    public void markDeath() {
        this.lastDeathTime = System.currentTimeMillis();
    }
}
