/*
 * Fires a timed burst of small fireballs from a player's eyes, gated by the shared
 * power_cooldown_key value in the player's persistent data. When no cooldown is stored, a
 * repeating scheduler task fires one fireball per run until the shot count is reached, then
 * cancels itself. The cooldown is written as soon as the task is scheduled, so it starts before
 * the burst ends.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.MobPowers;
import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class BlazePower {
    public static void shoot(Player player, int times, int cooldown){
        // A stored power_cooldown_key value means the cooldown is still running. Only the remaining time is
        // shown, and no fireballs are fired.
        if(player.getPersistentDataContainer().has(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)){
            player.sendActionBar(Component.text("Shoot available in: ", NamedTextColor.WHITE).append((Component.text(PowersHandler.TimeFormatter(player.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }


        // One-element arrays let the lambda reach its own task handle and advance the counter,
        // since captured locals must be effectively final.
        BukkitTask[] task= new BukkitTask[1];
        int[] i = {0};
        // Delay 0 and period 6 ticks: with times 3, shots fire on ticks 0, 6 and 12, and the run
        // at tick 18 cancels; the first run comes on a later server tick, so the handle is already
        // assigned.
        task[0] = Bukkit.getScheduler().runTaskTimer(MobPowers.getInstance(), () -> {
            if(i[0] == times){
                task[0].cancel();
                return;
            }


        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection().normalize();

        Vector movementDir = dir.clone().normalize();
        Location spawnLoc = eyeLoc.clone().add(movementDir);

        // Shift the spawn point slightly down along the camera's up axis
        double verticalCorrection = 0.1;
        Vector worldUp = new Vector(0, 1, 0);
        Vector right = movementDir.clone().crossProduct(worldUp);
        final Vector cameraUp;
        if (right.lengthSquared() < 0.0001) {
            // Looking straight up or down: no usable right axis
            cameraUp = worldUp.clone();
        } else {
            right.normalize();
            // Crossing the right axis with the view direction gives an axis perpendicular to the
            // view that points upward.
            cameraUp = right.clone().crossProduct(movementDir).normalize();
        }

        spawnLoc.subtract(cameraUp.multiply(verticalCorrection));

        player.getWorld().spawn(spawnLoc, SmallFireball.class, fb -> {
            fb.setShooter(player);
            // Each tick the fireball speeds up by 0.1 along the aim taken when it was fired.
            fb.setAcceleration(dir.clone().multiply(0.1));
        });
        player.getWorld().playSound(spawnLoc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1f);
        i[0]++;
        },0, 6);

        player.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }
}
