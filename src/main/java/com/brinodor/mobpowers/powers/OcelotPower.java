/*
 * Makes creepers run from online players whose power is OCELOT or OCELOT_V1 by giving each creeper
 * a Paper mob goal per such player. Goals are added to new creepers one tick after they spawn, and
 * to creepers within 48 blocks of a player who respawns or moves into another block; a repeating
 * task started by the constructor removes them again for nearby players who no longer have the
 * power. All goals share one GoalKey and are told apart by the UUID of the player they flee from.
 */
package com.brinodor.mobpowers.powers;

import com.destroystokyo.paper.entity.ai.Goal;
import com.destroystokyo.paper.entity.ai.GoalKey;
import com.destroystokyo.paper.entity.ai.GoalType;
import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import java.util.EnumSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.util.Vector;

public class OcelotPower implements Listener {

    private final MobPowers plugin;
    private final GoalKey<Creeper> fleeKey;

    public OcelotPower(MobPowers plugin) {
        this.plugin = plugin;
        this.fleeKey = GoalKey.of(Creeper.class, PowersHandler.ocelot_power_flee_key);
        // Each constructed instance starts its own repeating removal task.
        this.StartCreeperUnfleeIfPlayerDepoweredTimer();
    }

    public boolean hasCreeperFlee(Player p) {
        return PowersHandler.hasPlayerPower(p) && (PowersHandler.getPlayerPower(p).equals(EntityType.OCELOT.name()) || PowersHandler.getPlayerPower(p).equals(EntityType.OCELOT.name() + "_V1"));
    }

    // =========================================================
    // CREEPER SPAWN
    // =========================================================

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof Creeper creeper)) return;

        // Runs one tick later and checks every online player, adding one goal per power holder.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (hasCreeperFlee(p)) {
                    addFleeGoal(creeper, p);
                }
            }
        }, 1L);
    }

    // =========================================================
    // RESPAWN
    // =========================================================

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        if (!hasCreeperFlee(player)) return;

        // Waits 5 ticks after the respawn before scanning creepers around the player.
        Bukkit.getScheduler().runTaskLater(plugin, () -> applyToNearbyCreepers(player), 5L);
    }

    // =========================================================
    // PLAYER MOVE → applica i goal ai creeper vicini
    // =========================================================

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only moves into another block trigger the scan, not head turns or moves within the same
        // block.
        if (!event.hasChangedBlock()) return;

        Player player = event.getPlayer();
        if (!hasCreeperFlee(player)) return;

        applyToNearbyCreepers(player);
    }

    // =========================================================
    // UTILITY
    // =========================================================

    private void applyToNearbyCreepers(Player player) {
        player.getWorld().getNearbyEntitiesByType(
                Creeper.class,
                player.getLocation(),
                48.0
        ).forEach(creeper -> addFleeGoal(creeper, player));
    }

    private void addFleeGoal(Creeper creeper, Player player) {

        // A creeper may already flee from this player; matching both key and UUID keeps repeated
        // moves from stacking duplicate goals.
        boolean alreadyHasGoal = Bukkit.getMobGoals()
                .getAllGoals(creeper)
                .stream()
                .anyMatch(g ->
                        g.getKey().equals(fleeKey) &&
                                g instanceof CreeperFleePlayerGoal fg &&
                                fg.getTargetPlayer().equals(player.getUniqueId())
                );

        if (!alreadyHasGoal) {
            // Priority 1, flee distance 6 blocks and pathfinding speed 1.3; goals for other
            // players under the same key stay side by side.
            Bukkit.getMobGoals().addGoal(creeper, 1, new CreeperFleePlayerGoal(
                    creeper,
                    player,
                    6.0,
                    1.3,
                    fleeKey
            ));
        }
    }
    /**
     * Removes only this player's flee goals, leaving those aimed at other players.
     */
    private void removeFleeGoalFor(Creeper creeper, Player player) {
        Bukkit.getMobGoals()
                .getAllGoals(creeper)
                .stream()
                .filter(g -> g.getKey().equals(fleeKey)
                        && g instanceof CreeperFleePlayerGoal fg
                        && fg.getTargetPlayer().equals(player.getUniqueId()))
                .forEach(g -> Bukkit.getMobGoals().removeGoal(creeper, g));
    }

    public void StartCreeperUnfleeIfPlayerDepoweredTimer() {
        // Every 10 ticks, players without the power have their flee goals stripped from creepers
        // within 48 blocks; creepers farther away keep theirs.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!hasCreeperFlee(player)) {
                    player.getWorld()
                            .getNearbyEntitiesByType(Creeper.class, player.getLocation(), 48.0)
                            .forEach(creeper -> removeFleeGoalFor(creeper, player));
                }
            }
        }, 0L, 10L);
    }

    // =========================================================
    // GOAL
    // =========================================================

    public static class CreeperFleePlayerGoal implements Goal<Creeper> {

        /**
         * Only the UUID is kept, so the goal looks the player up each time and stops acting when
         * they are offline.
         */
        private final Creeper creeper;
        private final UUID playerUuid;
        private final double fleeDistance;
        private final double speed;
        private final GoalKey<Creeper> fleeKey;

        public CreeperFleePlayerGoal(
                Creeper creeper,
                Player player,
                double fleeDistance,
                double speed,
                GoalKey<Creeper> fleeKey
        ) {
            this.creeper = creeper;
            this.playerUuid = player.getUniqueId();
            this.fleeDistance = fleeDistance;
            this.speed = speed;
            this.fleeKey = fleeKey;
        }

        public UUID getTargetPlayer() {
            return playerUuid;
        }

        private Player getPlayer() {
            return Bukkit.getPlayer(playerUuid);
        }

        @Override
        public boolean shouldActivate() {
            Player p = getPlayer();
            if (p == null || !p.isOnline() || !p.getWorld().equals(creeper.getWorld())) return false;

            // Squared distances avoid a square root: with fleeDistance 6 the goal runs while the
            // squared distance is below 36, i.e. closer than 6 blocks.
            return p.getLocation().distanceSquared(creeper.getLocation())
                    < fleeDistance * fleeDistance;
        }

        @Override
        public boolean shouldStayActive() {
            Player p = getPlayer();
            if (p == null || !p.isOnline() || !p.getWorld().equals(creeper.getWorld())) return false;

            return p.getLocation().distanceSquared(creeper.getLocation())
                    < fleeDistance * fleeDistance;
        }

        @Override
        public void tick() {
            Player p = getPlayer();
            if (p == null) return;

            Vector away = creeper.getLocation().toVector()
                    .subtract(p.getLocation().toVector());

            // When creeper and player overlap the away vector is nearly zero, so a random
            // horizontal direction replaces it before normalizing.
            if (away.lengthSquared() < 0.001) {
                away = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
            }

            // The path target lies fleeDistance blocks from the creeper, directly away from the
            // player, and is recomputed on every tick.
            away.normalize().multiply(fleeDistance);

            creeper.getPathfinder().moveTo(
                    creeper.getLocation().add(away),
                    speed
            );
        }

        @Override
        public GoalKey<Creeper> getKey() {
            return fleeKey;
        }

        @Override
        public EnumSet<GoalType> getTypes() {
            // Claiming MOVE and LOOK makes it compete with the creeper's other goals that steer
            // movement or gaze.
            return EnumSet.of(GoalType.MOVE, GoalType.LOOK);
        }
    }
}
