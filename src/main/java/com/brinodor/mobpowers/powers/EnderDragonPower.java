/*
 * Gives players whose stored power is ENDER_DRAGON or ENDER_DRAGON_V1 a hover flight that a quick
 * double jump turns on and off, and gives V1 holders crystal healing, block breaking in flight and
 * a fireball with a cooldown. Two repeating tasks run every tick: the flight task does jump
 * detection or flight steering for each online player, and the heal task points crystal beams and
 * heals. The flight sets and maps are shared by the tasks, the glide and damage listeners and quit
 * handling. currentCrystalByPlayer and beamCrystals tie each healed player to a crystal, so that
 * the crystal's explosion or removal can damage the player. When this plugin is disabled, cleanup
 * cancels the heal task, restores players who are flying and clears the beams.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Jukebox;
import org.bukkit.block.ShulkerBox;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class EnderDragonPower implements Listener {
    private final MobPowers plugin;

    /**
     * Speed cap for ENDER_DRAGON, in blocks per tick; with ACCELERATION 0.3 a player starting from
     * rest reaches 3.0 after 10 ticks of held input.
     */
    private static final double MAX_SPEED = 3.0;
    /**
     * Speed cap for ENDER_DRAGON_V1, reached after 20 ticks of held input from rest.
     */
    private static final double MAX_SPEED_V1 = 6.0;
    private static final double ACCELERATION = 0.3;   // speed gained per tick
    /**
     * Example: a velocity of 3.0 decays to 2.34, then 1.83, and is zeroed once its squared length
     * drops below 0.001.
     */
    private static final double DRAG_FACTOR = 0.78;   // velocity kept per tick without input

    /**
     * Maximum time between two jump-press edges for them to count as a double jump, in
     * milliseconds.
     */
    private static final long DOUBLE_JUMP_MS = 600;   // detection window

    /**
     * Current speed per flying player; it is set to 0 in activate and removed in deactivate.
     */
    private final Map<UUID, Double> speedMap = new HashMap<>();
    /**
     * Players currently in flight mode; this set decides whether the flight task steers a player
     * or only watches for a double jump.
     */
    private final Set<UUID> active = new HashSet<>();
    private final Set<UUID> glidingPose = new HashSet<>();   // players whose glide we've forced on
    /**
     * Holds a player only for the duration of the setGliding(false) call in setGlidingPose.
     */
    private final Set<UUID> intentionalStop = new HashSet<>(); // bypass our EntityToggleGlideEvent guard
    /**
     * Time of the last jump press that has not yet been paired into a double jump.
     */
    private final Map<UUID, Long> firstJumpTime = new HashMap<>();
    /**
     * Jump input from the previous tick, used to detect press edges rather than held presses.
     */
    private final Map<UUID, Boolean> prevJumpInput = new HashMap<>();

    private final BukkitTask flight_task;

    // ── Ender Crystal / Dragon V1 ──────────────────────────────────────────

    private static final double CRYSTAL_RANGE = 32.0;
    /**
     * Health points added on each heal, which happens once every HEAL_INTERVAL_TICKS ticks.
     */
    private static final double HEAL_AMOUNT = 1.0;
    private static final int HEAL_INTERVAL_TICKS = 10;
    /**
     * Damage dealt to each player whose current healing crystal is destroyed.
     */
    private static final double CRYSTAL_DESTROY_DAMAGE = 10.0;

    private final BukkitTask heal_task;
    /**
     * Counter advanced by tick(); healing happens when it is a multiple of HEAL_INTERVAL_TICKS.
     */
    private int ticks = 0;

    /**
     * Player to crystal that beamed at them on the last heal tick; handleCrystalDestroyed reads
     * this map to find the victims.
     */
    private final Map<UUID, UUID> currentCrystalByPlayer = new HashMap<>();
    /**
     * Crystals whose beam target this class has set, so the beam can be reset when the crystal is
     * no longer used.
     */
    private final Map<UUID, EnderCrystal> beamCrystals = new HashMap<>();
    /**
     * Guards against handling one crystal twice, for example when an explode event and a remove
     * event both fire for it; entries expire after 20 ticks.
     */
    private final Set<UUID> alreadyHandledDestroyedCrystals = new HashSet<>();

    /**
     * The block-breaking sweep moves the expanded player box forward in steps of this many blocks,
     * up to speed plus DRAGON_BREAK_LOOKAHEAD_EXTRA.
     */
    private static final double DRAGON_BREAK_STEP = 0.5;
    private static final double DRAGON_BREAK_LOOKAHEAD_EXTRA = 4.0;
    private static final double DRAGON_BREAK_EXPAND_XZ = 1.1;
    private static final double DRAGON_BREAK_EXPAND_Y = 1.1;

    public EnderDragonPower(MobPowers plugin) {
        this.plugin = plugin;

        // Each tick, active players are steered, and other power holders are only watched for a
        // double jump; a player activated this tick is first steered on the next tick.
        flight_task = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (active.contains(p.getUniqueId())) {
                        tickFlight(p);
                    } else if (hasPlayerPower(p)) {
                        tickJumpDetection(p);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        heal_task = Bukkit.getScheduler().runTaskTimer(
                plugin,
                this::tick,
                1L,
                1L
        );
    }

    /**
     * The power key is checked for presence before the stored power name is compared with either
     * variant.
     */
    private boolean hasPlayerPower(Player player) {
        return player.getPersistentDataContainer().has(PowersHandler.power_key) &&
                (PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name())
                        || PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name() + "_V1"));
    }

    /**
     * Gravity is switched off so the player hovers, and tickFlight sets velocity directly; speed
     * starts from 0.
     */
    private void activate(Player player) {
        UUID uuid = player.getUniqueId();
        active.add(uuid);
        speedMap.put(uuid, 0.0);
        // The second press is still held, so it must not look like a new edge to tickFlight.
        prevJumpInput.put(uuid, true); // prevent immediate double-jump detection
        // Hovering relies on gravity being off and on the velocity set each tick, not on the
        // regular flight mode.
        player.setFlying(false);
        player.setGravity(false);
    }

    /**
     * Returns early when the player is not active, so onQuit and cleanup can call it for any
     * player without side effects.
     */
    private void deactivate(Player player) {
        UUID uuid = player.getUniqueId();
        if (!active.remove(uuid)) return;
        speedMap.remove(uuid);
        setGlidingPose(player, false);
        player.setGravity(true);
    }

    private boolean isFlying(Player player) {
        return active.contains(player.getUniqueId());
    }

    private void shutdown() {
        flight_task.cancel();
    }

    /**
     * Detects a rising edge of the jump input. Example: a press at 1000 ms and another at 1400 ms
     * (400 < 600) activates flight; a press at 1700 ms instead starts a new window.
     */
    private void tickJumpDetection(Player player) {
        UUID uuid = player.getUniqueId();
        boolean jump = player.getCurrentInput().isJump();
        boolean prevJump = prevJumpInput.getOrDefault(uuid, false);

        if (jump && !prevJump) {
            Long first = firstJumpTime.get(uuid);
            long now = System.currentTimeMillis();
            if (first != null && (now - first) < DOUBLE_JUMP_MS) {
                activate(player);
                firstJumpTime.remove(uuid);
            } else {
                firstJumpTime.put(uuid, now);
            }
        }

        // Both branches store the current jump state, which the next tick uses to compare edges.
        if (!jump && prevJump) {
            prevJumpInput.put(uuid, false);
        } else {
            prevJumpInput.put(uuid, jump);
        }
    }

    /**
     * Runs each tick while a player is in flight: it ends flight on lost power, landing or a
     * double jump, and otherwise turns the inputs into a direction, a glide pose and a velocity.
     */
    private void tickFlight(Player player) {
        UUID uuid = player.getUniqueId();

        if (!hasPlayerPower(player)) {
            deactivate(player);
            return;
        }

        // Touching the ground ends flight and restores gravity.
        if (player.isOnGround()) {
            deactivate(player);
            return;
        }

        // double-jump to deactivate
        boolean jump = player.getCurrentInput().isJump();
        boolean prevJump = prevJumpInput.getOrDefault(uuid, false);
        if (jump && !prevJump) {
            Long first = firstJumpTime.get(uuid);
            long now = System.currentTimeMillis();
            if (first != null && (now - first) < DOUBLE_JUMP_MS) {
                deactivate(player);
                firstJumpTime.remove(uuid);
                // Marked as held so the same press is not taken as a first jump by
                // tickJumpDetection on the next tick.
                prevJumpInput.put(uuid, true);
                return;
            }
            // A press outside the window starts a new double-jump window.
            firstJumpTime.put(uuid, now);
        }
        prevJumpInput.put(uuid, jump);

        // horizontal input
        Location loc = player.getLocation();
        Input in = player.getCurrentInput();
        Vector dir = new Vector(0, 0, 0);

        // Forward adds the full look vector including pitch, so looking up while moving forward
        // climbs.
        if (in.isForward()) dir.add(loc.getDirection());
        if (in.isLeft() || in.isRight()) {
            // Strafe turns the yaw by 90 degrees and builds a horizontal unit vector. Example: at
            // yaw 0, right gives yaw 90, so (-1, 0, 0). When both strafe keys are held, right
            // wins.
            float yawDeg = loc.getYaw() + (in.isRight() ? 90 : -90);
            double rad = Math.toRadians(yawDeg);
            dir.add(new Vector(-Math.sin(rad), 0.0, Math.cos(rad)));
        }

        boolean hasInput = dir.lengthSquared() > 0.001;

        // glide pose
        if (hasInput != glidingPose.contains(uuid)) {
            setGlidingPose(player, hasInput);
        }

        if (hasInput) {
            // The cap depends on the variant. Example for V1: a current speed of 5.9 gives
            // min(6.2, 6.0) = 6.0.
            double speed = -1;
            if(PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name())) {
                speed = Math.min(speedMap.getOrDefault(uuid, 0.0) + ACCELERATION, MAX_SPEED);
            } else if(PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name()+"_V1")) {
                speed = Math.min(speedMap.getOrDefault(uuid, 0.0) + ACCELERATION, MAX_SPEED_V1);
            }
            speedMap.put(uuid, speed);

            // A V1 holder breaks blocks only while power_option_key holds the integer 1.
            if(PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name()+"_V1")
                    && player.getPersistentDataContainer().has(PowersHandler.power_option_key)
                    && player.getPersistentDataContainer().get(PowersHandler.power_option_key, PersistentDataType.INTEGER).equals(1)) {
                // The direction is normalized on a clone, because dir is normalized again below
                // for the velocity.
                Vector movementDir = dir.clone().normalize();
                breakDragonBlocksAhead(player, movementDir, speed);
            }

            // Velocity is replaced, not added, and dir is normalized, so forward plus strafe moves
            // at the same speed as forward alone.
            player.setVelocity(dir.normalize().multiply(speed));
        } else {
            // Releasing all input resets the built-up speed, so the next input starts again from
            // ACCELERATION.
            speedMap.put(uuid, 0.0);
            Vector vel = player.getVelocity().multiply(DRAG_FACTOR);
            player.setVelocity(vel.lengthSquared() < 0.001 ? new Vector(0, 0, 0) : vel);
        }
    }

    /**
     * When the glide stops, setGliding(false) is wrapped in intentionalStop so that onToggleGlide
     * does not cancel the stop.
     */
    private void setGlidingPose(Player player, boolean gliding) {
        UUID uuid = player.getUniqueId();
        if (gliding) {
            glidingPose.add(uuid);
            player.setGliding(true);
        } else {
            glidingPose.remove(uuid);
            if (player.isGliding()) {
                intentionalStop.add(uuid);
                player.setGliding(false);
                intentionalStop.remove(uuid);
            }
        }
    }

    /**
     * While a player is active, any toggle that ends gliding is cancelled unless setGlidingPose
     * itself caused it, so the glide pose forced on stays on.
     */
    @EventHandler
    public void onToggleGlide(EntityToggleGlideEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        UUID uuid = p.getUniqueId();
        if (!active.contains(uuid)) return;
        if (intentionalStop.contains(uuid)) return;

        if (!e.isGliding()) {
            e.setCancelled(true);
        }
    }

    /**
     * Active players take no fall damage; other damage causes pass through.
     */
    @EventHandler(ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!active.contains(p.getUniqueId())) return;
        if (e.getCause() == EntityDamageEvent.DamageCause.FALL) {
            e.setCancelled(true);
        }
    }

    /**
     * Clears all flight state for the leaving player; deactivate restores gravity first.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        deactivate(e.getPlayer());
        firstJumpTime.remove(uuid);
        prevJumpInput.remove(uuid);
        stopHealing(e.getPlayer());
    }

    // ── Ender Crystal Healing ─────────────────────────────────────────────────

    private void tick() {
        ticks++;
        Set<UUID> crystalsUsedThisTick = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!canUseCrystalHealing(player)) {
                stopHealing(player);
                continue;
            }

            EnderCrystal nearestCrystal = findNearestCrystal(player);

            if (nearestCrystal == null) {
                stopHealing(player);
                continue;
            }

            UUID playerId = player.getUniqueId();
            UUID crystalId = nearestCrystal.getUniqueId();

            currentCrystalByPlayer.put(playerId, crystalId);
            beamCrystals.put(crystalId, nearestCrystal);
            crystalsUsedThisTick.add(crystalId);

            Location beamTarget = player.getLocation();
            // The beam aims one block below the player's location.
            beamTarget.setY(beamTarget.getY() - 1.0);
            nearestCrystal.setBeamTarget(beamTarget);

            // The counter is shared, so all qualifying players heal on the same tick.
            if (ticks % HEAL_INTERVAL_TICKS == 0) {
                healLikeDragon(player);
            }
        }

        clearUnusedBeams(crystalsUsedThisTick);
    }

    private boolean canUseCrystalHealing(Player player) {
        if (player == null) {
            return false;
        }

        if (!player.isOnline() || !player.isValid() || player.isDead()) {
            return false;
        }

        return hasCrystalHealingCondition(player);
    }

    /**
     * Unlike flight, healing is limited to the V1 variant.
     */
    private boolean hasCrystalHealingCondition(Player player) {
        return PowersHandler.hasPlayerPower(player)
                && PowersHandler.getPlayerPower(player).equals(EntityType.ENDER_DRAGON.name() + "_V1");
    }

    /**
     * Scans nearby entities in a box of half-size CRYSTAL_RANGE and keeps the live crystal in the
     * same world with the smallest squared distance; on a tie the first one found is kept.
     */
    private EnderCrystal findNearestCrystal(Player player) {
        Location playerLocation = player.getLocation();
        EnderCrystal nearestCrystal = null;
        double nearestDistanceSquared = Double.MAX_VALUE;

        for (Entity entity : player.getNearbyEntities(CRYSTAL_RANGE, CRYSTAL_RANGE, CRYSTAL_RANGE)) {
            if (!(entity instanceof EnderCrystal crystal)) {
                continue;
            }

            if (!crystal.isValid() || crystal.isDead()) {
                continue;
            }

            Location crystalLocation = crystal.getLocation();

            if (!sameWorld(playerLocation, crystalLocation)) {
                continue;
            }

            if (!isInsideCrystalRange(playerLocation, crystalLocation)) {
                continue;
            }

            double distanceSquared = playerLocation.distanceSquared(crystalLocation);

            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearestCrystal = crystal;
            }
        }

        return nearestCrystal;
    }

    private boolean sameWorld(Location first, Location second) {
        if (first.getWorld() == null || second.getWorld() == null) {
            return false;
        }

        return first.getWorld().equals(second.getWorld());
    }

    /**
     * This is a cube test, not a sphere: a crystal offset by (32, 32, 32), about 55.4 blocks away,
     * still counts.
     */
    private boolean isInsideCrystalRange(Location playerLocation, Location crystalLocation) {
        return Math.abs(playerLocation.getX() - crystalLocation.getX()) <= CRYSTAL_RANGE
                && Math.abs(playerLocation.getY() - crystalLocation.getY()) <= CRYSTAL_RANGE
                && Math.abs(playerLocation.getZ() - crystalLocation.getZ()) <= CRYSTAL_RANGE;
    }

    /**
     * Adds HEAL_AMOUNT without passing the maximum. Example: 19.5 of 20 becomes 20, and a player
     * already at 20 is left alone.
     */
    private void healLikeDragon(Player player) {
        double maxHealth = getMaxHealth(player);
        double currentHealth = player.getHealth();

        if (currentHealth >= maxHealth) {
            return;
        }

        player.setHealth(Math.min(maxHealth, currentHealth + HEAL_AMOUNT));
    }

    /**
     * Uses the MAX_HEALTH attribute and falls back to getMaxHealth when the attribute is absent.
     */
    private double getMaxHealth(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.MAX_HEALTH);

        if (attribute != null) {
            return attribute.getValue();
        }

        return player.getMaxHealth();
    }

    /**
     * Only forgets the link to the crystal; the beam is reset by clearUnusedBeams once no player
     * used that crystal this tick.
     */
    private void stopHealing(Player player) {
        currentCrystalByPlayer.remove(player.getUniqueId());
    }

    /**
     * Drops entries for crystals that are dead, invalid or not used this tick; the beam target is
     * reset only on crystals that still exist.
     */
    private void clearUnusedBeams(Set<UUID> crystalsUsedThisTick) {
        Iterator<Map.Entry<UUID, EnderCrystal>> iterator = beamCrystals.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, EnderCrystal> entry = iterator.next();
            UUID crystalId = entry.getKey();
            EnderCrystal crystal = entry.getValue();

            if (!crystal.isValid() || crystal.isDead() || !crystalsUsedThisTick.contains(crystalId)) {
                if (crystal.isValid() && !crystal.isDead()) {
                    crystal.setBeamTarget(null);
                }

                iterator.remove();
            }
        }
    }

    /**
     * MONITOR with ignoreCancelled reacts only to crystal explosions that actually went ahead.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrystalExplode(EntityExplodeEvent event) {
        if (!(event.getEntity() instanceof EnderCrystal crystal)) {
            return;
        }

        handleCrystalDestroyed(crystal, event.getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCrystalRemove(EntityRemoveEvent event) {
        if (!(event.getEntity() instanceof EnderCrystal crystal)) {
            return;
        }

        // Chunk unloads remove crystals without destroying them, so they do not damage the linked
        // players.
        if (event.getCause() == EntityRemoveEvent.Cause.UNLOAD) {
            return;
        }

        handleCrystalDestroyed(crystal, crystal.getLocation());
    }

    /**
     * Set.add returns false for an id already handled, which makes the damage below apply at most
     * once per crystal within the 20-tick window.
     */
    private void handleCrystalDestroyed(EnderCrystal crystal, Location damageLocation) {
        UUID destroyedCrystalId = crystal.getUniqueId();

        if (!alreadyHandledDestroyedCrystals.add(destroyedCrystalId)) {
            return;
        }

        Bukkit.getScheduler().runTaskLater(
                plugin,
                () -> alreadyHandledDestroyedCrystals.remove(destroyedCrystalId),
                20L
        );

        // The damage is an explosion-type source placed at the crystal, or at the explosion
        // location.
        DamageSource damageSource = DamageSource.builder(DamageType.EXPLOSION)
                .withDamageLocation(damageLocation)
                .build();

        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID healingCrystalId = currentCrystalByPlayer.get(player.getUniqueId());

            if (!destroyedCrystalId.equals(healingCrystalId)) {
                continue;
            }

            if (!player.isValid() || player.isDead()) {
                continue;
            }

            // After taking damage the player is unlinked, so a second event cannot hit them again
            // through this map.
            player.damage(CRYSTAL_DESTROY_DAMAGE, damageSource);
            currentCrystalByPlayer.remove(player.getUniqueId());
        }

        beamCrystals.remove(destroyedCrystalId);
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        // PluginDisableEvent fires for every plugin, so only this plugin's own disable triggers
        // cleanup.
        if (!event.getPlugin().equals(plugin)) {
            return;
        }

        cleanup();
    }

    private void cleanup() {
        // deactivate does nothing for inactive players, so calling it on every online player is
        // harmless.
        heal_task.cancel();
        // Players still in flight get their gravity and pose back.
        for (Player player : Bukkit.getOnlinePlayers()) {
            deactivate(player);
        }
        for (EnderCrystal crystal : beamCrystals.values()) {
            if (crystal.isValid() && !crystal.isDead()) {
                crystal.setBeamTarget(null);
            }
        }

        currentCrystalByPlayer.clear();
        beamCrystals.clear();
        alreadyHandledDestroyedCrystals.clear();
    }

    // ─── Ender Dragon V1 Abilities ────────────────────────────────────────────

    public void launchFireball(Player player, int cooldown) {
        // While power_cooldown_key is present it holds the remaining cooldown, which is shown instead of firing.
        if(player.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            player.sendActionBar(Component.text("Dragon Fireball available in: ", NamedTextColor.WHITE)
                    .append(Component.text(PowersHandler.TimeFormatter(player.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
            return;
        }

        // The fireball spawns one block ahead of the eyes along the look direction, then 0.5
        // blocks lower relative to the view.
        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection().normalize();

        Vector movementDir = dir.clone().normalize();

        Location spawnLoc = eyeLoc.clone();

        // Avanti: un po' davanti al giocatore
        spawnLoc.add(movementDir);

        // Abbassa la sfera di una quantità fissa, indipendente dalla velocità.
        double verticalCorrection = 0.5;

        Vector worldUp = new Vector(0, 1, 0);
        // right = look × up. Example: looking north, (0, 0, -1) × (0, 1, 0) = (1, 0, 0), then
        // cameraUp = right × look = (0, 1, 0). The cross product is near zero when looking
        // straight up or down.
        Vector right = movementDir.clone().crossProduct(worldUp);

        Vector cameraUp;

        if (right.lengthSquared() < 0.0001) {
            // Se il player guarda quasi dritto verso l'alto o verso il basso,
            // facciamo un fallback stabile.
            cameraUp = worldUp.clone();
        } else {
            right.normalize();
            cameraUp = right.clone().crossProduct(movementDir).normalize();
        }

        // Sottrae verso il basso rispetto alla visuale del player.
        spawnLoc.subtract(cameraUp.multiply(verticalCorrection));

        player.getWorld().spawn(spawnLoc, DragonFireball.class, fb -> {
            fb.setShooter(player);
            // Sets the fireball's acceleration to 0.1 along the look direction.
            fb.setAcceleration(dir.clone().multiply(0.1));
        });

        player.getWorld().playSound(spawnLoc, Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.0f, 1.0f);
        // Stores the cooldown, so later calls show the remaining time while the key is present.
        player.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }


    /**
     * Sweeps the player's box, expanded by 1.1 blocks, along the direction in 0.5-block steps.
     * Example: at speed 6, lookAhead is 10, giving 21 box positions from 0 to 10; the checked set
     * visits each block once.
     */
    private void breakDragonBlocksAhead(Player player, Vector movementDirection, double speed) {
        if (movementDirection.lengthSquared() < 0.0001) {
            return;
        }

        World world = player.getWorld();
        Vector dir = movementDirection.clone().normalize();

        // Adatta la range in base alla velocità.
        double lookAhead = Math.max(DRAGON_BREAK_LOOKAHEAD_EXTRA, speed + DRAGON_BREAK_LOOKAHEAD_EXTRA);

        BoundingBox baseBox = player.getBoundingBox()
                .expand(DRAGON_BREAK_EXPAND_XZ, DRAGON_BREAK_EXPAND_Y, DRAGON_BREAK_EXPAND_XZ);

        Set<String> checked = new HashSet<>();

        for (double distance = 0.0; distance <= lookAhead; distance += DRAGON_BREAK_STEP) {
            BoundingBox box = baseBox.clone().shift(dir.clone().multiply(distance));
            breakBlocksInsideBox(world, box, checked);
        }
    }

    private void breakBlocksInsideBox(World world, BoundingBox box, Set<String> checked) {
        // Flooring both min and max makes the range inclusive, so blocks only touched by a box
        // edge are included.
        int minX = (int) Math.floor(box.getMinX());
        int minY = (int) Math.floor(box.getMinY());
        int minZ = (int) Math.floor(box.getMinZ());

        int maxX = (int) Math.floor(box.getMaxX());
        int maxY = (int) Math.floor(box.getMaxY());
        int maxZ = (int) Math.floor(box.getMaxZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // The coordinate string is the key that dedupes blocks across the overlapping
                    // boxes of one sweep.
                    String key = x + "," + y + "," + z;

                    if (!checked.add(key)) {
                        continue;
                    }

                    Block block = world.getBlockAt(x, y, z);
                    destroyBlockLikeDragon(block);
                }
            }
        }
    }

    /**
     * Air and passable blocks are skipped first, and then the listed materials are kept.
     */
    private boolean canDragonBreak(Block block) {
        Material type = block.getType();

        if (type.isAir()) {
            return false;
        }

        // I blocchi attraversabili non vengono rotti.
        if (block.isPassable()) {
            return false;
        }

        return switch (type) {
            // Blocchi che il drago non rompe
            case OBSIDIAN,
                    CRYING_OBSIDIAN,
                    BEDROCK,
                    BARRIER,
                    STRUCTURE_BLOCK,
                    JIGSAW,
                    COMMAND_BLOCK,
                    CHAIN_COMMAND_BLOCK,
                    REPEATING_COMMAND_BLOCK,
                    RESPAWN_ANCHOR,
                    REINFORCED_DEEPSLATE,
                    LIGHT,
                    END_PORTAL,
                    END_PORTAL_FRAME,
                    END_GATEWAY,
                    FIRE,
                    SOUL_FIRE,
                    TEST_BLOCK,
                    TEST_INSTANCE_BLOCK,
                    END_STONE,
                    IRON_BARS,
                    MOVING_PISTON -> false;

            default -> true;
        };
    }

    private void destroyBlockLikeDragon(Block block) {
        if (!canDragonBreak(block)) {
            return;
        }

        // Contents are read from the block state before the block is set to air.
        dropContainerContentsLikeDragon(block);

        // Passing false skips physics updates to neighboring blocks when the block is removed.
        block.setType(Material.AIR, false);
    }

    /**
     * Returns without dropping anything for ender chests and shulker boxes; a jukebox drops only
     * its record.
     */
    private void dropContainerContentsLikeDragon(Block block) {
        Material type = block.getType();

        if (type == Material.ENDER_CHEST) {
            return;
        }

        BlockState state = block.getState();

        if (state instanceof ShulkerBox) {
            return;
        }

        Location dropLocation = block.getLocation().add(0.5, 0.5, 0.5);
        World world = block.getWorld();

        if (state instanceof Jukebox jukebox) {
            if (jukebox.hasRecord()) {
                ItemStack record = jukebox.getRecord();

                if (!record.getType().isAir()) {
                    world.dropItemNaturally(dropLocation, record.clone());
                }
            }

            return;
        }

        if (state instanceof BlockInventoryHolder holder) {
            Inventory inventory;

            // For a chest, getBlockInventory gives only this block's own half of the inventory.
            if (state instanceof Chest chest) {
                inventory = chest.getBlockInventory();
            } else {
                inventory = holder.getInventory();
            }

            for (ItemStack item : inventory.getContents()) {
                if (item == null || item.getType().isAir()) {
                    continue;
                }

                world.dropItemNaturally(dropLocation, item.clone());
            }

            // The inventory is emptied after its items are dropped.
            inventory.clear();
        }
    }
}
