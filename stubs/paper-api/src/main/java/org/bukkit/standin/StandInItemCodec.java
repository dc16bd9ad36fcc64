// Stand-in for Paper's API (plain in-memory host): item stacks to bytes and back, as JSON text.
package org.bukkit.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionType;

/**
 * Writes the type, amount, every meta field (names and lore as Adventure JSON, persistent data
 * with its primitive types, damage, use-cooldown, enchantments, flags, glint, potion base type
 * and colour) and the data components (tooltip display, head profile) into one JSON object.
 */
public final class StandInItemCodec {

    private static final GsonComponentSerializer COMPONENTS = GsonComponentSerializer.gson();

    private static final List<StandInDataComponentType<?>> COMPONENT_TYPES = List.of(
            (StandInDataComponentType<?>) DataComponentTypes.POTION_CONTENTS,
            (StandInDataComponentType<?>) DataComponentTypes.PROFILE,
            (StandInDataComponentType<?>) DataComponentTypes.TOOLTIP_DISPLAY);

    private StandInItemCodec() {
    }

    /**
     * An air stack is written too, with no meta entry, whereas Paper refuses to serialize air.
     */
    public static byte[] encode(ItemStack stack) {
        JsonObject root = new JsonObject();
        root.addProperty("type", stack.getType().name());
        root.addProperty("amount", stack.getAmount());
        StandInItemMeta meta = (StandInItemMeta) stack.getItemMeta();
        if (meta != null) {
            root.add("meta", encodeMeta(meta));
        }
        root.add("components", encodeComponents(stack));
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack decode(byte[] bytes) {
        JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        ItemStack stack = new ItemStack(Material.valueOf(root.get("type").getAsString()), root.get("amount").getAsInt());
        if (root.has("meta")) {
            StandInItemMeta meta = (StandInItemMeta) stack.getItemMeta();
            decodeMeta(root.getAsJsonObject("meta"), meta);
            stack.setItemMeta(meta);
        }
        decodeComponents(root.getAsJsonObject("components"), stack);
        return stack;
    }

    private static JsonObject encodeMeta(StandInItemMeta meta) {
        JsonObject json = new JsonObject();
        if (meta.displayName != null) {
            json.add("display_name", COMPONENTS.serializeToTree(meta.displayName));
        }
        if (meta.itemName != null) {
            json.add("item_name", COMPONENTS.serializeToTree(meta.itemName));
        }
        if (meta.lore != null) {
            JsonArray lore = new JsonArray();
            meta.lore.forEach(line -> lore.add(COMPONENTS.serializeToTree(line)));
            json.add("lore", lore);
        }
        JsonArray data = new JsonArray();
        for (NamespacedKey key : meta.container.getKeys()) {
            data.add(encodeData(key, meta.container.getRaw(key)));
        }
        json.add("data", data);
        json.addProperty("damage", meta.damage);
        if (meta.maxDamage != null) {
            json.addProperty("max_damage", meta.maxDamage);
        }
        if (meta.useCooldown != null) {
            JsonObject cooldown = new JsonObject();
            cooldown.addProperty("seconds", meta.useCooldown.getCooldownSeconds());
            if (meta.useCooldown.getCooldownGroup() != null) {
                cooldown.addProperty("group", meta.useCooldown.getCooldownGroup().toString());
            }
            json.add("use_cooldown", cooldown);
        }
        JsonObject enchants = new JsonObject();
        meta.enchants.forEach((enchantment, level) -> enchants.addProperty(enchantment.name(), level));
        json.add("enchantments", enchants);
        JsonArray flags = new JsonArray();
        meta.flags.forEach(flag -> flags.add(flag.name()));
        json.add("flags", flags);
        if (meta.glintOverride != null) {
            json.addProperty("glint_override", meta.glintOverride);
        }
        if (meta instanceof StandInPotionMeta potion) {
            if (potion.basePotionType != null) {
                json.addProperty("base_potion_type", potion.basePotionType.name());
            }
            if (potion.color != null) {
                json.addProperty("color", potion.color.asRGB());
            }
        }
        return json;
    }

    private static void decodeMeta(JsonObject json, StandInItemMeta meta) {
        if (json.has("display_name")) {
            meta.displayName = COMPONENTS.deserializeFromTree(json.get("display_name"));
        }
        if (json.has("item_name")) {
            meta.itemName = COMPONENTS.deserializeFromTree(json.get("item_name"));
        }
        if (json.has("lore")) {
            List<Component> lore = new ArrayList<>();
            json.getAsJsonArray("lore").forEach(line -> lore.add(COMPONENTS.deserializeFromTree(line)));
            meta.lore(lore);
        }
        for (JsonElement element : json.getAsJsonArray("data")) {
            JsonObject entry = element.getAsJsonObject();
            meta.container.setRaw(NamespacedKey.fromString(entry.get("key").getAsString()), decodeData(entry));
        }
        meta.damage = json.get("damage").getAsInt();
        if (json.has("max_damage")) {
            meta.maxDamage = json.get("max_damage").getAsInt();
        }
        if (json.has("use_cooldown")) {
            JsonObject cooldown = json.getAsJsonObject("use_cooldown");
            meta.useCooldown = new StandInUseCooldownComponent(cooldown.get("seconds").getAsFloat(),
                    cooldown.has("group") ? NamespacedKey.fromString(cooldown.get("group").getAsString()) : null);
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("enchantments").entrySet()) {
            meta.enchants.put(Enchantment.valueOf(entry.getKey()), entry.getValue().getAsInt());
        }
        json.getAsJsonArray("flags").forEach(flag -> meta.flags.add(ItemFlag.valueOf(flag.getAsString())));
        if (json.has("glint_override")) {
            meta.glintOverride = json.get("glint_override").getAsBoolean();
        }
        if (meta instanceof StandInPotionMeta potion) {
            if (json.has("base_potion_type")) {
                potion.basePotionType = PotionType.valueOf(json.get("base_potion_type").getAsString());
            }
            if (json.has("color")) {
                potion.color = Color.fromRGB(json.get("color").getAsInt());
            }
        }
    }

    /** One persistent data entry, with a tag naming its primitive type. */
    private static JsonObject encodeData(NamespacedKey key, Object value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key.toString());
        switch (value) {
            case String text -> {
                entry.addProperty("type", "string");
                entry.addProperty("value", text);
            }
            case Integer number -> {
                entry.addProperty("type", "int");
                entry.addProperty("value", number);
            }
            case Long number -> {
                entry.addProperty("type", "long");
                entry.addProperty("value", number);
            }
            case Double number -> {
                entry.addProperty("type", "double");
                entry.addProperty("value", number);
            }
            case Byte number -> {
                entry.addProperty("type", "byte");
                entry.addProperty("value", number);
            }
            // Only these five value types can be written, so string, int, long, double and byte
            // values round-trip while Paper's other persistent data types, such as short, float,
            // arrays or nested containers, throw here.
            default -> throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
        }
        return entry;
    }

