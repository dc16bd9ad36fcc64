/*
 * Launches a large fireball owned by the player along their line of sight, spawned one block ahead
 * of the eyes and half a block lower in the player's view frame, unless the shared cooldown key
 * holds an integer; after launching it writes the cooldown into that key.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class GhastPower {

    public static void launchFireball(Player player, int cooldown) {
        if (player.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            player.sendActionBar(Component.text("Fireball available in: ", NamedTextColor.WHITE)
                    .append(Component.text(PowersHandler.TimeFormatter(
                            player.getPersistentDataContainer()
                                    .get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)
                    ))));
        } else {
            Location eyeLoc = player.getEyeLocation();
            Vector dir = eyeLoc.getDirection().normalize();

            // Direzione normalizzata dello sguardo del giocatore
            Vector movementDir = dir.clone().normalize();

            // Punto di spawn iniziale davanti al giocatore
            Location spawnLoc = eyeLoc.clone().add(movementDir);

            // Compensazione verticale nel sistema locale del giocatore
            double verticalCorrection = 0.5;

            Vector worldUp = new Vector(0, 1, 0);
            // The view's right vector is the gaze crossed with world up; looking straight up or
            // down makes it near zero, so the threshold below falls back to world up.
            Vector right = movementDir.clone().crossProduct(worldUp);

            // Se il player guarda troppo dritto verso l'alto/basso, usa una fallback
            Vector cameraUp;
            if (right.lengthSquared() < 0.0001) {
                cameraUp = worldUp.clone();
            } else {
                right.normalize();
                // Right crossed with the gaze gives the view's up direction: looking north along
                // (0, 0, -1), right is (1, 0, 0) and camera up is (0, 1, 0).
                cameraUp = right.clone().crossProduct(movementDir).normalize();
            }

            spawnLoc.subtract(cameraUp.multiply(verticalCorrection));

            player.getWorld().spawn(spawnLoc, LargeFireball.class, fb -> {
                fb.setShooter(player);
                // The acceleration is one tenth of the unit gaze direction, so the fireball flies
                // where the player looked.
                fb.setAcceleration(dir.clone().multiply(0.1));
            });

            player.getWorld().playSound(spawnLoc, Sound.ENTITY_GHAST_SHOOT, 1f, 1f);

            player.getPersistentDataContainer().set(
                    PowersHandler.power_cooldown_key,
                    PersistentDataType.INTEGER,
                    cooldown
            );
        }
    }
}
