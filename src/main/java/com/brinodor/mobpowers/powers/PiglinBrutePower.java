/*
 * Stops piglin brutes from targeting players whose power is PIGLIN_BRUTE, except right after that
 * player hit them. The damage handler records, per brute, the attacking player, directly or
 * through a projectile they shot, and the world's full time; the target handler lets targeting
 * through when the record names the target and is at most MARKER_TTL_TICKS old, removing it, and
 * otherwise cancels it for power holders.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public class PiglinBrutePower implements Listener {

    /**
     * A hit at full time 1000 lets a target event at 1002 through, while one at 1003 is cancelled
     * for a power holder.
     */
    private static final long MARKER_TTL_TICKS = 2;

    private record Marker(UUID attackerId, long tick) {}

    private final Map<UUID, Marker> bruteMarkers = new HashMap<>();

    // ---- attacco del giocatore alla brute (marker temporaneo)
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBruteDamaged(EntityDamageByEntityEvent event) {
        // Hits cancelled by other handlers are ignored, so they leave no marker.
        if (!(event.getEntity() instanceof PiglinBrute brute)) return;

        Player attacker = resolvePlayerDamager(event.getDamager());
        if (attacker == null) return;

        long tick = brute.getWorld().getFullTime();
        // A newer hit on the same brute replaces the older marker, even when it comes from another
        // player.
        bruteMarkers.put(brute.getUniqueId(), new Marker(attacker.getUniqueId(), tick));
    }

    private Player resolvePlayerDamager(Entity damager) {
        if (damager instanceof Player p) return p;
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Player p) return p;
        return null;
    }

    // ---- controllo del targeting
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBruteTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof PiglinBrute brute)) return;
        if (!(event.getTarget() instanceof Player target)) return;

        long currentTick = brute.getWorld().getFullTime();
        Marker marker = bruteMarkers.get(brute.getUniqueId());

        boolean attackedByThisPlayer =
                marker != null &&
                        marker.attackerId().equals(target.getUniqueId()) &&
                        currentTick - marker.tick() <= MARKER_TTL_TICKS;

        // se il giocatore ha attaccato "recentemente", non tocchiamo nulla
        if (attackedByThisPlayer) {
            bruteMarkers.remove(brute.getUniqueId());
            return;
        }

        // altrimenti blocca il targeting se ha la power
        if (EntityType.PIGLIN_BRUTE.equals(PowersHandler.getPlayerPowerByEntityType(target))) {
            event.setCancelled(true);
        }
    }
}
