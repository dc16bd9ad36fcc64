/*
 * Covers what a power does passively and over time: flight, speeds, attributes and effects granted
 * and taken back, the ender dragon's flight and crystals, spider climbing and rabbit fall damage.
 * It also covers damage immunities and reductions, mobs leaving powered players alone, the
 * duration and cooldown countdowns, and loot and ore drops under restarted config. Players get
 * powers through the powered helper or the /givepowers command, input is fed through
 * setCurrentInput, time moves through host.run("tick N"), and events are fired directly through
 * the plugin manager. printed captures console output, because handler errors are printed rather
 * than thrown, so a test can look for "ERROR" in it.
 */
package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInEnderCrystal;
import org.bukkit.standin.StandInEntities;
import org.bukkit.standin.StandInInput;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.Test;

/** Passive powers (J19), damage rules (J20), mobs (J21), timers (J22), world loot and ore (J23), quit (J24). */
class PowersTest extends HostTestBase {

    /**
     * Going by the names, the fifth flag is the jump input and the first is forward.
     */
    private static final StandInInput JUMP = new StandInInput(false, false, false, false, true);
    private static final StandInInput FORWARD = new StandInInput(true, false, false, false, false);

    private Entity spawn(EntityType type, double dx, double dz) {
        StandInWorld world = server.world("world");
        // Spawns relative to the overworld spawn at the same height, offset dx east and dz south.
        return world.spawnEntity(world.getSpawnLocation().add(dx, 0, dz), type);
    }

    private static boolean targetCancelled(Entity mob, LivingEntity target) {
        // Fires a target event with the closest-player reason and reports whether a listener
        // cancelled it.
        return StandInEntities.call(new EntityTargetLivingEntityEvent(mob, target, TargetReason.CLOSEST_PLAYER)).isCancelled();
    }

