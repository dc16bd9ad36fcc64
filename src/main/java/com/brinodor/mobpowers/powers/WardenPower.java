/*
 * Provides Warden-style abilities for a LivingEntity caster: one charged sonic beam, a repeated
 * beam, a sphere that expands from the caster, and a Darkness pulse on nearby players. Each attack
 * first checks the cooldown tag in the caster's persistent data, then the shared isAttacking map.
 * It then plays the charge sound and starts a 34-tick particle task alongside a second scheduled
 * task that releases the attack once the charge ends. Beams and spheres deal SONIC_BOOM damage and
 * add knockback. With remove_powers set, they also strip player powers or drop players to 1
 * health, and turn tagged potions into glass bottles.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Holds only static members, so isAttacking is one map shared by every caster and keyed by UUID.
 */
public class WardenPower {
    // Constants
    private static final double BEAM_RADIUS = 1.0;
    
    /** Charge duration in ticks before the attack is released */
    private static final long CHARGE_TICKS = 34;
    /**
     * Used twice: as the half-size of the search box and exact distance cut-off when sphere
     * targets are gathered, and as the final radius the expansion reaches.
     */
    private static final double SPHERE_RADIUS = 10.0;
    /**
     * Written over the vertical part of the outward push, so every sphere hit lifts the target by
     * this amount.
     */
    private static final double SPHERE_KNOCKBACK_Y = 0.5;
    /**
     * Scales the normalized outward direction. That direction still holds any height difference,
     * so a target well above or below the center gets less horizontal push.
     */
    private static final double SPHERE_KNOCKBACK_H = 2.5;

    /**
     * The presence of a UUID alone blocks a second fire, fireContinuous or fireSphere from that
     * caster; the Boolean value is never read. Entries are removed only inside the scheduled
     * attack tasks below.
     */
    private static final HashMap<UUID, Boolean> isAttacking = new HashMap<>();
    /**
     * The expansion task draws for tick 0 through 12, 13 runs in all, so the radius grows by 10/12
     * ≈ 0.83 blocks per tick.
     */
    private static final long SPHERE_EXPANSION_TICKS = 12;

