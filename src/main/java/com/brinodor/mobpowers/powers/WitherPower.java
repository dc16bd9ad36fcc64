package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkull;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class WitherPower {
    public static void launchSkull(
            Player player, 
            boolean blue, 
            int cooldown) 
    {
        if (player.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)) {
            player.sendActionBar(Component.text("Wither Skull available in: ", NamedTextColor.WHITE).append(Component.text((PowersHandler.TimeFormatter(player.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }

        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection().normalize();

        Vector movementDir = dir.clone().normalize();
        // The skull starts one block ahead of the eyes and is then lowered 0.25 blocks along the
        // camera's up vector.
        Location spawnLoc = eyeLoc.clone().add(movementDir);
        spawnLoc.setDirection(movementDir.clone().multiply(-1));

        double verticalCorrection = 0.25;

        // Build the camera up vector from a fixed world-up vector and the
        // movement direction, then lower the spawn point along it.
        Vector worldUp = new Vector(0, 1, 0);
        Vector right = movementDir.clone().crossProduct(worldUp);
        Vector cameraUp;
        if (right.lengthSquared() < 0.0001) {
            // Looking (almost) straight up or down; fallback to world up
            cameraUp = worldUp.clone();
        } else {
            right.normalize();
            cameraUp = right.clone().crossProduct(movementDir).normalize();
        }
        spawnLoc.subtract(cameraUp.multiply(verticalCorrection));

        // Compute a location facing the movement direction, then give the
        // spawn location its yaw turned by 180° and the same pitch.
        Location visualLoc = spawnLoc.clone();
        visualLoc.setDirection(movementDir);
        // Yaw and pitch are set explicitly here and replace the ones from the setDirection call
        // above.
        spawnLoc.setYaw(visualLoc.getYaw() + 180f);
        spawnLoc.setPitch(visualLoc.getPitch());

        // The skull is created without spawning, so its charge state and shooter are set before
        // addEntity puts it in the world.
        WitherSkull skull = player.getWorld().createEntity(spawnLoc, WitherSkull.class);
        if (blue) skull.setCharged(true);
        skull.setShooter(player);
        // Accelerate along the original view direction
        skull.setAcceleration(dir.clone().multiply(0.1));
        player.getWorld().addEntity(skull);

        player.getWorld().playSound(spawnLoc, Sound.ENTITY_WITHER_SHOOT, 1, 1);
        // power_cooldown_key is written after every launch. While it is present, the check at the top refuses
        // the next skull.
        player.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }
}
