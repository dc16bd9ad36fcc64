package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Records why each piglin is about to target a player, then cancels that targeting for players
 * whose power is PIGLIN or PIGLIN_BRUTE unless the cause is ATTACKED_BY_PLAYER.
 */
public class PiglinPower implements Listener {

    /**
     * Passed as half-extents to getNearbyEntities, so the search covers a 32×32×32 box around the
     * origin, not a sphere.
     */
    private static final double ALERT_RADIUS = 16.0;
    /**
     * A marker only counts if the target event comes at most 2 ticks after it was written. For
     * example, marked at full time 1000, it still counts at 1002 but not at 1003.
     */
    private static final long   MARKER_TTL_TICKS = 2L;

    public enum PiglinTargetCause {

        /** Player has no gold armor */
        NO_GOLD_ARMOR,

        /** Player physically attacked this specific piglin */
        ATTACKED_BY_PLAYER,

        /** A chest / container / shulker box / barrel / ender chest / copper chest was opened near this piglin */
        CONTAINER_OPENED,

        /** A container block was broken near this piglin */
        CONTAINER_BROKEN,

        /** A gold block or gold ore was broken near this piglin */
        GOLD_BLOCK_BROKEN,

        /** This piglin was alerted by another piglin that was attacked by the player */
        REINFORCEMENT,

        /** Piglin turned hostile for a reason not explicitly tracked */
        UNKNOWN
    }

    /**
     * Holds one cause per piglin, stamped with world full time. A later mark for the same piglin
     * overwrites the earlier one.
     */
    private record Marker(PiglinTargetCause cause, long tick) { }

    /**
     * Entries are removed only when that piglin fires a target event at a player.
     */
    private final Map<UUID, Marker> piglinMarkers = new HashMap<>();


    // ─────────────────────────────────────────────────────────
    //  ENTITY_DAMAGE_BY_ENTITY
    //
    //  Marks the directly hit piglin as attacked by the player
    //  and every other piglin within ALERT_RADIUS blocks as a
    //  reinforcement.
    //
    //  priority MONITOR with ignoreCancelled — does not run if
    //  the event was cancelled.
    // ─────────────────────────────────────────────────────────
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    public void onPiglinDamaged(EntityDamageByEntityEvent event) {

        if (!(event.getEntity() instanceof Piglin hurtPiglin)) return;

        Player attacker = resolvePlayerDamager(event.getDamager());

        if (attacker == null) return;

        // Neighbours are marked without any line-of-sight check, unlike container and gold
        // triggers.
        markPiglinAndNeighbours(
                hurtPiglin,
                PiglinTargetCause.ATTACKED_BY_PLAYER,
                PiglinTargetCause.REINFORCEMENT
        );
    }

