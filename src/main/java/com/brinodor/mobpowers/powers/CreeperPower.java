package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listener making CREEPER and CREEPER_V1 power holders explode like a creeper. The explosion is
 * made through the world, and while it runs this listener decides what it does to the player who
 * made it: nothing when the player survives it, death when it is fatal. The explosion is made with
 * no source entity, because the server leaves an explosion's source out of its damage.
 */
public class CreeperPower implements Listener {
    private final MobPowers plugin;

    /**
     * Players whose own explosion is running, keyed by UUID, with true when it must kill them and
     * false when they survive it. An entry lives only for the createExplosion call.
     */
    private final Map<UUID, Boolean> exploding = new HashMap<>();

    public CreeperPower(MobPowers plugin) {
        this.plugin = plugin;
    }

    public void explodeAsCreeper(
            Player player,
            float power,
            boolean breakBlocks,
            boolean survive,
            boolean setFire,
            boolean checkCooldown,
            boolean fatal,
            int cooldown)
    {
        if (checkCooldown && player.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            player.sendActionBar(Component.text("Explosion available in: ", NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter(player.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
            return;
        }

        // A player who neither survives nor dies by rule takes the explosion's damage as it is.
        if (survive || fatal) {
            exploding.put(player.getUniqueId(), fatal);
        }
        try {
            player.getWorld().createExplosion(player.getLocation(), power, setFire, breakBlocks);
        } finally {
            exploding.remove(player.getUniqueId());
        }

        if (checkCooldown) {
            player.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onOwnExplosionDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !exploding.containsKey(player.getUniqueId())) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) return;

        if (exploding.get(player.getUniqueId())) {
            // Enough damage to take the player's whole health, whatever protects them.
            event.setCancelled(false);
            event.setDamage(player.getHealth() + 1000);
        } else {
            event.setCancelled(true);
        }
    }
}