    private static Object decodeData(JsonObject entry) {
        JsonElement value = entry.get("value");
        return switch (entry.get("type").getAsString()) {
            case "string" -> value.getAsString();
            case "int" -> value.getAsInt();
            case "long" -> value.getAsLong();
            case "double" -> value.getAsDouble();
            case "byte" -> value.getAsByte();
            default -> throw new IllegalArgumentException("Unknown data type " + entry.get("type"));
        };
    }

    private static JsonObject encodeComponents(ItemStack stack) {
        JsonObject json = new JsonObject();
        TooltipDisplay tooltip = stack.getData(DataComponentTypes.TOOLTIP_DISPLAY);
        if (tooltip != null) {
            JsonArray hidden = new JsonArray();
            tooltip.hiddenComponents().forEach(type -> hidden.add(((StandInDataComponentType<?>) type).id()));
            JsonObject value = new JsonObject();
            value.add("hidden_components", hidden);
            json.add(id(DataComponentTypes.TOOLTIP_DISPLAY), value);
        }
        ResolvableProfile profile = stack.getData(DataComponentTypes.PROFILE);
        if (profile != null) {
            JsonArray properties = new JsonArray();
            for (ProfileProperty property : profile.properties()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", property.getName());
                entry.addProperty("value", property.getValue());
                properties.add(entry);
            }
            JsonObject value = new JsonObject();
            value.add("properties", properties);
            json.add(id(DataComponentTypes.PROFILE), value);
        }
        return json;
    }

    private static void decodeComponents(JsonObject json, ItemStack stack) {
        if (json.has(id(DataComponentTypes.TOOLTIP_DISPLAY))) {
            TooltipDisplay.Builder builder = TooltipDisplay.tooltipDisplay();
            for (JsonElement hidden : json.getAsJsonObject(id(DataComponentTypes.TOOLTIP_DISPLAY))
                    .getAsJsonArray("hidden_components")) {
                builder.addHiddenComponents(componentType(hidden.getAsString()));
            }
            stack.setData(DataComponentTypes.TOOLTIP_DISPLAY, builder.build());
        }
        if (json.has(id(DataComponentTypes.PROFILE))) {
            ResolvableProfile.Builder builder = ResolvableProfile.resolvableProfile();
            for (JsonElement element : json.getAsJsonObject(id(DataComponentTypes.PROFILE)).getAsJsonArray("properties")) {
                JsonObject entry = element.getAsJsonObject();
                builder.addProperty(new ProfileProperty(entry.get("name").getAsString(), entry.get("value").getAsString()));
            }
            stack.setData(DataComponentTypes.PROFILE, builder.build());
        }
    }

    private static String id(DataComponentType type) {
        return ((StandInDataComponentType<?>) type).id();
    }

    private static DataComponentType componentType(String id) {
        return COMPONENT_TYPES.stream().filter(type -> type.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown data component " + id));
    }
}