    /** What the host printed while the action ran (handler errors are printed, not thrown). */
    private static String printed(Runnable action) {
        // System.out is swapped for a buffer and restored in finally, so that a failing assertion
        // inside the action does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void passivesComeWithThePowerReturnAfterDeathAndGoWithIt() {
        StandInPlayer alice = powered("Alice", "BLAZE");
        // BLAZE grants flight, a fly speed of 0.03 and an attack damage of 6, and one tick later
        // flight is restored after being switched off.
        assertTrue(alice.getAllowFlight());
        assertEquals(0.03f, alice.getFlySpeed());
        assertEquals(6.0, alice.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue());
        alice.setAllowFlight(false);
        host.run("tick 1");
        assertTrue(alice.getAllowFlight());

        // Effects from elsewhere (a conduit, another speed) outlive the blaze and the ghast power.
        alice.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 600, 0, false, true));
        // This walk speed comes from outside the power, so switching powers must leave it alone.
        alice.setWalkSpeed(0.3f);
        host.run("Alice /givepowers GHAST");
        assertTrue(alice.hasPotionEffect(PotionEffectType.CONDUIT_POWER));
        host.run("Alice /givepowers COD");
        // Switching to COD resets only what the blaze set: flight off, fly speed back to 0.1 and
        // attack damage back to 1. The outside walk speed stays.
        assertEquals(0.3f, alice.getWalkSpeed());
        assertFalse(alice.getAllowFlight());
        assertEquals(0.1f, alice.getFlySpeed());
        assertEquals(1.0, alice.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue());
        host.run("tick 1");
        // After a tick, COD sets water movement efficiency to 0.2 and adds dolphin's grace, while
        // the outside conduit effect survives.
        assertEquals(0.2, alice.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).getBaseValue());
        assertTrue(alice.hasPotionEffect(PotionEffectType.CONDUIT_POWER));
        assertTrue(alice.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE));

        host.run("Alice /givepowers BAT");
        // BAT resets water efficiency to 0 and takes the conduit effect away.
        assertEquals(0.0, alice.getAttribute(Attribute.WATER_MOVEMENT_EFFICIENCY).getBaseValue());
        assertFalse(alice.hasPotionEffect(PotionEffectType.CONDUIT_POWER));
        alice.hurt(1000, DamageCause.CUSTOM, null);
        alice.respawn();
        host.run("tick 1");
        // After death and respawn, one tick restores the bat's flight and night vision.
        assertTrue(alice.getAllowFlight());
        assertTrue(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        host.run("Alice /givepowers OCELOT_V1");
        // OCELOT_V1 removes the bat's flight and night vision and sets a walk speed of 0.8.
        assertFalse(alice.getAllowFlight());
        assertFalse(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertEquals(0.8f, alice.getWalkSpeed());

        host.run("Alice /givepowers RABBIT");
        // RABBIT restores the default walk speed of 0.2 and sets a jump strength of 1.12, which
        // the V1 tier keeps; removing the power restores the attribute's default.
        assertEquals(0.2f, alice.getWalkSpeed());
        assertEquals(1.12, alice.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue());
        host.run("Alice /givepowers RABBIT_V1");
        assertEquals(1.12, alice.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue());
        host.run("Alice /removepowers");
        assertEquals(alice.getAttribute(Attribute.JUMP_STRENGTH).getDefaultValue(), alice.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue());
    }

    @Test
    void enderDragonDoubleJumpStartsFlightThatBreaksBlocksWhenToggledAndQuittingEnds() {
        StandInPlayer alice = powered("Alice", "ENDER_DRAGON_V1");
        StandInPlayer bob = powered("Bob", "ENDER_DRAGON");
        // Slot 7 switches block destruction on for Alice only; Bob's ENDER_DRAGON power has no
        // such option.
        alice.holdSlot(7); // block destruction on
        Block wall = alice.getWorld().getBlockAt(0, 65, 2);
        wall.setType(Material.STONE, false);
        // Jump, release, jump over three ticks is the double jump that starts flight, so gravity
        // is switched off.
        for (StandInInput input : List.of(JUMP, StandInInput.NONE, JUMP)) {
            alice.setCurrentInput(input);
            bob.setCurrentInput(input);
            host.run("tick 1");
        }
        assertFalse(alice.hasGravity());
        alice.setOnGround(false);
        bob.setOnGround(false);
        alice.setCurrentInput(FORWARD);
        bob.setCurrentInput(FORWARD);
        // In the air, forward input gives a z velocity of 0.3 and gliding, and with destruction on
        // the stone at z 2 is broken.
        host.run("tick 1");
        assertEquals(0.3, alice.getVelocity().getZ(), 1e-9);
        assertTrue(alice.isGliding());
        assertEquals(Material.AIR, wall.getType());
        alice.quit();
        // Quitting ends Alice's flight and gives gravity back, while Bob keeps gliding until the
        // plugin stops.
        assertTrue(alice.hasGravity());
        assertTrue(bob.isGliding());
        host.stop(); // the plugin is disabled while Bob flies
        assertTrue(bob.hasGravity());
        assertFalse(bob.isGliding());
    }

    @Test
    void enderDragonV1HealsFromTheNearestCrystalAndIsHurtWhenItBreaks() {
        StandInPlayer alice = powered("Alice", "ENDER_DRAGON_V1");
        alice.setHealth(10);
        StandInEnderCrystal crystal = (StandInEnderCrystal) spawn(EntityType.END_CRYSTAL, 5, 0);
        // After 19 ticks near the crystal her health rises from 10 to 11 and the crystal's beam
        // points at her.
        host.run("tick 19");
        assertEquals(11, alice.getHealth());
        assertNotNull(crystal.getBeamTarget());
        crystal.explode();
        // The crystal breaking costs a quarter of 10 health: 11 - 2.5 leaves 8.5.
        assertEquals(11 - 10 * 0.25, alice.getHealth());
    }

    @Test
    void spiderClimbsAWallItWalksIntoAndHoldsOnWhileSneaking() {
        StandInPlayer alice = powered("Alice", "SPIDER");
        alice.getWorld().getBlockAt(0, 64, 1).setType(Material.STONE, false);
        // She is moved 0.2 forward to touch the stone placed at z 1, so walking forward pushes
        // into the wall.
        alice.teleport(alice.getLocation().add(0, 0, 0.2));
        alice.setCurrentInput(FORWARD);
        host.run("tick 1");
        // Walking into the wall gives an upward velocity of 0.15, and sneaking then switches
        // gravity off so that she holds on.
        assertEquals(0.15, alice.getVelocity().getY(), 1e-9);
        alice.setSneaking(true);
        host.run("tick 1");
        assertFalse(alice.hasGravity());
        host.run("Alice /removepowers");
        // Removing the power gives gravity back even while she clings.
        assertTrue(alice.hasGravity());
    }

    @Test
    void rabbitFallDamageCountsOnlyTheDropBelowTheTakeOff() {
        StandInPlayer alice = powered("Alice", "RABBIT");
        Location at = alice.getLocation();
        // She takes off at y + 6 and rises to y + 7.25, then lands at y - 4.
        alice.teleport(at.clone().add(0, 6, 0));
        alice.jump();
        alice.move(at.clone().add(0, 7.25, 0));
        alice.move(at.clone().add(0, -4, 0));
        alice.hurt(8, DamageCause.FALL, null);
        // The fall damage is scaled and halved: 8 × 6 / 7.25 / 2 is about 3.31.
        assertEquals(20 - 8 * 6 / 7.25 / 2, alice.getHealth(), 1e-9); // 6 of 7.25 excess blocks count, halved by the power
        alice.jump(); // a hop of 1.25 blocks: no fall damage at all
        // This hop takes off at y - 4 and lands at y - 4, so there is no drop below the take-off
        // and the fall hit is refused.
        alice.move(at.clone().add(0, -2.75, 0));
        alice.move(at.clone().add(0, -4, 0));
        assertFalse(alice.hurt(2, DamageCause.FALL, null));
        alice.jump(); // hopping up a slope with no pause: the last hop's take-off counts
        // The second of these two hops takes off at y 0, and only that one counts, not the one at
        // y - 4.
        alice.move(at.clone());
        alice.jump();
        alice.move(at.clone().add(0, 1.25, 0));
        alice.move(at.clone().add(0, -14, 0));
        alice.hurt(15, DamageCause.FALL, null);
        // The third fall adds 15 × 10 / 11.25 / 2, about 6.67, to the loss.
        assertEquals(20 - 8 * 6 / 7.25 / 2 - 15 * 10 / 11.25 / 2, alice.getHealth(), 1e-9);
    }

    @Test
    void fireLavaAndResistanceRules() {
        StandInPlayer blaze = powered("Blaze", "BLAZE");
        StandInPlayer zed = powered("Zed", "ZOMBIE");
        StandInPlayer vee = powered("Vee", "ZOMBIE_V1");
        StandInPlayer pat = join("Pat");
        for (DamageCause cause : List.of(DamageCause.LAVA, DamageCause.FIRE, DamageCause.FIRE_TICK, DamageCause.CAMPFIRE, DamageCause.HOT_FLOOR)) {
            // BLAZE refuses all five heat causes, and setting it on fire fails, unlike the ZOMBIE
            // power.
            assertFalse(blaze.hurt(4, cause, null));
        }
        assertFalse(blaze.combust(5));
        assertTrue(zed.combust(5));
        for (StandInPlayer p : List.of(zed, vee, pat)) {
            // Each player takes an 8-damage zombie hit: ZOMBIE halves it to 4, ZOMBIE_V1 cuts it
            // to 2, and the unpowered Pat takes all 8.
            p.hurt(8, DamageCause.ENTITY_ATTACK, spawn(EntityType.ZOMBIE, 1, 1));
        }
        assertEquals(List.of(16.0, 18.0, 12.0), List.of(zed.getHealth(), vee.getHealth(), pat.getHealth()));
        // The first lava hit takes 2 of the 4, leaving 14, and a second hit within half a second
        // is refused.
        assertTrue(zed.hurt(4, DamageCause.LAVA, null));
        assertFalse(zed.hurt(4, DamageCause.LAVA, null)); // still in the half second after the last lava hit
        assertEquals(14, zed.getHealth());
        zed.quit();
        // After quitting and joining again, the first lava hit counts at once.
        StandInPlayer back = powered("Zed", "ZOMBIE");
        assertTrue(back.hurt(4, DamageCause.LAVA, null)); // quitting forgot the last lava hit
    }

    @Test
    void fallProjectileAndWitherRules() {
        StandInPlayer chick = powered("Chick", "CHICKEN_V1");
        StandInPlayer ender = powered("Ender", "ENDERMAN_V1");
        StandInPlayer plainEnder = powered("Plain", "ENDERMAN");
        StandInPlayer wither = powered("Wither", "WITHER");
        // CHICKEN_V1 takes no fall damage, and ENDERMAN_V1 ignores the fireball that hurts the
        // plain ENDERMAN.
        assertFalse(chick.hurt(10, DamageCause.FALL, null));
        SmallFireball fireball = server.world("world").spawn(ender.getLocation(), SmallFireball.class, f -> f.setShooter(wither));
        assertFalse(ender.hurt(5, DamageCause.PROJECTILE, fireball));
        assertTrue(plainEnder.hurt(5, DamageCause.PROJECTILE, fireball));
        // The WITHER power refuses the wither effect but accepts other effects.
        assertFalse(wither.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0, false, true)));
        assertTrue(wither.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 100, 0, false, true)));
        WitherSkull own = server.world("world").spawn(wither.getLocation(), WitherSkull.class, s -> s.setShooter(wither));
        WitherSkull other = server.world("world").spawn(wither.getLocation(), WitherSkull.class, s -> s.setShooter(chick));
        // Its own skull does no harm, while a skull shot by someone else does.
        assertFalse(wither.hurt(5, DamageCause.PROJECTILE, own));
        assertTrue(wither.hurt(5, DamageCause.PROJECTILE, other));
    }

    @Test
    void piglinsAndBrutesLeavePoweredPlayersAloneUnlessHit() {
        StandInPlayer alice = powered("Alice", "PIGLIN");
        StandInPlayer bruno = powered("Bruno", "PIGLIN_BRUTE");
        StandInPlayer pat = join("Pat");
        Mob piglin = (Mob) spawn(EntityType.PIGLIN, 3, 0);
        Mob other = (Mob) spawn(EntityType.PIGLIN, 6, 0);
        Mob brute = (Mob) spawn(EntityType.PIGLIN_BRUTE, 0, 3);
        // The piglin leaves both powered players alone until Alice hits it; the hit piglin may
        // then target her, but another piglin still may not.
        assertTrue(targetCancelled(piglin, alice));
        assertTrue(targetCancelled(piglin, bruno));
        alice.attack(piglin);
        assertFalse(targetCancelled(piglin, alice));
        assertTrue(targetCancelled(other, alice)); // called in by the one she hit: still leaves her alone

        // A brute leaves the brute-powered Bruno alone but not the piglin-powered Alice.
        assertTrue(targetCancelled(brute, bruno));
        assertFalse(targetCancelled(brute, alice));
        bruno.attack(brute);
        // After Bruno's hit, the brute may target him once, and the next target attempt is
        // cancelled again.
        assertFalse(targetCancelled(brute, bruno));
        assertTrue(targetCancelled(brute, bruno));

        // An unpowered player is targeted normally, and the handler must print no error while it
        // finds no power.
        String errors = printed(() -> {
            assertFalse(targetCancelled(piglin, pat));
            assertFalse(targetCancelled(brute, pat));
        });
        assertFalse(errors.contains("ERROR"), errors);
    }

    @Test
    void creepersFleeOcelotPlayersUntilThePowerIsGone() {
        StandInPlayer alice = powered("Alice", "OCELOT");
        Mob creeper = (Mob) spawn(EntityType.CREEPER, 2, 0);
        host.run("tick 2");
        // The creeper spawned 2 blocks east is pushed 6 blocks further away within two ticks, and
        // exactly one mob goal is attached to it.
        assertEquals(8.5, creeper.getLocation().getX()); // sent 6 blocks further away
        assertEquals(1, Bukkit.getMobGoals().getAllGoals(creeper).size());
        alice.teleport(server.world("world_nether").getSpawnLocation());
        String printed = host.run("tick 1");
        // With her in the nether, the tick prints only the usual advance message, so the goal
        // idles without error.
        assertTrue(printed.startsWith("[Server] Advanced 1 ticks"), printed); // her goal on a creeper of another world stays idle
        alice.teleport(server.world("world").getSpawnLocation());
        host.run("Alice /removepowers");
        host.run("tick 10");
        // Ten ticks after the power is removed, the creeper has no goals left.
        assertTrue(Bukkit.getMobGoals().getAllGoals(creeper).isEmpty());
    }

    @Test
    void durationAndCooldownCountDownAndTheItemShowsTheTimeLeft() {
        StandInPlayer alice = powered("Alice", "BLAZE");
        StandInPlayer bob = join("Bob");
        // The nugget in Bob's inventory costs him 1 health within a tick.
        host.run("Bob /giveitem URANIUM_NUGGET");
        host.run("Alice /setpowerduration 65");
        host.run("tick 1");
        assertEquals(19, bob.getHealth());
        ItemStack item = alice.getInventory().getItem(8);
        // A duration set to 65 shows as 1m 4s on the item's second lore line one tick later.
        assertEquals("Duration: 1m 4s", PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().lore().get(1)));
        alice.holdSlot(8);
        host.run("tick 20");
        // Twenty ticks after use, 6 of the cooldown is left, and after 120 more ticks the key is
        // gone.
        assertEquals(6, alice.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER));
        host.run("tick 120");
        assertFalse(alice.getPersistentDataContainer().has(PowersHandler.power_cooldown_key));
        host.run("Alice /setpowerduration 1");
        // A one-second duration runs out within 40 ticks, taking the power, the slot 8 item and
        // flight with it.
        host.run("tick 40");
        assertFalse(PowersHandler.hasPlayerPower(alice));
        assertNull(alice.getInventory().getItem(8));
        assertFalse(alice.getAllowFlight());
    }

    @Test
    void lootGetsCompoundsAndMinedDeepslateOreDropsUraniumAtTheConfiguredChance() throws Exception {
        // With every chance at 100, mode 1 for compounds and mode 2 for V1, each loot roll gets
        // both items and each mined deepslate ore gets a fragment.
        restartWith("compound-v-natural-spawn.chance", 100.0, "compound-v-natural-spawn.random-power-or-random-compound-v", 1,
                "v1-natural-spawn.chance", 100.0, "v1-natural-spawn.random-power-or-random-v1", 2,
                "uranium-fragment-natural-generation.chance", 100.0);
        StandInPlayer alice = join("Alice");

        List<ItemStack> loot = new ArrayList<>();
        // The generated loot holds a non-V1 power first and a V1 power second.
        Bukkit.getPluginManager().callEvent(new LootGenerateEvent(loot, false));
        List<String> powers = loot.stream().map(i -> i.getItemMeta().getPersistentDataContainer().get(PowersHandler.power_key, PersistentDataType.STRING)).toList();
        assertEquals(2, powers.size());
        assertFalse(powers.get(0).contains("_V1"));
        assertTrue(powers.get(1).endsWith("_V1"));
        List<ItemStack> pluginLoot = new ArrayList<>();
        // Called with true, the loot list stays empty, and Alice receives no messages.
        Bukkit.getPluginManager().callEvent(new LootGenerateEvent(pluginLoot, true));
        assertTrue(pluginLoot.isEmpty());
        assertTrue(alice.received().isEmpty());

        // Only the first mining, of deepslate ore in survival, drops a fragment; plain ore and
        // creative mining drop nothing, so one item lies on the ground.
        String errors = printed(() -> mine(alice, Material.DEEPSLATE_IRON_ORE));
        assertFalse(errors.contains("ERROR"), errors);
        mine(alice, Material.IRON_ORE);
        alice.setGameMode(GameMode.CREATIVE);
        mine(alice, Material.DEEPSLATE_IRON_ORE);
        List<ItemStack> dropped = server.world("world").entities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).toList();
        assertEquals(1, dropped.size());
        assertTrue(dropped.getFirst().isSimilar(PowersHandler.URANIUM_FRAGMENT));
    }

    private static void mine(StandInPlayer p, Material ore) {
        Block block = p.getWorld().getBlockAt(3, 60, 3);
        block.setType(ore, false);
        // The state is captured before the block turns to air, so the drop event still carries the
        // ore; the drop list starts empty.
        BlockState state = block.getState();
        block.setType(Material.AIR, false);
        Bukkit.getPluginManager().callEvent(new BlockDropItemEvent(block, state, p, new ArrayList<>()));
    }
}