    /**
     * Charges for CHARGE_TICKS, then fires one beam. The particle task and the delayed beam task
     * are both scheduled in this call and run independently of each other.
     */
    public static void fire(
        LivingEntity p, 
        PowersHandler.CompoundType type, 
        double damage, 
        boolean remove_powers, 
        int cooldown) 
    {
        // The power_cooldown_key tag is both the cooldown flag and the remaining time. While it is present the
        // attack is refused and the stored integer is shown.
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            p.sendActionBar(Component.text("Sonic boom available in: ",NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter((p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }
        // Checked after the cooldown because a charging caster has no cooldown tag yet; without
        // this it could queue a second beam.
        if (isAttacking.containsKey(p.getUniqueId())) {
            return;
        }

        // The sound plays at the eye position captured now, while the particles below re-read the
        // eye location every tick and so follow the caster's movement.
        Location location = p.getEyeLocation();
        isAttacking.put(p.getUniqueId(), true);
        location.getWorld().playSound(location, Sound.ENTITY_WARDEN_SONIC_CHARGE, 3, 1);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Stop after completing frames
                if (ticks >= CHARGE_TICKS) {
                    cancel();
                    return;
                }

                // ticks counts 0 to 33, so particles are drawn only on ticks 0 through 22, and the
                // last 11 ticks of the charge have none.
                if (ticks < 22.1) {
                    // A point 0.5 below the eyes and 0.3 forward along the look direction.
                    // getEyeLocation and getDirection return new objects, so the clone and
                    // multiply do not change the caster.
                    Location chest = p.getEyeLocation().clone()
                        .subtract(0, 0.5, 0)
                        .add(p.getEyeLocation().getDirection().multiply(0.3));

                    // Six particles per tick, each shifted up to ±0.2 on every axis, giving a
                    // cloud about 0.4 blocks across. A count of 1 with zero spread and zero speed
                    // places each particle exactly at its point.
                    for (int i = 0; i < 6; i++) {
                        double offsetX = (Math.random() - 0.5) * 0.4;
                        double offsetY = (Math.random() - 0.5) * 0.4;
                        double offsetZ = (Math.random() - 0.5) * 0.4;

                        chest.getWorld().spawnParticle(
                            Particle.SCULK_SOUL,
                            chest.clone().add(offsetX, offsetY, offsetZ),
                            1,
                            0, 0, 0,
                            0
                        );

                        // The second particle type uses the very same offset, so both layers
                        // overlap.
                        if (remove_powers) {
                            chest.getWorld().spawnParticle(
                                Particle.COPPER_FIRE_FLAME,
                                chest.clone().add(offsetX, offsetY, offsetZ),
                                1,
                                0, 0, 0,
                                0
                            );
                        }
                    }
                }

                // The counter is incremented after drawing, so the cancel check first sees 34 on
                // the 35th run.
                ticks++;
            }
        }.runTaskTimer(MobPowers.getInstance(), 0, 1);

        // Delay beam firing until charge completes
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs once, CHARGE_TICKS after the call. A dead caster gets no beam and no
                // cooldown, but the charging mark is still cleared so the same UUID can fire
                // again.
                if (p.isDead()) {
                    isAttacking.remove(p.getUniqueId());
                    return;
                }
                // Proceed with beam shooting after charge completes
                shootBeam(p, type, damage, remove_powers);
                // The cooldown is written only after the beam, so the refusal message starts once
                // the attack has landed.
                p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
                isAttacking.remove(p.getUniqueId());
            }
        }.runTaskLater(MobPowers.getInstance(), CHARGE_TICKS);
    }
    
    /**
     * Uses the same charge as fire, then repeats shootBeam every intervalTicks, starting at
     * CHARGE_TICKS. elapsed grows by intervalTicks per shot, and the run stops once it reaches
     * durationTicks. With 40 and 10 the beam fires at elapsed 0, 10, 20 and 30, four shots, and
     * the fifth run ends it. Death also ends the run, and in that case the cooldown is still
     * written.
     */
    public static void fireContinuous(LivingEntity p, PowersHandler.CompoundType type, double damage, long durationTicks, long intervalTicks, boolean remove_powers, int cooldown) {
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            p.sendActionBar(Component.text("Sonic boom available in: ",NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
            return;
        }
        if (isAttacking.containsKey(p.getUniqueId())) {
            return;
        }

        isAttacking.put(p.getUniqueId(), true);

        Location location = p.getEyeLocation();
        location.getWorld().playSound(location, Sound.ENTITY_WARDEN_SONIC_CHARGE, 3, 1);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Stop after completing frames
                if (ticks >= CHARGE_TICKS) {
                    cancel();
                    return;
                }

                if (ticks < 22.1) {
                    Location chest = p.getEyeLocation().clone()
                        .subtract(0, 0.5, 0)
                        .add(p.getEyeLocation().getDirection().multiply(0.3));

                    for (int i = 0; i < 6; i++) {
                        double offsetX = (Math.random() - 0.5) * 0.4;
                        double offsetY = (Math.random() - 0.5) * 0.4;
                        double offsetZ = (Math.random() - 0.5) * 0.4;

                        chest.getWorld().spawnParticle(
                            Particle.SCULK_SOUL,
                            chest.clone().add(offsetX, offsetY, offsetZ),
                            1,
                            0, 0, 0,
                            0
                        );

                        if (remove_powers) {
                            chest.getWorld().spawnParticle(
                                Particle.COPPER_FIRE_FLAME,
                                chest.clone().add(offsetX, offsetY, offsetZ),
                                1,
                                0, 0, 0,
                                0
                            );
                        }
                    }
                }

                ticks++;
            }
        }.runTaskTimer(MobPowers.getInstance(), 0, 1);
        // The first run coincides with the end of the charge because its initial delay is
        // CHARGE_TICKS.
        new BukkitRunnable() {
            long elapsed = 0;

            @Override
            public void run() {
                // A durationTicks of zero or less ends the run on the first pass without any beam.
                if (p.isDead() || elapsed >= durationTicks) {
                    p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
                    isAttacking.remove(p.getUniqueId());
                    cancel();
                    return;
                }

                shootBeam(p, type, damage, remove_powers);
                elapsed += intervalTicks;
            }
        }.runTaskTimer(MobPowers.getInstance(), CHARGE_TICKS, intervalTicks);
        // Runs right after scheduling, before any beam. From here on the cooldown tag is present,
        // so repeat calls during the volley get the cooldown message. The end branch above writes
        // the full value again when the volley stops.
        p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }

    /**
     * Same guards and charge as fire, but the delayed task releases a sphere centered on the
     * caster's feet instead of a beam, so no CompoundType is needed.
     */
    public static void fireSphere(LivingEntity p, double damage, boolean remove_powers, int cooldown) {
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            p.sendActionBar(Component.text("Sonic boom available in: ", NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter((p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }
        if (isAttacking.containsKey(p.getUniqueId())) {
            return;
        }

        Location location = p.getEyeLocation();
        isAttacking.put(p.getUniqueId(), true);
        location.getWorld().playSound(location, Sound.ENTITY_WARDEN_SONIC_CHARGE, 3, 1);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= CHARGE_TICKS) {
                    cancel();
                    return;
                }

                if (ticks < 22.1) {
                    Location chest = p.getEyeLocation().clone()
                        .subtract(0, 0.5, 0)
                        .add(p.getEyeLocation().getDirection().multiply(0.3));

                    for (int i = 0; i < 6; i++) {
                        double offsetX = (Math.random() - 0.5) * 0.4;
                        double offsetY = (Math.random() - 0.5) * 0.4;
                        double offsetZ = (Math.random() - 0.5) * 0.4;

                        chest.getWorld().spawnParticle(
                            Particle.SCULK_SOUL,
                            chest.clone().add(offsetX, offsetY, offsetZ),
                            1,
                            0, 0, 0,
                            0
                        );

                        if (remove_powers) {
                            chest.getWorld().spawnParticle(
                                Particle.COPPER_FIRE_FLAME,
                                chest.clone().add(offsetX, offsetY, offsetZ),
                                1,
                                0, 0, 0,
                                0
                            );
                        }
                    }
                }

                ticks++;
            }
        }.runTaskTimer(MobPowers.getInstance(), 0, 1);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (p.isDead()) {
                    isAttacking.remove(p.getUniqueId());
                    return;
                }
                // The sphere deals its damage over the next 13 ticks, while the charging mark is
                // cleared right away. During the expansion, only the cooldown tag holds back a new
                // attack.
                shootSphere(p, damage, remove_powers);
                p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
                isAttacking.remove(p.getUniqueId());
            }
        }.runTaskLater(MobPowers.getInstance(), CHARGE_TICKS);
    }

    /**
     * Applies Darkness to other online players within 20 blocks in the caster's world, and plays a
     * double heartbeat for the caster and each affected player. It checks the cooldown but not
     * isAttacking, and it writes the cooldown even when nobody was in range.
     */
    public static void giveDarkness(
            Player p, 
            int cooldown) 
    {
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            p.sendActionBar(Component.text("Darkness available in: ",NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter((p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }

        p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1, 1);
        // The second heartbeat 10 ticks later makes the double beat.
        Bukkit.getScheduler().runTaskLater(MobPowers.getInstance(), () -> p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1, 1), 10);
        for (Player p1 : Bukkit.getOnlinePlayers()) {
            if (p1 == p) continue;
            // The same-world test comes first because Location.distance throws for locations in
            // different worlds.
            if (p1.getWorld().equals(p.getWorld()) && p1.getLocation().distance(p.getLocation()) <= 20) {
                // Players whose power is WARDEN or WARDEN_V1 are spared; hasPlayerPower is checked
                // before the power string is compared.
                if (PowersHandler.hasPlayerPower(p1)) {
                    if (PowersHandler.getPlayerPower(p1).equals(EntityType.WARDEN.name()) || PowersHandler.getPlayerPower(p1).equals(EntityType.WARDEN.name() + "_V1")) continue;
                }
                // 260 ticks of Darkness at level I, not ambient and without particles, but with
                // its icon shown.
                p1.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 260, 0, false, false, true));
                p1.playSound(p1.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1, 1);
                Bukkit.getScheduler().runTaskLater(MobPowers.getInstance(), () -> p1.playSound(p1.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1, 1), 10);
            }
        }
        p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }
    
    // Beam Attack Implementation
    private static void shootBeam(
        LivingEntity caster, 
        PowersHandler.CompoundType type,
        double damage, 
        boolean remove_powers) 
    {
        double MAX_RANGE = 0;
        double KNOCKBACK_Y = 0;
        double KNOCKBACK_H = 0;

        // V gives range 15, lift 0.5 and horizontal push 2.5; V1 gives 25, 1.0 and 5.0. Any other
        // type throws before any sound or damage.
        if (type.equals(PowersHandler.CompoundType.V)) {
            MAX_RANGE = 15;
            KNOCKBACK_Y = 0.5;
            KNOCKBACK_H = 2.5;
        } else if (type.equals(PowersHandler.CompoundType.V1)) {
            MAX_RANGE = 25;
            KNOCKBACK_Y = 1.0;
            KNOCKBACK_H = 5.0;
        } else {
            throw new IllegalArgumentException("Invalid compound type");
        }

        Location eyeLoc = caster.getEyeLocation();
        // Normalized so the dot product below is a true distance along the beam.
        Vector dir = eyeLoc.getDirection().normalize();
        
        // Sound effect
        eyeLoc.getWorld().playSound(eyeLoc, Sound.ENTITY_WARDEN_SONIC_BOOM, 3, 1);

        // Beam collision detection
        List<LivingEntity> targets = new ArrayList<>();
        // The cube of half-size MAX_RANGE around the eyes is only a coarse prefilter; the
        // projection test below decides the hit.
        for (Entity entity : caster.getWorld().getNearbyEntities(
                eyeLoc, MAX_RANGE, MAX_RANGE, MAX_RANGE)) {
            
            if (entity == caster || !(entity instanceof LivingEntity living)) continue;

            // Calculate entity position relative to beam
            Vector toEntity = entity.getLocation().add(0, entity.getHeight()/2, 0)
                .toVector().subtract(eyeLoc.toVector());
            // dot is how far along the beam the target's mid-height point lies. Targets behind the
            // caster (negative) or past MAX_RANGE are skipped.
            double dot = toEntity.dot(dir);
            
            if (dot < 0 || dot > MAX_RANGE) continue;

            // Check distance from beam axis
            Vector projected = dir.clone().multiply(dot);
            double perpendicularDist = toEntity.clone().subtract(projected).length();
            
            // Hit if the mid-height point is within BEAM_RADIUS plus half the entity's width of
            // the axis. Example: a target 10 ahead and 1.5 to the side with width 0.6 gives 1.5
            // against 1.0 + 0.3 = 1.3, so it is missed.
            if (perpendicularDist <= BEAM_RADIUS + entity.getWidth() / 2) {
                targets.add(living);
            }
        }

        // Visual beam effect, drawn up to the farthest target
        double distance = targets.stream()
        .mapToDouble(t -> eyeLoc.distance(t.getLocation()))
        .max()
        .orElse(MAX_RANGE); // default si aucun hit
        // The drawn length is measured to each target's feet, not to the mid-height point used for
        // hitting. With no hits, the beam is drawn at full range.
        spawnBeamParticles(eyeLoc, dir, distance);

        // Apply effects to targets
        for (LivingEntity target : targets) {
            // The caster is both the causing and the direct entity, so the damage is credited to
            // it as a sonic boom.
            DamageSource source = DamageSource.builder(DamageType.SONIC_BOOM).withCausingEntity(caster).withDirectEntity(caster).build();
            target.damage(damage, source);
            
            // Knockback
            Vector kb = dir.clone()
                .multiply(KNOCKBACK_H)
                .setY(KNOCKBACK_Y);
            // setY replaces the vertical part of the scaled direction, so every target gets the
            // same lift whatever the aim pitch. The push is added to the current velocity rather
            // than replacing it.
            target.setVelocity(target.getVelocity().add(kb));

            // This applies to players only. A tagged player loses its powers, and an untagged one
            // is cut to 1 health if above it. Potions tagged power_key with any value but RADIOACTIVE,
            // or tagged compound_stage_key, become empty glass bottles; power_key is read as a STRING on tagged
            // potions.
            if (remove_powers && target instanceof Player) {
                if (target.getPersistentDataContainer().has(PowersHandler.power_key)) {
                    MobPowers.getInstance().powershandler.RemovePowers((Player) target);
                } else {
                    if (target.getHealth() > 1) target.setHealth(1);
                }
                for (int i = 0; i < ((Player) target).getInventory().getContents().length; i++) {
                    // The same index i is used to read and to replace, so the bottle lands in the
                    // slot that was tested; empty slots return null and are skipped.
                    if (((Player) target).getInventory().getItem(i) != null && ((Player) target).getInventory().getItem(i).getType().equals(Material.POTION)) {
                        if ((((Player) target).getInventory().getItem(i).getPersistentDataContainer().has(PowersHandler.power_key) && !(((Player) target).getInventory().getItem(i).getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING).equals(PowersHandler.CompoundType.RADIOACTIVE.name()))) || ((Player) target).getInventory().getItem(i).getPersistentDataContainer().has(PowersHandler.compound_stage_key)) ((Player) target).getInventory().setItem(i, new ItemStack(Material.GLASS_BOTTLE));
                    }
                }
                // The off-hand is tested with the same rule through its EquipmentSlot.
                if (((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND) != null && ((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.POTION)) {
                    if ((((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().has(PowersHandler.power_key) && !(((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING).equals(PowersHandler.CompoundType.RADIOACTIVE.name()))) || ((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().has(PowersHandler.compound_stage_key)) ((Player) target).getInventory().setItem(EquipmentSlot.OFF_HAND, new ItemStack(Material.GLASS_BOTTLE));
                }
            }
        }
    }

    // Sphere Attack Implementation
    private static void shootSphere(LivingEntity caster, double damage, boolean remove_powers) {
        Location center = caster.getLocation();
        center.getWorld().playSound(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 3, 1);
        // The center is the caster's feet captured here, so the sphere stays where it started even
        // if the caster moves.
        animateSphereExpansion(caster, center, damage, remove_powers);
    }

    private static void spawnBeamParticles(Location origin, Vector dir, double distance) {
        // One particle every 0.5 blocks, both ends included. Distance 15 gives 30 steps and 31
        // particles from 0 to 15; the int cast drops a remainder, so 7.3 gives 14 steps ending at
        // 7.0.
        int steps = (int) (distance / 0.5);
        for (int i = 0; i <= steps; i++) {
            Location point = origin.clone().add(dir.clone().multiply(i * 0.5));
            point.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);
        }
    }

    private static void spawnSphereParticles(Location center, double radius) {
        // At tick 0 the radius is 0, so a single particle marks the center.
        if (radius < 0.2) {
            center.getWorld().spawnParticle(Particle.SONIC_BOOM, center, 1, 0, 0, 0, 0);
            return;
        }
        int rings = 10;
        double baseDensity = 4.0;
        for (int r = 0; r <= rings; r++) {
            // Rings run from phi = -90° at r 0 to +90° at r 10 in 18° steps. Each ring has
            // radius·cos(phi) and sits at height radius·sin(phi).
            double phi = Math.PI * ((double) r / rings - 0.5);
            double ringRadius = radius * Math.cos(phi);
            double y = radius * Math.sin(phi);
            // The two poles have a near-zero ring radius and get one particle each.
            if (ringRadius < 0.05) {
                Location point = center.clone().add(0, y, 0);
                point.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);
                continue;
            }
            // The count depends only on ringRadius/radius, so it does not grow with the sphere.
            // The equator gets (int)(2π·4) = 25 points at any size, and the rings at ±72° get
            // (int)(25.13·0.309) = 7.
            int points = Math.max(4, (int) (2.0 * Math.PI * ringRadius * baseDensity / radius));
            for (int i = 0; i < points; i++) {
                double theta = 2.0 * Math.PI * i / points;
                double x = ringRadius * Math.cos(theta);
                double z = ringRadius * Math.sin(theta);
                Location point = center.clone().add(x, y, z);
                point.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);
            }
        }
    }

    private static void animateSphereExpansion(LivingEntity caster, Location center, double damage, boolean remove_powers) {
        // Targets are fixed once, when the sphere is released: living entities other than the
        // caster whose feet are within SPHERE_RADIUS of the center. Entities that come in range
        // later are never hit.
        List<LivingEntity> targets = new ArrayList<>();
        for (Entity entity : caster.getWorld().getNearbyEntities(center, SPHERE_RADIUS, SPHERE_RADIUS, SPHERE_RADIUS)) {
            if (entity == caster || !(entity instanceof LivingEntity living)) continue;
            if (entity.getLocation().distance(center) > SPHERE_RADIUS) continue;
            targets.add(living);
        }
        // Each target is hit at most once; dead targets are added too, so they are skipped
        // afterwards.
        Set<UUID> hit = new HashSet<>();
        new BukkitRunnable() {
            int tick = 0;
            @Override
            public void run() {
                if (tick > SPHERE_EXPANSION_TICKS) {
                    cancel();
                    return;
                }
                // Tick 6 gives progress 0.5 and a radius of 5; tick 12 gives the full 10.
                double progress = (double) tick / (double) SPHERE_EXPANSION_TICKS;
                double currentRadius = SPHERE_RADIUS * progress;
                spawnSphereParticles(center, currentRadius);
                for (LivingEntity target : targets) {
                    if (hit.contains(target.getUniqueId())) continue;
                    if (target.isDead()) {
                        hit.add(target.getUniqueId());
                        continue;
                    }
                    // The distance is re-read each tick from the target's current position, so a
                    // target that moves beyond 10 blocks before the front reaches it is never hit.
                    double dist = target.getLocation().distance(center);
                    if (currentRadius >= dist) {
                        hit.add(target.getUniqueId());
                        applySphereHit(caster, target, center, damage, remove_powers);
                    }
                }
                tick++;
            }
        }.runTaskTimer(MobPowers.getInstance(), 0L, 1L);
    }

    private static void applySphereHit(LivingEntity caster, LivingEntity target, Location center, double damage, boolean remove_powers) {
        DamageSource source = DamageSource.builder(DamageType.SONIC_BOOM).withCausingEntity(caster).withDirectEntity(caster).build();
        target.damage(damage, source);
        // Points from the sphere center to the target's feet. A target exactly at the center gets
        // a random horizontal direction, since a zero vector cannot be normalized.
        Vector away = target.getLocation().toVector().subtract(center.toVector());
        if (away.lengthSquared() == 0) away = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
        away = away.normalize().multiply(SPHERE_KNOCKBACK_H).setY(SPHERE_KNOCKBACK_Y);
        target.setVelocity(target.getVelocity().add(away));
        // Same player-only power stripping and potion emptying as in shootBeam.
        if (remove_powers && target instanceof Player) {
            if (target.getPersistentDataContainer().has(PowersHandler.power_key)) {
                MobPowers.getInstance().powershandler.RemovePowers((Player) target);
            } else {
                if (target.getHealth() > 1) target.setHealth(1);
            }
                for (int i = 0; i < ((Player) target).getInventory().getContents().length; i++) {
                    if (((Player) target).getInventory().getItem(i) != null && ((Player) target).getInventory().getItem(i).getType().equals(Material.POTION)) {
                        if ((((Player) target).getInventory().getItem(i).getPersistentDataContainer().has(PowersHandler.power_key) && !(((Player) target).getInventory().getItem(i).getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING).equals(PowersHandler.CompoundType.RADIOACTIVE.name()))) || ((Player) target).getInventory().getItem(i).getPersistentDataContainer().has(PowersHandler.compound_stage_key)) ((Player) target).getInventory().setItem(i, new ItemStack(Material.GLASS_BOTTLE));
                    }
                }
                if (((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND) != null && ((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.POTION)) {
                    if ((((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().has(PowersHandler.power_key) && !(((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING).equals(PowersHandler.CompoundType.RADIOACTIVE.name()))) || ((Player) target).getInventory().getItem(EquipmentSlot.OFF_HAND).getPersistentDataContainer().has(PowersHandler.compound_stage_key)) ((Player) target).getInventory().setItem(EquipmentSlot.OFF_HAND, new ItemStack(Material.GLASS_BOTTLE));
                }
            }
    }
}