    /** Unwraps projectile shooters and direct player damagers to find the real attacking player. */
    private Player resolvePlayerDamager(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        // Arrows from non-player shooters resolve to null and mark nothing.
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player player) {
            return player;
        }
        return null;
    }


    // ─────────────────────────────────────────────────────────
    //  INVENTORY_OPEN
    //
    //  Fires when any container inventory is opened.
    //  Marks all piglins within ALERT_RADIUS blocks that have
    //  the opening player in their line-of-sight.
    //
    //  Covered inventory types (anger piglins):
    //    • CHEST
    //    • ENDER_CHEST
    //    • SHULKER_BOX
    //    • BARREL
    //    • COPPER_CHEST
    // ─────────────────────────────────────────────────────────
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    public void onContainerOpen(InventoryOpenEvent event) {

        // A HumanEntity that is not a Player is ignored.
        if (!(event.getPlayer() instanceof Player player)) return;

        if (!isAngerTriggeringContainer(event.getInventory())) return;

        Location loc = resolveInventoryLocation(event.getInventory());

        if (loc == null || loc.getWorld() == null) return;

        markNearbyPiglinsFromPlayer(loc, player, PiglinTargetCause.CONTAINER_OPENED);
    }

    /**
     * Whitelist of inventory types that should trigger piglin anger,
     * matched by the InventoryType name string.
     */
    private boolean isAngerTriggeringContainer(Inventory inventory) {
        // Matching on the type name means a listed name absent from the running server's
        // InventoryType never matches, rather than failing to compile.
        return switch (inventory.getType().name()) {

            // ── Chests ──
            case "CHEST",

                 // ── Ender chest ──
                 "ENDER_CHEST",

                 // ── Shulker boxes ──
                 "SHULKER_BOX",

                 // ── Barrel ──
                 "BARREL",

                 // ── Copper chest ──
                 "COPPER_CHEST" -> true;

            default -> false;
        };
    }

    /**
     * Resolves the location behind an inventory, if there is one.
     *
     * Uses the inventory's own location first and falls back to
     * any Entity holder's location.
     */
    private Location resolveInventoryLocation(Inventory inventory) {
        // Inventories with neither a block location nor an entity holder yield null, and the
        // caller then skips them.
        Location blockLoc = inventory.getLocation();
        if (blockLoc != null) return blockLoc;

        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof Entity entity) return entity.getLocation();

        return null;
    }


    // ─────────────────────────────────────────────────────────
    //  Block break
    // ─────────────────────────────────────────────────────────
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    public void onProvokingBlockBreak(BlockBreakEvent event) {

        Player player = event.getPlayer();

        Block block = event.getBlock();
        Material mat = block.getType();

        // The gold and container sets do not overlap, so the order of these branches does not
        // change the result.
        if (isGoldRelatedBlock(mat)) {
            markNearbyPiglinsFromPlayer(
                    block.getLocation(),
                    player,
                    PiglinTargetCause.GOLD_BLOCK_BROKEN
            );
        }
        else if (isContainerBlock(mat)) {
            markNearbyPiglinsFromPlayer(
                    block.getLocation(),
                    player,
                    PiglinTargetCause.CONTAINER_BROKEN
            );
        }
    }

    private boolean isGoldRelatedBlock(Material mat) {
        return switch (mat) {
            case GOLD_BLOCK,
                 GOLD_ORE,
                 DEEPSLATE_GOLD_ORE,
                 NETHER_GOLD_ORE,
                 GILDED_BLACKSTONE,
                 RAW_GOLD_BLOCK -> true;
            default -> false;
        };
    }

    /**
     * Identifies container blocks by Material name, including
     * every shulker box colour variant.
     */
    private boolean isContainerBlock(Material mat) {
        // The suffix test matches only names ending in "_SHULKER_BOX".
        String name = mat.name();
        return name.equals("CHEST")
                || name.equals("TRAPPED_CHEST")
                || name.equals("ENDER_CHEST")
                || name.equals("BARREL")
                || name.equals("COPPER_CHEST")
                || name.endsWith("_SHULKER_BOX");
    }


    // ─────────────────────────────────────────────────────────
    //  Marker helpers
    // ─────────────────────────────────────────────────────────

    /**
     * Marks {@code origin} with {@code originCause} and every
     * other nearby piglin with {@code neighbourCause} as a
     * reinforcement.
     */
    private void markPiglinAndNeighbours(Piglin origin,
                                         PiglinTargetCause originCause,
                                         PiglinTargetCause neighbourCause) {
        // Uses getFullTime so ticks from both marking paths and the target check share one clock.
        long tick = origin.getWorld().getFullTime();

        piglinMarkers.put(origin.getUniqueId(), new Marker(originCause, tick));

        for (Entity nearby : origin.getNearbyEntities(
                ALERT_RADIUS, ALERT_RADIUS, ALERT_RADIUS)) {

            // The UUID check keeps the origin's own cause from being overwritten with the
            // neighbour cause.
            if (nearby instanceof Piglin other
                    && !other.getUniqueId().equals(origin.getUniqueId())) {

                piglinMarkers.put(other.getUniqueId(),
                        new Marker(neighbourCause, tick));
            }
        }
    }

    /**
     * Marks every piglin within {@link #ALERT_RADIUS} blocks of
     * {@code origin} that has {@code player} in its line-of-sight.
     *
     * Used for container and gold block interactions where there is no
     * directly-hit piglin to promote to "attacker" — all nearby witnesses
     * receive the same cause.
     */
    private void markNearbyPiglinsFromPlayer(Location origin,
                                             Player player,
                                             PiglinTargetCause cause) {
        // Callers must pass a location whose world is non-null.
        long tick = origin.getWorld().getFullTime();

        for (Entity nearby : origin.getWorld().getNearbyEntities(
                origin, ALERT_RADIUS, ALERT_RADIUS, ALERT_RADIUS)) {

            // Line of sight is tested to the player, not to the block or container location.
            if (nearby instanceof Piglin piglin
                    && piglin.hasLineOfSight(player)) {

                piglinMarkers.put(piglin.getUniqueId(),
                        new Marker(cause, tick));
            }
        }
    }


    // ─────────────────────────────────────────────────────────
    //  Target decision
    // ─────────────────────────────────────────────────────────
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPiglinTarget(EntityTargetLivingEntityEvent event) {

        if (!(event.getEntity() instanceof Piglin piglin)) return;
        if (!(event.getTarget() instanceof Player target)) return;

        long currentTick = piglin.getWorld().getFullTime();

        // Removing the marker makes it one-shot: a second target event for the same piglin finds
        // no marker.
        Marker marker = piglinMarkers.remove(piglin.getUniqueId());

        PiglinTargetCause cause;

        // A stale marker is discarded and falls through to the gold armour check.
        if (marker != null && (currentTick - marker.tick()) <= MARKER_TTL_TICKS) {

            cause = marker.cause();

        }
        else if (!isWearingGold(target)) {

            cause = PiglinTargetCause.NO_GOLD_ARMOR;

        }
        else {

            cause = PiglinTargetCause.UNKNOWN;
        }

        // Every cause except ATTACKED_BY_PLAYER is cancelled for these players, including
        // REINFORCEMENT, so only the piglin hit directly may target them.
        if(!cause.equals(PiglinTargetCause.ATTACKED_BY_PLAYER) &&
                (EntityType.PIGLIN.equals(PowersHandler.getPlayerPowerByEntityType(target))
                || EntityType.PIGLIN_BRUTE.equals(PowersHandler.getPlayerPowerByEntityType(target))))
            event.setCancelled(true);

    }


    // ─────────────────────────────────────────────────────────
    //  Gold check
    // ─────────────────────────────────────────────────────────
    private boolean isWearingGold(Player player) {
        PlayerInventory inv = player.getInventory();

        for (ItemStack piece : new ItemStack[]{
                inv.getHelmet(),
                inv.getChestplate(),
                inv.getLeggings(),
                inv.getBoots()
        }) {
            // Any item whose material name starts with "GOLDEN_" counts, in any of the four slots.
            // Empty slots are skipped.
            if (piece != null && piece.getType().name().startsWith("GOLDEN_")) return true;
        }

        return false;
    }


    // ─────────────────────────────────────────────────────────
    //  Broadcasts the target cause by name
    // ─────────────────────────────────────────────────────────
    private void handleCause(Piglin piglin, Player target, PiglinTargetCause cause) {
        switch (cause) {

            case NO_GOLD_ARMOR -> Bukkit.broadcastMessage("NO_GOLD_ARMOR");

            case ATTACKED_BY_PLAYER -> Bukkit.broadcastMessage("ATTACKED_BY_PLAYER");

            case CONTAINER_OPENED -> Bukkit.broadcastMessage("CONTAINER_OPENED");

            case CONTAINER_BROKEN -> Bukkit.broadcastMessage("CONTAINER_BROKEN");

            case GOLD_BLOCK_BROKEN -> Bukkit.broadcastMessage("GOLD_BLOCK_BROKEN");

            case REINFORCEMENT -> Bukkit.broadcastMessage("REINFORCEMENT");

            case UNKNOWN -> Bukkit.broadcastMessage("UNKNOWN");
        }
    }
}
