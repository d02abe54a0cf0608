/*
 * Manages guardian mobs that defend their owners' spawn areas. createGuardian and loadGuardians
 * build Guardian objects, spawn a living entity for each, and register them in the guardians map,
 * the per-owner lists and patrolAngles, which removeGuardian clears again. startPatrolTask then
 * runs each registered guardian once a second through respawning, leashing to spawn, target
 * choice, melee or ranged combat, player warnings, patrol steps and item pickup. Warning counts
 * are keyed by player rather than by guardian, so warnings from every guardian add up together.
 * saveGuardians and loadGuardians move the whole set to and from guardians.yml, and keep entries
 * whose world is not loaded.
 */
package com.talnetec.guardian;

import com.talnetec.TalneTec;
import com.talnetec.effects.GuardianEffects;
import com.talnetec.system.AlertSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XEntityType;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XMaterial;
import org.caldedex.libs._9707364a.com.cryptomorin.xseries.XSound;

public class GuardianManager {

    /**
     * Source of the config manager, the language manager and the logger used here, and the owner
     * of the patrol timer.
     */
    @Getter
    private final TalneTec plugin;
    /**
     * Main registry keyed by guardian id. The patrol task, save and every lookup iterate this map,
     * so a guardian missing from it is neither driven nor saved.
     */
    @Getter
    private final Map<UUID, Guardian> guardians;
    /**
     * Owner id to that owner's guardians, kept in step with the guardians map by create, load and
     * remove. An owner's list stays in the map even after its last guardian is removed.
     */
    private final Map<UUID, List<Guardian>> playerGuardians;
    /**
     * guardians.yml in the plugin data folder. loadGuardians reads it and saveGuardians rewrites
     * it whole.
     */
    @Getter
    private final File dataFile;
    /**
     * Current patrol angle in radians per guardian id, set to 0 on create and load. Circle and
     * perimeter patrol share it.
     */
    @Getter
    private final Map<UUID, Double> patrolAngles;
    @Getter
    private final Map<UUID, Location> perimeterPoints;
    /**
     * Warning count per player id, shared by all guardians. findTarget reads it, and sendWarning
     * raises it or clears it.
     */
    @Getter
    private final Map<UUID, Integer> playerWarnings;
    /**
     * Time in epoch milliseconds of each player's last counted warning. sendWarning uses it to
     * throttle warnings.
     */
    @Getter
    private final Map<UUID, Long> lastWarningTime;
    /**
     * Saved entries of guardians whose world was not loaded, keyed as in guardians.yml and written
     * back unchanged on save.
     */
    private final Map<String, Object> unloadedGuardians;

    /**
     * Only creates empty maps and the file path. No guardian exists until createGuardian or
     * loadGuardians is called.
     */
    public GuardianManager(TalneTec plugin) {
        this.plugin = plugin;
        this.guardians = new HashMap<>();
        this.playerGuardians = new HashMap<>();
        this.dataFile = new File(plugin.getDataFolder(), "guardians.yml");
        this.patrolAngles = new HashMap<>();
        this.perimeterPoints = new HashMap<>();
        this.playerWarnings = new HashMap<>();
        this.lastWarningTime = new HashMap<>();
        this.unloadedGuardians = new HashMap<>();
    }

    /**
     * Returns the registered guardian, or null when no living entity could be spawned, in which
     * case nothing is registered. Settings come from the config defaults and are applied before
     * spawning, so the entity gets the configured name.
     */
    public Guardian createGuardian(UUID ownerId, String ownerName, Location location) {
        Guardian guardian = new Guardian(ownerId, ownerName, location);
        // Turns '&' color codes into Minecraft formatting codes. The translated name is what
        // saveGuardians stores, so loading needs no translation.
        guardian.setCustomName(ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getGuardianName()));
        guardian.setProtectionRadius(plugin.getConfigManager().getDefaultRadius());
        guardian.setPatrolSpeed(plugin.getConfigManager().getDefaultPatrolSpeed());
        guardian.setWeaponOnCombatOnly(plugin.getConfigManager().isWeaponOnCombatOnly());
        guardian.setAttackHostileMobs(plugin.getConfigManager().isAttackHostileMobs());
        guardian.setDamageMultiplier(plugin.getConfigManager().getDefaultDamageMultiplier());
        guardian.setMaxHealth(plugin.getConfigManager().getDefaultMaxHealth());

