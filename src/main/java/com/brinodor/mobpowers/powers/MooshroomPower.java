/*
 * Turns one bowl the player carries into mushroom stew when the shared cooldown key is absent.
 * Inventory slots are searched in index order and the off hand only if none hold a bowl; the
 * cooldown is written only when a bowl was converted, so having no bowl costs nothing.
 */
package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class MooshroomPower extends CowPower{
    /**
     * Turns the first bowl found into one mushroom stew. A stack of several bowls gives up one, and
     * the stew goes to a free slot or is dropped at the player.
     */
    public static void getStew(Player p, int cooldown){
        if (p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key)) {
            p.sendActionBar(Component.text("Stew available in: ", NamedTextColor.WHITE).append(Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER)))));
        }else{
            // -1 means no bowl found, -2 marks the off hand, and any other value is the slot
            // index.
            int index = -1;
            for(int i = 0; i < p.getInventory().getContents().length; i++){
                if(p.getInventory().getItem(i) != null && p.getInventory().getItem(i).getType().equals(Material.BOWL)){
                    index = i;
                    break;
                }
            }
            if(index == -1 && (p.getInventory().getItem(EquipmentSlot.OFF_HAND) != null && p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.BOWL))){
                index = -2; //Se il BOWL è nella off hand slot
            }
            if(index != -1){
                ItemStack bowls = index != -2 ? p.getInventory().getItem(index) : p.getInventory().getItem(EquipmentSlot.OFF_HAND);
                if(bowls.getAmount() > 1){
                    bowls.setAmount(bowls.getAmount() - 1);
                    // Items addItem could not fit come back in its returned map and are dropped at
                    // the player, so a full inventory still yields the stew.
                    p.getInventory().addItem(new ItemStack(Material.MUSHROOM_STEW)).values().forEach(item -> p.getWorld().dropItemNaturally(p.getLocation(), item));
                }else if(index != -2){
                    // A single bowl is replaced in place by the stew, so no free slot is needed.
                    p.getInventory().setItem(index, new ItemStack(Material.MUSHROOM_STEW));
                }else{
                    p.getInventory().setItem(EquipmentSlot.OFF_HAND, new ItemStack(Material.MUSHROOM_STEW));
                }
                p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
            }
        }
    }
}
