package com.brinodor.mobpowers.powers;

import com.brinodor.mobpowers.PowersHandler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class CowPower {
    public static void getMilk(Player p, int cooldown){
        // All these powers share power_cooldown_key, so a cooldown from one of them also blocks milking.
        if(p.getPersistentDataContainer().has(PowersHandler.power_cooldown_key)){
            p.sendActionBar(Component.text("Milk available in: ", NamedTextColor.WHITE).append((Component.text(PowersHandler.TimeFormatter(p.getPersistentDataContainer().get(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER))))));
            return;
        }
        // -1: no bucket found, -2: bucket in the off hand
        int index=-1;
        // The first slot holding an empty bucket is used.
        for(int i=0; i<p.getInventory().getContents().length; i++){
            if(p.getInventory().getItem(i)!=null && p.getInventory().getItem(i).getType().equals(Material.BUCKET)){
                index=i;
                break;
        }
        }
        // The off hand is checked only when the loop found no bucket.
        if(index==-1 && p.getInventory().getItem(EquipmentSlot.OFF_HAND)!=null && p.getInventory().getItem(EquipmentSlot.OFF_HAND).getType().equals(Material.BUCKET)){
            index=-2;
        }
        if(index!=-1){
            // A stack of several buckets gives up one, and the milk bucket goes to a free slot or
            // is dropped at the player.
            ItemStack buckets = index!=-2 ? p.getInventory().getItem(index) : p.getInventory().getItem(EquipmentSlot.OFF_HAND);
            if(buckets.getAmount()>1){
                buckets.setAmount(buckets.getAmount()-1);
                p.getInventory().addItem(new ItemStack(Material.MILK_BUCKET)).values().forEach(item -> p.getWorld().dropItemNaturally(p.getLocation(), item));
            }
            else if(index!=-2){
            p.getInventory().setItem(index, new ItemStack(Material.MILK_BUCKET));
            }
            else{
                p.getInventory().setItem(EquipmentSlot.OFF_HAND, new ItemStack(Material.MILK_BUCKET));
            }
            // The cooldown starts only after a bucket has been filled. Without a bucket, nothing
            // happens and no message is sent.
            p.getPersistentDataContainer().set(PowersHandler.power_cooldown_key, PersistentDataType.INTEGER, cooldown);
        }
    }
}