        LivingEntity entity = spawnGuardianEntity(guardian);
        if (entity != null) {
            // spawnGuardianEntity already set the entity. It is set again with the value returned
            // here before health and gear are applied to it.
            guardian.setEntity(entity);
            guardian.updateHealth();

            if (guardian.isHasArmor()) {
                guardian.equipArmor();
            }

            if (guardian.isAutoEquipFromInventory()) {
                guardian.equipBestGear();
            }

            if (guardian.isShowHologram()) {
                guardian.getHologram().spawn();
            }

            // Registration happens only after a successful spawn, so the patrol task never sees a
            // guardian that was created here without an entity.
            guardians.put(guardian.getGuardianId(), guardian);
            playerGuardians.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(guardian);
            // Starting at 0 means the first circle or perimeter step goes to angle 0.1 or 0.05
            // times the patrol speed, just past the point due east of spawn (+X).
            patrolAngles.put(guardian.getGuardianId(), 0.0);
            return guardian;
        }
        return null;
    }

    /**
     * Resolves the configured entity type name with XEntityType. An unknown name gives an empty
     * Optional and so returns null. The spawn location's world must be loaded, which loadGuardians
     * checks before calling.
     */
    private LivingEntity spawnGuardianEntity(Guardian guardian) {
        String entityTypeName = plugin.getConfigManager().getGuardianEntityType();
        Location location = guardian.getSpawnLocation();

        return XEntityType.of(entityTypeName).map(entityType -> {
            Entity entity = location.getWorld().spawnEntity(location, entityType.get());

            if (entity instanceof LivingEntity living) {
                living.setCustomName(guardian.getCustomName());
                living.setCustomNameVisible(true);
                // Stops the server from despawning the guardian when no player is near.
                living.setRemoveWhenFarAway(false);
                // Vanilla item pickup is turned off; drops reach the guardian's own inventory
                // through autoCollectNearbyDrops instead.
                living.setCanPickupItems(false);

                // Clears any target the mob may have chosen on spawn, so a new guardian does not
                // start fighting on its own.
                if (living instanceof Monster) {
                    ((Monster) living).setTarget(null);
                }
                // Set here already so the commands' {health} reads the new entity.
                guardian.setEntity(living);
                // Runs on every spawn, including loads and respawns. On a respawn, the ON_RESPAWN
                // commands follow later in patrolAndDefend.
                guardian.executeCustomCommands(Guardian.EventType.ON_SPAWN);

                return living;
            }
            // A configured type that is not a living entity is removed again at once and reported
            // as a failed spawn.
            entity.remove();
            return null;
        }).orElse(null);
    }

    /**
     * Does nothing for an unknown id. Otherwise removes the hologram, the entity if it is still
     * alive, the owner's list entry and the angle data.
     */
    public void removeGuardian(UUID guardianId) {
        Guardian guardian = guardians.remove(guardianId);
        if (guardian != null) {
            if (guardian.getHologram() != null) {
                guardian.getHologram().remove();
            }

            if (guardian.getEntity() != null && !guardian.getEntity().isDead()) {
                guardian.getEntity().remove();
            }

            List<Guardian> playerGuardianList = playerGuardians.get(guardian.getOwnerId());
            if (playerGuardianList != null) {
                playerGuardianList.remove(guardian);
            }

            patrolAngles.remove(guardianId);
            perimeterPoints.remove(guardianId);
        }
    }

    public void removeAllGuardians() {
        // Iterates over a copy because removeGuardian removes from the guardians map, which would
        // break iteration over its live values.
        for (Guardian guardian : new ArrayList<>(guardians.values())) {
            removeGuardian(guardian.getGuardianId());
        }
    }

    /**
     * Linear scan comparing entities with equals. Returns null for an entity that belongs to no
     * guardian.
     */
    public Guardian getGuardianByEntity(Entity entity) {
        return guardians.values().stream()
                .filter(g -> g.getEntity() != null && g.getEntity().equals(entity))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the live map, so changes made by callers affect this manager's bookkeeping.
     */
    public Map<UUID, List<Guardian>> getPlayerGuardians() {
        return playerGuardians;
    }

    /**
     * For an owner with no guardians, returns a new empty list that is not stored, so adding to it
     * registers nothing.
     */
    public List<Guardian> getPlayerGuardians(UUID playerId) {
        return playerGuardians.getOrDefault(playerId, new ArrayList<>());
    }

    /**
     * Measures from each guardian's spawn point, not from its entity. The world filter comes first
     * because Bukkit's Location.distance throws for locations in different worlds.
     */
    public Guardian getNearestGuardian(Location location, double maxDistance) {
        return guardians.values().stream()
                .filter(g -> g.getSpawnLocation().getWorld().equals(location.getWorld()))
                .filter(g -> g.getSpawnLocation().distance(location) <= maxDistance)
                .min(Comparator.comparingDouble(g -> g.getSpawnLocation().distance(location)))
                .orElse(null);
    }

    /**
     * Schedules a timer with a 20-tick delay and a 20-tick period, about once a second at normal
     * tick rate. Each call schedules another, separate timer.
     */
    public void startPatrolTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Guardian guardian : guardians.values()) {
                    // Runs first so that a guardian respawned here already has its entity for the
                    // regeneration, pickup and hologram steps that follow.
                    patrolAndDefend(guardian);
                    guardian.regenerateHealthTick();
                    autoCollectNearbyDrops(guardian);

                    if (guardian.isShowHologram()) {
                        guardian.getHologram().update();
                    }

                    if (guardian.isShowParticles() && guardian.getPatrolMode() != Guardian.PatrolMode.STATIONARY) {
                        GuardianEffects.playPatrolEffect(guardian);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Picks up item entities within 3 blocks on each axis of the guardian. Stops when pickup is
     * off or the entity is missing or dead.
     */
    private void autoCollectNearbyDrops(Guardian guardian) {
        if (!guardian.isAutoCollectDrops() || guardian.getEntity() == null || guardian.getEntity().isDead()) {
            return;
        }
        
        for (Entity entity : guardian.getEntity().getNearbyEntities(3, 3, 3)) {
            if (entity instanceof Item item) {
                ItemStack itemStack = item.getItemStack();

                // Checks only for one empty slot. With none free, the item stays on the ground and
                // the full-inventory alert is sent for each such item on every run.
                if (guardian.getGuardianInventory().firstEmpty() != -1) {
                    guardian.getGuardianInventory().addItem(itemStack);
                    // The ground item is removed only after its stack has been handed to the
                    // guardian inventory.
                    item.remove();
                    guardian.getStats().incrementItemsCollected();
                    if (guardian.isAutoSortInventory()) {
                        guardian.sortInventory();
                    }

                    if (guardian.isShowParticles()) {
                        GuardianEffects.playCollectEffect(item.getLocation());
                    }
                    if (guardian.isPlaySounds()) {
                        // The sound is looked up by name; if the name does not match, nothing
                        // plays. It plays at volume 0.5 and pitch 1.0.
                        XSound.matchXSound("ENTITY_ITEM_PICKUP").ifPresent(s -> s.play(guardian.getEntity().getLocation(), 0.5f, 1.0f));
                    }
                } else {
                    AlertSystem.sendInventoryFullAlert(guardian);
                }
            }
        }
    }

    private void patrolAndDefend(Guardian guardian) {
        // A dead or missing entity is respawned with the same setup as in createGuardian, with
        // auto-respawn only once its cooldown has passed. The run ends here, so combat and patrol
        // resume on the next run.
        if (guardian.getEntity() == null || guardian.getEntity().isDead()) {
            if (guardian.isAutoRespawn() && !guardian.canRespawn()) {
                return;
            }
            guardian.setEntity(spawnGuardianEntity(guardian));
            guardian.updateHealth();
            if (guardian.isHasArmor()) {
                guardian.equipArmor();
            }
            if (guardian.isAutoEquipFromInventory()) {
                guardian.equipBestGear();
            }
            if (guardian.isShowHologram()) {
                guardian.getHologram().spawn();
            }
            // Stats, alert and respawn commands are skipped when the spawn returned null; the next
            // run tries again.
            if (guardian.getEntity() != null) {
                guardian.getStats().incrementRespawns();
                AlertSystem.sendRespawnAlert(guardian);
                guardian.executeCustomCommands(Guardian.EventType.ON_RESPAWN);
            }
            return;
        }

        LivingEntity entity = guardian.getEntity();
        Location entityLocation = entity.getLocation();
        Location spawnLocation = guardian.getSpawnLocation();
        double distanceFromSpawn = entityLocation.distance(spawnLocation);

        // With teleportToSpawn off, a guardian outside its radius is not pulled back and goes on
        // fighting and patrolling from where it stands. After a teleport it skips combat until the
        // next run.
        if (distanceFromSpawn > guardian.getProtectionRadius() && guardian.isTeleportToSpawn()) {
            entity.teleport(spawnLocation);
            if (guardian.isShowParticles()) {
                GuardianEffects.playTeleportEffect(spawnLocation);
            }
            return;
        }
        
        // Searches a box that reaches the radius along each axis, so a radius of 10 gives a
        // 20x20x20 cube centred on the entity, whose corners lie beyond the radius.
        List<Entity> nearbyEntities = entity.getNearbyEntities(guardian.getProtectionRadius(), guardian.getProtectionRadius(), guardian.getProtectionRadius());
        LivingEntity target = findTarget(guardian, nearbyEntities);

        if (target != null) {
            // Records the engagement time on every run that has a target.
            guardian.setLastCombatTime(System.currentTimeMillis());
            double distanceToTarget = entity.getLocation().distance(target.getLocation());

            // Ranged fire is used only beyond 5 blocks and within range. With a range of 20, a
            // target at 12 blocks is shot at, while targets at 4 or 25 blocks get melee.
            if (guardian.isUseRangedWeapons() && distanceToTarget > 5 && distanceToTarget <= guardian.getRangedAttackRange()) {
                handleRangedCombat(guardian, target);
            } else {
                handleMeleeCombat(guardian, target);
            }
            
            // Runs on each run with a target after the attack, and only players receive warnings.
            sendWarning(guardian, target, distanceToTarget);
            
             if (guardian.isShowParticles()) {
                GuardianEffects.playCombatEffect(guardian);
            }

        } else {
            // With no target, the weapon that melee combat equips is taken away again when weapons
            // are meant to be shown only in combat.
            if (guardian.isWeaponOnCombatOnly()) {
                guardian.removeWeapon();
            }
            // Clears the vanilla AI target so the mob stops chasing once findTarget returns
            // nothing.
            if (entity instanceof Creature) ((Creature) entity).setTarget(null);

            if (guardian.getPatrolMode() != Guardian.PatrolMode.STATIONARY) {
                // Circle, perimeter and follow-owner steps go on wherever the entity is. Random
                // steps are issued only within 2 blocks of spawn; once one carries the entity
                // farther out, later idle runs either walk it back, if returnToSpawnWhenIdle is
                // set, or leave it where it is.
                if (distanceFromSpawn < 2 || guardian.getPatrolMode() != Guardian.PatrolMode.RANDOM) {
                    patrol(guardian);
                } else if (plugin.getConfigManager().isReturnToSpawnWhenIdle()) {
                    returnToSpawn(guardian);
                }
            }
        }
    }

    /**
     * The existing caller only calls this when the entity is at least 2 blocks from spawn, so the
     * direction vector is never zero when normalised. Entities that are not Creatures are not
     * moved.
     */
    private void returnToSpawn(Guardian guardian) {
        LivingEntity entity = guardian.getEntity();
        Location spawnLocation = guardian.getSpawnLocation();
        if (entity instanceof Creature) {
            // On the fallback, the push is 0.3 times the patrol speed in blocks per tick along the
            // straight line to spawn, which ignores obstacles.
            try {
                // Modern API, for Paper and compatible forks
                ((Creature) entity).getPathfinder().moveTo(spawnLocation);
            } catch (NoSuchMethodError e) {
                // Fallback to simple velocity move for Spigot
                entity.setVelocity(spawnLocation.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(0.3 * guardian.getPatrolSpeed()));
            }
        }
    }

    /**
     * Only equips the weapon and sets the vanilla target. The mob's own AI does the attacking, so
     * an entity that is not a Creature gets the weapon but no target.
     */
    private void handleMeleeCombat(Guardian guardian, LivingEntity target) {
        guardian.equipWeapon();
        if (guardian.getEntity() instanceof Creature) ((Creature) guardian.getEntity()).setTarget(target);
    }

    /**
     * Fires one arrow per run, so about one shot a second. Without a bow or arrows in the guardian
     * inventory, it falls back to melee.
     */
    private void handleRangedCombat(Guardian guardian, LivingEntity target) {
        if (guardian.getBestBowFromInventory() != null && guardian.hasArrows()) {
            guardian.equipBowForRanged();
            
            LivingEntity shooter = guardian.getEntity();
            Location shooterEyeLoc = shooter.getEyeLocation();
            // Aims from eye to eye, so the arrow heads at the target's head, with speed 2.0 and
            // spread 1.0.
            Vector direction = target.getEyeLocation().toVector().subtract(shooterEyeLoc.toVector()).normalize();
            
            Arrow arrow = shooter.getWorld().spawnArrow(shooterEyeLoc, direction, 2.0f, 1.0f);
            // Setting the shooter credits the arrow's hits to the guardian entity.
            arrow.setShooter(shooter);
            // Scales the arrow's own base damage; a multiplier of 1.5 turns a base of 2.0 into
            // 3.0.
            arrow.setDamage(arrow.getDamage() * guardian.getArrowDamageMultiplier());
            guardian.consumeArrow();
            
            if (guardian.isPlaySounds()) {
                XSound.matchXSound("ENTITY_ARROW_SHOOT").ifPresent(s -> s.play(shooter.getLocation(), 1.0f, 1.0f));
            }
            
            // Also sets the AI target, so the mob keeps tracking the target between shots.
            if (guardian.getEntity() instanceof Creature) ((Creature) guardian.getEntity()).setTarget(target);
            
        } else {
            handleMeleeCombat(guardian, target);
        }
    }


    /**
     * Player checks run in this order: whitelisted players are skipped, and a blacklisted player,
     * one past the warning threshold or one within attack distance is returned at once. The list
     * order from getNearbyEntities therefore decides between several such players. Other players
     * within warning distance, and hostile mobs at any distance, are only candidates when threats
     * are prioritised, and the closest candidate wins.
     */
    private LivingEntity findTarget(Guardian guardian, List<Entity> nearbyEntities) {
        int warningDistance = plugin.getConfigManager().getWarningDistance();
        int attackDistance = plugin.getConfigManager().getAttackDistance();
        LivingEntity highPriorityTarget = null;
        double closestHighPriorityDist = Double.MAX_VALUE;

        for (Entity entity : nearbyEntities) {
            if (entity instanceof Player player) {
                if (guardian.isWhitelisted(player.getUniqueId())) continue;

                double distance = guardian.getEntity().getLocation().distance(player.getLocation());

                // A blacklisted player is chosen wherever they stand in the search box, even
                // beyond the attack and warning distances.
                if (guardian.isBlacklisted(player.getUniqueId())) return player;

                if (plugin.getConfigManager().isAutoAttackAfterWarnings()) {
                    int warnings = playerWarnings.getOrDefault(player.getUniqueId(), 0);
                    if (warnings >= plugin.getConfigManager().getWarningsBeforeAttack()) return player;
                }

                // Example with attack distance 3: a player at 2 blocks is returned even if a
                // zombie at 1 block came earlier in the list, because monsters are only recorded
                // as candidates while threats are prioritised.
                if (distance <= attackDistance) return player;

                // Without threat priority, a player who is not blacklisted, past the warning limit
                // or within attack distance is never targeted.
                if (plugin.getConfigManager().isPrioritizeThreats() &&
                    distance < closestHighPriorityDist &&
                    distance <= warningDistance) {
                        highPriorityTarget = player;
                        closestHighPriorityDist = distance;
                }
            } else if (entity instanceof Monster && guardian.isAttackHostileMobs()) {
                double distance = guardian.getEntity().getLocation().distance(entity.getLocation());
                // Players and monsters share one closest distance. With warning distance 10, a
                // player at 7 and a zombie at 5 leave the zombie as the target.
                if(plugin.getConfigManager().isPrioritizeThreats() && distance < closestHighPriorityDist) {
                    highPriorityTarget = (Monster) entity;
                    closestHighPriorityDist = distance;
                } else if(!plugin.getConfigManager().isPrioritizeThreats()) return (Monster) entity;
            }
        }
        return highPriorityTarget;
    }

    /**
     * Only players are warned. Warnings go out at most once per warning interval, given in seconds
     * and compared in milliseconds, so an interval of 5 means 5000 ms.
     */
    private void sendWarning(Guardian guardian, LivingEntity target, double distance) {
        if (!(target instanceof Player player)) return;

        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        long lastWarning = lastWarningTime.getOrDefault(playerId, 0L);

        if (currentTime - lastWarning < plugin.getConfigManager().getWarningInterval() * 1000) return;

        int warningDistance = plugin.getConfigManager().getWarningDistance();
        
        // This branch neither counts nor records the time. Once the interval has passed, a player
        // within attack distance therefore gets the attack warning on every run.
        if (distance <= plugin.getConfigManager().getAttackDistance()) {
            plugin.getLanguageManager().sendMessage(player, "protection.attack-warning");
            if (guardian.isShowParticles()) {
                GuardianEffects.playWarningEffect(player.getLocation());
            }
        } else if (distance <= warningDistance) {
            int warnings = playerWarnings.getOrDefault(playerId, 0) + 1;
            playerWarnings.put(playerId, warnings);
            lastWarningTime.put(playerId, currentTime);
            guardian.getStats().incrementIntrudersWarned();

            // With warningsBeforeAttack at 3, the first warning is normal and the second and third
            // are final. From the third, findTarget attacks at once if auto-attack after warnings
            // is on.
            if (warnings >= plugin.getConfigManager().getWarningsBeforeAttack() - 1) {
                plugin.getLanguageManager().sendMessage(player, "protection.final-warning");
            } else {
                plugin.getLanguageManager().sendMessage(player, "protection.warning");
            }

            if (guardian.isShowParticles()) {
                GuardianEffects.playWarningEffect(player.getLocation());
            }
        } else {
            // Counts are reset only here, when a player who was chosen as target is beyond warning
            // distance. A player who simply leaves the area keeps their count.
            playerWarnings.remove(playerId);
            lastWarningTime.remove(playerId);
        }
    }

    /**
     * STATIONARY has no case and leaves the guardian still. The only caller already skips that
     * mode.
     */
    private void patrol(Guardian guardian) {
        switch (guardian.getPatrolMode()) {
            case RANDOM -> patrolRandomly(guardian);
            case CIRCLE -> patrolCircle(guardian);
            case FOLLOW_OWNER -> followOwner(guardian);
            case PERIMETER -> patrolPerimeter(guardian);
        }
    }

    /**
     * Moves only when the owner is more than 5 blocks away. An owner who is offline or not found
     * makes the guardian wander around its spawn.
     */
    private void followOwner(Guardian guardian) {
        Player owner = Bukkit.getPlayer(guardian.getOwnerId());
        if (owner != null && owner.isOnline()) {
            Location ownerLoc = owner.getLocation();
            LivingEntity entity = guardian.getEntity();
            if (entity.getLocation().distance(ownerLoc) > 5 && entity instanceof Creature) {
                 try {
                    ((Creature) entity).getPathfinder().moveTo(ownerLoc);
                } catch (NoSuchMethodError e) {
                    entity.setVelocity(ownerLoc.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(0.3 * guardian.getPatrolSpeed()));
                }
            }
        } else {
            patrolRandomly(guardian);
        }
    }

    /**
     * Walks the full protection radius around spawn, 0.05 times the patrol speed in radians per
     * run. At speed 1 a lap takes 126 runs, about two minutes, before the angle resets to 0.
     */
    private void patrolPerimeter(Guardian guardian) {
        Location center = guardian.getSpawnLocation();
        double angle = patrolAngles.getOrDefault(guardian.getGuardianId(), 0.0);
        angle += 0.05 * guardian.getPatrolSpeed();
        // Wraps to exactly 0 rather than subtracting 2π, so each lap restarts due east of spawn.
        if (angle >= Math.PI * 2) angle = 0;
        patrolAngles.put(guardian.getGuardianId(), angle);

        double radius = guardian.getProtectionRadius();
        double x = center.getX() + radius * Math.cos(angle);
        double z = center.getZ() + radius * Math.sin(angle);
        
        // The target keeps the spawn's Y, so on sloped ground the pathfinder or push aims at that
        // height.
        Location targetLocation = new Location(center.getWorld(), x, center.getY(), z);
        LivingEntity entity = guardian.getEntity();
        if (entity instanceof Creature) {
             try {
                ((Creature) entity).getPathfinder().moveTo(targetLocation);
            } catch (NoSuchMethodError e) {
                entity.setVelocity(targetLocation.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(0.3 * guardian.getPatrolSpeed()));
            }
        }
    }

    /**
     * Picks a new point each run: a uniform angle and a uniform distance up to half the protection
     * radius. Points therefore fall more densely near spawn.
     */
    private void patrolRandomly(Guardian guardian) {
        Location spawnLoc = guardian.getSpawnLocation();
        Random random = new Random();
        double angle = random.nextDouble() * 2 * Math.PI;
        double distance = random.nextDouble() * (guardian.getProtectionRadius() / 2);
        double x = spawnLoc.getX() + distance * Math.cos(angle);
        double z = spawnLoc.getZ() + distance * Math.sin(angle);
        Location targetLocation = new Location(spawnLoc.getWorld(), x, spawnLoc.getY(), z);
        LivingEntity entity = guardian.getEntity();
        if (entity instanceof Creature) {
            try {
                ((Creature) entity).getPathfinder().moveTo(targetLocation);
            } catch (NoSuchMethodError e) {
                // Unlike the other fallbacks, this push is a fixed 0.3 that does not scale with
                // the patrol speed.
                entity.setVelocity(targetLocation.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(0.3));
            }
        }
    }

    /**
     * Same stepping as patrolPerimeter on half the radius and twice the angle step. With radius 10
     * and speed 1, it circles 5 blocks out in about 63 runs.
     */
    private void patrolCircle(Guardian guardian) {
        Location center = guardian.getSpawnLocation();
        double angle = patrolAngles.getOrDefault(guardian.getGuardianId(), 0.0);
        angle += 0.1 * guardian.getPatrolSpeed();
        if (angle >= Math.PI * 2) angle = 0;
        patrolAngles.put(guardian.getGuardianId(), angle);
        double radius = guardian.getProtectionRadius() / 2.0;
        double x = center.getX() + radius * Math.cos(angle);
        double z = center.getZ() + radius * Math.sin(angle);
        Location targetLocation = new Location(center.getWorld(), x, center.getY(), z);
        LivingEntity entity = guardian.getEntity();
        if (entity instanceof Creature) {
            try {
                ((Creature) entity).getPathfinder().moveTo(targetLocation);
            } catch (NoSuchMethodError e) {
                entity.setVelocity(targetLocation.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(0.3 * guardian.getPatrolSpeed()));
            }
        }
    }

    /**
     * Builds a new YAML document from memory and overwrites the file, so anything in the file that
     * is neither registered nor held as unloaded is lost. Each guardian goes under
     * guardians.<guardian id>.
     */
    public void saveGuardians() {
        FileConfiguration config = new YamlConfiguration();
        for (Guardian guardian : guardians.values()) {
            String path = "guardians." + guardian.getGuardianId().toString();
            config.set(path + ".owner-id", guardian.getOwnerId().toString());
            config.set(path + ".owner-name", guardian.getOwnerName());
            config.set(path + ".world", guardian.getSpawnLocation().getWorld().getName());
            config.set(path + ".x", guardian.getSpawnLocation().getX());
            config.set(path + ".y", guardian.getSpawnLocation().getY());
            config.set(path + ".z", guardian.getSpawnLocation().getZ());
            config.set(path + ".yaw", guardian.getSpawnLocation().getYaw());
            config.set(path + ".pitch", guardian.getSpawnLocation().getPitch());
            config.set(path + ".radius", guardian.getProtectionRadius());
            config.set(path + ".patrol-speed", guardian.getPatrolSpeed());
            config.set(path + ".weapon-on-combat-only", guardian.isWeaponOnCombatOnly());
            config.set(path + ".attack-hostile-mobs", guardian.isAttackHostileMobs());
            config.set(path + ".custom-name", guardian.getCustomName());
            config.set(path + ".damage-multiplier", guardian.getDamageMultiplier());
            config.set(path + ".max-health", guardian.getMaxHealth());
            config.set(path + ".patrol-mode", guardian.getPatrolMode().name());
            config.set(path + ".has-armor", guardian.isHasArmor());
            config.set(path + ".skin-texture", guardian.getSkinTexture());
            config.set(path + ".teleport-to-spawn", guardian.isTeleportToSpawn());
            config.set(path + ".level", guardian.getLevel());
            config.set(path + ".experience", guardian.getExperience());
            config.set(path + ".auto-equip", guardian.isAutoEquipFromInventory());
            config.set(path + ".use-ranged", guardian.isUseRangedWeapons());
            config.set(path + ".ranged-range", guardian.getRangedAttackRange());
            config.set(path + ".arrow-damage", guardian.getArrowDamageMultiplier());
            config.set(path + ".auto-collect", guardian.isAutoCollectDrops());
            config.set(path + ".regenerate", guardian.isRegenerateHealth());
            config.set(path + ".regen-rate", guardian.getHealthRegenRate());
            config.set(path + ".immune-fire", guardian.isImmuneToFire());
            config.set(path + ".immune-explosions", guardian.isImmuneToExplosions());
            config.set(path + ".can-swim", guardian.isCanSwim());
            config.set(path + ".show-hologram", guardian.isShowHologram());
            config.set(path + ".show-particles", guardian.isShowParticles());
            config.set(path + ".play-sounds", guardian.isPlaySounds());

            // Save stats
            config.set(path + ".stats.total-kills", guardian.getStats().getTotalKills());
            config.set(path + ".stats.player-kills", guardian.getStats().getPlayerKills());
            config.set(path + ".stats.mob-kills", guardian.getStats().getMobKills());
            config.set(path + ".stats.damage-dealt", guardian.getStats().getTotalDamageDealt());
            config.set(path + ".stats.damage-taken", guardian.getStats().getTotalDamageTaken());
            config.set(path + ".stats.blocks-protected", guardian.getStats().getBlocksProtected());
            config.set(path + ".stats.intruders-warned", guardian.getStats().getIntrudersWarned());
            config.set(path + ".stats.items-collected", guardian.getStats().getItemsCollected());

            config.set(path + ".whitelist", guardian.getWhitelist().stream().map(UUID::toString).collect(Collectors.toList()));
            config.set(path + ".blacklist", guardian.getBlacklist().stream().map(UUID::toString).collect(Collectors.toList()));
            config.set(path + ".protected-blocks", new ArrayList<>(guardian.getProtectedBlocks()));
            
            // Each non-empty slot becomes "slot:MATERIAL:amount", for example "4:ARROW:32".
            // loadGuardians splits this on ':' to rebuild the stack.
            List<String> inventoryData = new ArrayList<>();
            for (int i = 0; i < guardian.getGuardianInventory().getSize(); i++) {
                ItemStack item = guardian.getGuardianInventory().getItem(i);
                if (item != null) {
                    inventoryData.add(i + ":" + item.getType().name() + ":" + item.getAmount());
                }
            }
            config.set(path + ".inventory", inventoryData);
        }
        // Entries for unloaded worlds are written back as they were read, so they survive until
        // their world is loaded on a later start.
        unloadedGuardians.forEach((key, saved) -> config.set("guardians." + key, saved));
        try {
            // A failed write is only logged. The in-memory guardians are unaffected and the old
            // file may remain.
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save guardians: " + e.getMessage());
        }
    }

    /**
     * Adds to the maps without clearing them, spawning a fresh entity for each stored guardian. A
     * key or owner-id that is not a UUID makes UUID.fromString throw, which ends the rest of the
     * load.
     */
    public void loadGuardians() {
        if (!dataFile.exists()) return;
        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = config.getConfigurationSection("guardians");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            String path = "guardians." + key;
            UUID guardianId = UUID.fromString(key);
            UUID ownerId = UUID.fromString(config.getString(path + ".owner-id"));
            String ownerName = config.getString(path + ".owner-name");
            Location location = new Location(Bukkit.getWorld(config.getString(path + ".world")),
                    config.getDouble(path + ".x"), config.getDouble(path + ".y"), config.getDouble(path + ".z"),
                    (float) config.getDouble(path + ".yaw"), (float) config.getDouble(path + ".pitch"));
            // Bukkit.getWorld returns null for a world that is not loaded. The raw entry is kept
            // so that saveGuardians can write it back.
            if (location.getWorld() == null) {
                plugin.getLogger().warning("World " + config.getString(path + ".world") + " is not loaded; guardian " + key + " was not loaded");
                unloadedGuardians.put(key, config.get(path));
                continue;
            }

            Guardian guardian = new Guardian(ownerId, ownerName, location);
            guardian.setGuardianId(guardianId);
            // Defaults apply to missing keys. The keys without one (radius, patrol speed and the
            // two combat flags) read as 0 or false.
            guardian.setProtectionRadius(config.getInt(path + ".radius"));
            guardian.setPatrolSpeed(config.getDouble(path + ".patrol-speed"));
            guardian.setWeaponOnCombatOnly(config.getBoolean(path + ".weapon-on-combat-only"));
            guardian.setAttackHostileMobs(config.getBoolean(path + ".attack-hostile-mobs"));
            guardian.setCustomName(config.getString(path + ".custom-name"));
            guardian.setDamageMultiplier(config.getDouble(path + ".damage-multiplier", 1.5));
            guardian.setMaxHealth(config.getDouble(path + ".max-health", 100.0));
            guardian.setLevel(config.getInt(path + ".level", 1));
            guardian.setExperience(config.getInt(path + ".experience", 0));
            guardian.setAutoEquipFromInventory(config.getBoolean(path + ".auto-equip", true));
            guardian.setUseRangedWeapons(config.getBoolean(path + ".use-ranged", true));
            guardian.setRangedAttackRange(config.getInt(path + ".ranged-range", 20));
            guardian.setArrowDamageMultiplier(config.getDouble(path + ".arrow-damage", 1.0));
            guardian.setAutoCollectDrops(config.getBoolean(path + ".auto-collect", true));
            guardian.setRegenerateHealth(config.getBoolean(path + ".regenerate", true));
            guardian.setHealthRegenRate(config.getDouble(path + ".regen-rate", 0.5));
            guardian.setImmuneToFire(config.getBoolean(path + ".immune-fire", false));
            guardian.setImmuneToExplosions(config.getBoolean(path + ".immune-explosions", false));
            guardian.setCanSwim(config.getBoolean(path + ".can-swim", true));
            guardian.setShowHologram(config.getBoolean(path + ".show-hologram", true));
            guardian.setShowParticles(config.getBoolean(path + ".show-particles", true));
            guardian.setPlaySounds(config.getBoolean(path + ".play-sounds", true));

            // Load stats
            guardian.getStats().setTotalKills(config.getInt(path + ".stats.total-kills", 0));
            guardian.getStats().setPlayerKills(config.getInt(path + ".stats.player-kills", 0));
            guardian.getStats().setMobKills(config.getInt(path + ".stats.mob-kills", 0));
            guardian.getStats().setTotalDamageDealt(config.getDouble(path + ".stats.damage-dealt", 0.0));
            guardian.getStats().setTotalDamageTaken(config.getDouble(path + ".stats.damage-taken", 0.0));
            guardian.getStats().setBlocksProtected(config.getInt(path + ".stats.blocks-protected", 0));
            guardian.getStats().setIntrudersWarned(config.getInt(path + ".stats.intruders-warned", 0));
            guardian.getStats().setItemsCollected(config.getInt(path + ".stats.items-collected", 0));

            String modeName = config.getString(path + ".patrol-mode", "RANDOM");
            // A missing or unknown mode name falls back to RANDOM instead of failing the load.
            try { guardian.setPatrolMode(Guardian.PatrolMode.valueOf(modeName)); } catch (IllegalArgumentException e) { guardian.setPatrolMode(Guardian.PatrolMode.RANDOM); }
            guardian.setHasArmor(config.getBoolean(path + ".has-armor", false));
            guardian.setSkinTexture(config.getString(path + ".skin-texture"));
            guardian.setTeleportToSpawn(config.getBoolean(path + ".teleport-to-spawn", true));
            
            config.getStringList(path + ".whitelist").forEach(uuid -> guardian.addToWhitelist(UUID.fromString(uuid)));
            config.getStringList(path + ".blacklist").forEach(uuid -> guardian.addToBlacklist(UUID.fromString(uuid)));
            config.getStringList(path + ".protected-blocks").forEach(guardian::addProtectedBlock);
            // An unknown material is skipped through the empty Optional. A malformed entry without
            // three parts throws and stops the load.
            for (String entry : config.getStringList(path + ".inventory")) {
                String[] parts = entry.split(":");
                XMaterial.matchXMaterial(parts[1]).map(XMaterial::parseItem).ifPresent(item -> {
                    item.setAmount(Integer.parseInt(parts[2]));
                    guardian.getGuardianInventory().setItem(Integer.parseInt(parts[0]), item);
                });
            }
            // Runs after every slot is restored, so it sees the whole saved inventory.
            guardian.countArrowsInInventory();
            
            // Spawned only after all settings are applied, so the entity and the ON_SPAWN commands
            // see the loaded values. Unlike createGuardian, the guardian is registered even when
            // this returns null, and the patrol task then retries the spawn.
            guardian.setEntity(spawnGuardianEntity(guardian));
            guardian.updateHealth();
            if (guardian.isHasArmor()) guardian.equipArmor();
            if (guardian.isAutoEquipFromInventory()) guardian.equipBestGear();
            if (guardian.isShowHologram()) guardian.getHologram().spawn();
            
            guardians.put(guardianId, guardian);
            playerGuardians.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(guardian);
            patrolAngles.put(guardianId, 0.0);
        }
        // Reports the size of the whole registry, including any guardians already there before
        // this call.
        plugin.getLogger().info("Loaded " + guardians.size() + " guardians!");
    }
}
