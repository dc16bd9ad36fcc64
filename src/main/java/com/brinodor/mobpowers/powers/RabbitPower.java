package com.brinodor.mobpowers.powers;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * For rabbit-power players, scales fall damage so that only the drop below the take-off height
 * counts. Jump state lives in the player's persistent data container.
 */
public class RabbitPower implements Listener {

    /**
     * Fall distance (in blocks) up to which no fall damage is applied.
     * Proportional reduction is applied to the excess above this value.
     */
    private static final double FULL_DAMAGE_THRESHOLD = 4.0;

    /**
     * Number of consecutive ground-contact ticks required before jump state is cleared.
     * A jump is truly over only when isOnGround() is true AND vertical velocity is no
     * longer positive — meaning the player has genuinely landed, not just bounced off
     * a slope edge on the way up.
     */
    private static final int LANDING_CONFIRM_TICKS = 2;

    // ── PDC keys — written on jump, read on landing, cleared on landing ──────

    private final NamespacedKey originYKey;
    /**
     * The keys stay in the player's persistent data after quit. Only groundTicks is dropped on
     * quit.
     */
    private final NamespacedKey peakYKey;

    /**
     * In-memory only. Counts consecutive isOnGround() ticks where the
     * player is also not producing upward motion. Reset whenever the
     * player leaves the ground or velocity is still rising.
     */
    private final Map<UUID, Integer> groundTicks = new ConcurrentHashMap<>();

    public RabbitPower(MobPowers plugin) {
        originYKey = new NamespacedKey(plugin, "jump_origin_y");
        peakYKey = new NamespacedKey(plugin, "jump_peak_y");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // JUMP INITIATION
    //
    // MONITOR + ignoreCancelled = true:
    //   • Does not run if the jump event was cancelled → no state is written.
    //   • Runs after the other listeners have finished.
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJump(PlayerJumpEvent event) {

        Player player = event.getPlayer();

        if(!PowersHandler.hasPlayerPower(player) || !PowersHandler.getPlayerPowerByEntityType(player).equals(EntityType.RABBIT))
            return;

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        double fromY = event.getFrom().getY();

        // Every jump takes off from the ground, so it starts a new arc. For example, hop at y=64,
        // then again from y=67 before landing is confirmed: the origin becomes 67.
        pdc.set(originYKey, PersistentDataType.DOUBLE, fromY);

        // Seed peak with the take-off altitude as the initial anchor.
        pdc.set(peakYKey, PersistentDataType.DOUBLE, fromY);

        // A fresh jump always resets any prior ground-contact count.
        groundTicks.remove(player.getUniqueId());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PEAK TRACKING + LANDING DETECTION
    //
    //   • Ground count — runs while isOnGround() AND velocity.y <= 0.
    //                    Once the count reaches LANDING_CONFIRM_TICKS the
    //                    jump arc is over and state is cleared.
    //   • Peak update  — runs otherwise (airborne or still rising).
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        PersistentDataContainer pdc = player.getPersistentDataContainer();

        // Fast path: player has no active jump — nothing to do.
        if (!pdc.has(originYKey, PersistentDataType.DOUBLE)) {
            // Only rabbit jumps write originYKey, so other players return here.
            return;
        }

        boolean stillRising = player.getVelocity().getY() > 0;

        if (player.isOnGround() && !stillRising) {
            // Confirmed ground contact with no upward motion.
            int ticks = groundTicks.merge(uuid, 1, Integer::sum);
            if (ticks >= LANDING_CONFIRM_TICKS) {
                clearJumpState(pdc);
                groundTicks.remove(uuid);
            }
        } else {
            // Airborne, still ascending, or bouncing off a slope edge mid-jump.
            // Reset the ground-contact count and update the peak altitude.
            groundTicks.remove(uuid);

            // With no stored peak, the current Y becomes the first candidate.
            double currentPeak = pdc.getOrDefault(
                    peakYKey, PersistentDataType.DOUBLE, event.getTo().getY());
            double newY = event.getTo().getY();
            if (newY > currentPeak) {
                pdc.set(peakYKey, PersistentDataType.DOUBLE, newY);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FALL DAMAGE SCALING
    //
    //   1. Non-rabbit player or no jump state → untouched.
    //   2. Tiny fall (actualFall − 4 ≤ 0) → cancel.
    //   3. Normal fall → proportional formula.
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {

        // LOWEST runs before other listeners, so they see the already-scaled damage.
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL)
            return;

        if (!(event.getEntity() instanceof Player player))
            return;

        if(!PowersHandler.hasPlayerPower(player) || !PowersHandler.getPlayerPowerByEntityType(player).equals(EntityType.RABBIT))
            return;

        PersistentDataContainer pdc = player.getPersistentDataContainer();

        // Falls without a recorded jump, such as walking off a ledge, keep their original damage.
        if (!pdc.has(originYKey, PersistentDataType.DOUBLE)) return;

        // ── Reduction formula ─────────────────────────────────────────────────
        double originY = pdc.get(originYKey, PersistentDataType.DOUBLE);
        double peakY = pdc.getOrDefault(peakYKey, PersistentDataType.DOUBLE, originY);

        // State is cleared before any early return, so every fall event ends the arc, whether it
        // is cancelled or not.
        clearJumpState(pdc);
        groundTicks.remove(player.getUniqueId());

        double landingY= player.getLocation().getY();

        double actualPeak= Math.max(peakY, originY);

        // How high the player actually travelled above the ground he lands on.
        double actualFallDistance= actualPeak - landingY;

        // How many blocks the player falls measured from where they jumped
        // (originY) rather than the arc's peak, so the extra height gained
        // by the jump itself does not count towards fall damage.
        double effectiveFallDistance= Math.max(0.0, originY - landingY);

        // Worked example: origin 70, peak 71.25, landing 60. Actual fall is 11.25 with excess
        // 7.25; effective fall is 10 with excess 6; ratio ≈ 0.83, so 8 damage becomes about 6.6.
        double actualExcess= actualFallDistance - FULL_DAMAGE_THRESHOLD;

        // ── Tiny fall — no real damage was coming anyway ──────────────────────
        if (actualExcess <= 0.0) {
            event.setCancelled(true);
            event.setDamage(0.0);
            return;
        }

        // Landing at or above the origin gives 0, so the ratio is 0 and the fall is cancelled.
        double effectiveExcess= Math.max(0.0, effectiveFallDistance - FULL_DAMAGE_THRESHOLD);

        // Fraction [0, 1] of what vanilla damage would have been.
        double ratio= effectiveExcess / actualExcess;

        double newDamage= event.getDamage() * ratio;

        // ratio == 0 means effectiveFallDistance <= threshold → should block.
        if (newDamage <= 0.0) {
            event.setCancelled(true);
            event.setDamage(0.0);
        }
        else {
            event.setDamage(newDamage);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private void clearJumpState(PersistentDataContainer pdc) {
        pdc.remove(originYKey);
        pdc.remove(peakYKey);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        groundTicks.remove(event.getPlayer().getUniqueId());
    }
}
