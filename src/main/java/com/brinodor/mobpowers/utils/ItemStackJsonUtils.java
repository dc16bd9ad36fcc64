package com.brinodor.mobpowers.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Turns items into text that fits a STRING persistent-data value: one item as Base64 of Paper's
 * item bytes, and a slot-to-item map as JSON of those Base64 strings. An empty slot (null) stays
 * null both ways.
 */
public class ItemStackJsonUtils {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static String itemToBase64(ItemStack item) {
        return item == null ? null : Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack itemFromBase64(String base64) {
        return base64 == null ? null : ItemStack.deserializeBytes(Base64.getDecoder().decode(base64));
    }

    public static String mapToJson(HashMap<Integer, ItemStack> items) {
        Map<Integer, String> encoded = new HashMap<>();
        for (Integer slot : items.keySet()) {
            encoded.put(slot, itemToBase64(items.get(slot)));
        }
        return GSON.toJson(encoded);
    }

    public static HashMap<Integer, ItemStack> jsonToMap(String json) {
        Map<Integer, String> encoded = GSON.fromJson(json, new TypeToken<Map<Integer, String>>() {}.getType());
        HashMap<Integer, ItemStack> items = new HashMap<>();
        for (Integer slot : encoded.keySet()) {
            items.put(slot, itemFromBase64(encoded.get(slot)));
        }
        return items;
    }
}
