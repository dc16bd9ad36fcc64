/*
 * Gives the player one egg unless the shared cooldown is running, then starts that cooldown.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class ChickenPower {
    public static void layEgg(Player p,int cooldown){
        // power_cooldown_key is the same cooldown key that the other powers check and set.
        if(p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key)){
            p.sendActionBar(Component.text("Egg available in: ", NamedTextColor.WHITE).append((Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }
        HashMap<Integer, ItemStack> not_added = new HashMap<>();
        // addItem returns the stacks that did not fit, keyed by argument index, so the empty map
        // created above is replaced and an empty result means the egg was stored.
        not_added = p.getInventory().addItem(new ItemStack(Material.EGG));
        // Inventory full: drop the egg at the player's feet
        if(!not_added.isEmpty()){
            p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.EGG));
        }

        // The cooldown starts whether the egg went into the inventory or onto the ground.
        p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
    }
}
