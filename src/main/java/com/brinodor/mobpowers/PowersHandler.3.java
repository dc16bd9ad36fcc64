package com.brinodor.mobpowers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PowersHandler implements Listener {
    /**
     * Both keys are built while the class loads, so the plugin instance must already be set before
     * anything touches PowersHandler. "power" holds the power name as a string, and "successful"
     * holds a boolean.
     */
    public static NamespacedKey key = new NamespacedKey(MobPowers.getInstance(), "power");
    public static NamespacedKey key15 = new NamespacedKey(MobPowers.getInstance(), "successful");

    /**
     * Each constant holds the same ItemStack object as its static field, so meta applied to that
     * field later shows up here. If the field is reassigned after this enum loads, the constant
     * keeps the old object.
     */
    public enum CompoundType {
        // stable compound types
        V(PowersHandler.COMPOUND_V),
        V1(PowersHandler.V1),

        // primitive compound types
        PRIMITIVE_V(PowersHandler.PRIMITIVE_COMPOUND_V),
        PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1),

        // unstable compound types
        UNSTABLE_V(PowersHandler.UNSTABLE_COMPOUND_V),
        UNSTABLE_V1(PowersHandler.UNSTABLE_V1),

        // unsuccessful compound types
        UNSUCCESSFUL_V(PowersHandler.UNSUCCESSFUL_COMPOUND_V),
        UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1),

        // others
        RADIOACTIVE(PowersHandler.RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        CompoundType(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        public ItemStack getItemStack() {
            // Callers get a copy, so editing the returned stack never changes the shared template.
            return itemstack.clone();
        }
    }

    /**
     * Each value is a head texture string passed through untouched. ENDER_DRAGON, PIGLIN and
     * PIGLIN_BRUTE hold the literal "OWN HEAD" instead, so code reading getValue must check for
     * that marker before treating the value as a texture.
     */
    public enum PowerItemsHeads {
        ONE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTg0MzJhNTc1NmEwNGViZjA2MmQ3MmE2ZjMxYmQ2MmU4ZjRkODJhOTIxMjAzMzZhZTE5NzJmZTE4ZDM4NzBiYSJ9fX0="),
        TWO("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2U1MGM3MDk3OTk0MzEzZDk0MzIxNDJkYTc2NTFkYzZkZDYzMzU4N2UyZTFkZDlhNTYyYWJiYzc4NzhlZmI2NSJ9fX0="),
        THREE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWRkMjJkYjhjNmUyMzhmYjhjYzA4MTlkMDJhNjU0MDMyOTdkNjNiNjdjNmM3Y2U2YjQzYmM4MjkxODk4MzdmNCJ9fX0="),
        FOUR("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODU0YzFkZWQ5MjMxOWJkODM1NzNmMGYwMDQxZTczMDMzOGViN2JiNzk5N2ViNzFmZjU4M2MyOTA4MzIzODg4ZSJ9fX0="),
        FIVE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTRkYWM3Y2YyMDE3YTJhZWZjZGYyOWRjMzgzMmQ0MDdjYmQ5YzhiNmJhMGU1MWEwYTMxNjlmNmZmYjYyYzAxNSJ9fX0="),
        SIX("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGVkOWJlZGNjMWQxYzQ4Y2FlZTU3MjhlMWVmOWIwMDhkNWE1ZDMwZDJlMTRjMWM3Yjg0OWU4ZDg1NTNiNTI1NyJ9fX0="),
        SEVEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTBiYmE4ZDU2YmI2YjkwNjY4M2IxOGZiYTQ4MWQ1OGZhMGJiN2QzYjNiMThjNjQ1MmU5MjU3ZGY1NDJmNTNhYSJ9fX0="),

        ITEM2("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTkxMjRkZmU3MWI3NzVkM2UwZmI5ZTExZTcxMWI4ZDM3N2Q3MzZlNWE4MjE2MzFhNGYzNjgwODU1MzI0NGQwYiJ9fX0="),

        NEXT_PAGE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2M2OWQ0MTA3NmE4ZGVhNGYwNmQzZjFhOWFjNDdjYzk5Njk4OGI3NGEwOTEzYWIyYWMxYTc0Y2FmNzA4MTkxOCJ9fX0="),
        PREVIOUS_PAGE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGUxZGZjMTFhODM3MTExZDIyYjAwMWExNDQ2MWY5YTdmYzA5MzUyMmY4OGM1OGZhZWZkNmFkZWZmY2Q0ZTlhYiJ9fX0="),

        BAT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmRlNzVhMmNjMWM5NTBlODJmNjJhYmUyMGQ0Mjc1NDM3OWRmYWQ2ZjVmZjU0NmU1OGYxYzA5MDYxODYyYmI5MiJ9fX0="),
        BLAZE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDA2ZTM0MmY5MGVjNTM4YWFhMTU1MmIyMjRmMjY0YTA0MDg0MDkwMmUxMjZkOTFlY2U2MTM5YWE1YjNjN2NjMyJ9fX0="),
        CHICKEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTE2YjhlOTgzODljNTQxYmIzNjQ1Mzg1MGJjYmQxZjdiYzVhNTdkYTYyZGNjNTA1MDYwNDA5NzM3ZWM1YjcyYSJ9fX0="),
        COD("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzg5MmQ3ZGQ2YWFkZjM1Zjg2ZGEyN2ZiNjNkYTRlZGRhMjExZGY5NmQyODI5ZjY5MTQ2MmE0ZmIxY2FiMCJ9fX0="),
        COW("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDBlNGU2ZmJmNWYzZGNmOTQ0MjJhMWYzMTk0NDhmMTUyMzY5ZDE3OWRiZmJjZGYwMGU1YmZlODQ5NWZhOTc3In19fQ=="),
        CREEPER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmE1ZTk1NzM1YTNmMzc3MmIxYjQ4NWUxNTAyODA3YWUzOTZhNzJjNjFiZmQzNmFiNDFmYTcxYmVjMmY2NGFhMiJ9fX0="),
        ENDER_DRAGON("OWN HEAD"),
        ENDERMAN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWIwOWEzNzUyNTEwZTkxNGIwYmRjOTA5NmIzOTJiYjM1OWY3YThlOGE5NTY2YTAyZTdmNjZmYWZmOGQ2Zjg5ZSJ9fX0="),
        GHAST("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjRhYjhhMjJlNzY4N2NjNGM3OGYzYjZmZjViMWViMDQ5MTdiNTFjZDNjZDdkYmNlMzYxNzExNjBiM2M3N2NlZCJ9fX0="),
        MOOSHROOM("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDVjMDcxNWJmMjg5ZTBmMTNkOWU3YTZkOGQ0NzhhMDYxYTUzZTBjZjdkZDY3MjY3MzVjNWVkN2RiODU4ZWY4YiJ9fX0="),
        OCELOT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTE4YjZiNzk3ODMzNjhkZmUwMDQyOTg1MTEwZGEzNjZmOWM3ODhiNDUwOTdhM2VhNmQwZDlhNzUzZTlmNDJjNiJ9fX0="),
        PIGLIN("OWN HEAD"),
        PIGLIN_BRUTE("OWN HEAD"),
        RABBIT("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTA2ZjdjMmQ2ZGNmZmUyNDZiY2IwYjc0M2ViZTE3ZTI5YTI3ZWJhNmE3OTdjZDdlYTg5ZjgwYjRiNzZmODY3ZSJ9fX0="),
        SALMON("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjBlYTlhMjIzNjIwY2RiNTRiMzU3NDEzZDQzYmQ4OWM0MDA4YmNhNmEyMjdmM2I3ZGI5N2Y3NzMzZWFkNWZjZiJ9fX0="),
        SKELETON("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjI3OTVjM2M2ZjM2ZDY3ZGVjZjlhMzE5NWUxMjgwNDBiZWM1MjI2YjA1NWYyYjE2ZDQ2ZmExOWE5MTgwZTAyMyJ9fX0="),
        SPIDER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjYxYTQ5NTQxYTgzNmFhOGY0Zjc2ZTBkNGNiMmZmMDQ4ODhjNjJmOTQxMWVhMTBjYmFjZjFmMmE1NDQyNDI0MCJ9fX0="),
        WARDEN("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjBiMjAyZGUyN2NlMjc4ODkzMDMxZjkzMDA1ZmIxMzEwYmJmOTUyMDU4YmM0MWZlMDc5MDc0Zjc3NjA1YTkwNiJ9fX0="),
        WITHER("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTJiYjdjODU3YWViZGQyYTk0OGIwZmM0MGY4ODc3NmYyMjMwMDQ0MDc2NzA2NGRiYmQ2NmE3NjA2NzdjMjY2ZSJ9fX0="),
        ZOMBIE("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDk3ZTQyNTkzNzlhMDZmMjQ4NDNjMWJiNDJmMmRmMzVjMTNmODAxYWQwNzlmNzE1YmRlZDQ4OGRiOGY1N2MzIn19fQ==");

        private final String value;

        PowerItemsHeads(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static ItemStack SKELETON_POWER_ARROW = new ItemStack(Material.ARROW);
    public static ItemStack DNA_EXTRACTOR =  new ItemStack(Material.SHEARS);
    public static ItemStack DNA = new ItemStack(Material.PINK_DYE);

    private static ItemStack PRIMITIVE_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack PRIMITIVE_V1 = new ItemStack(Material.POTION);
    private static ItemStack UNSTABLE_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack UNSTABLE_V1 = new ItemStack(Material.POTION);
    private static ItemStack COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack V1 = new ItemStack(Material.POTION);
    private static ItemStack UNSUCCESSFUL_COMPOUND_V = new ItemStack(Material.POTION);
    private static ItemStack UNSUCCESSFUL_V1 = new ItemStack(Material.POTION);

    private static ItemStack RADIOACTIVE_BREW = new ItemStack(Material.POTION);

    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT = new ItemStack(Material.POTION);
    public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE = new ItemStack(Material.POTION);
    public static ItemStack URANIUM_FRAGMENT = new ItemStack(Material.TURTLE_SCUTE);
    public static ItemStack URANIUM_NUGGET = new ItemStack(Material.GREEN_CANDLE);

    public enum Items {
        DNA_EXTRACTOR(PowersHandler.DNA_EXTRACTOR),
        URANIUM_FRAGMENT(PowersHandler.URANIUM_FRAGMENT),
        URANIUM_NUGGET(PowersHandler.URANIUM_NUGGET),
        /**
         * This is the same template object as CompoundType.RADIOACTIVE, so both enums hand out
         * copies of one stack.
         */
        RADIOACTIVE_BREW(PowersHandler.RADIOACTIVE_BREW);

        private final ItemStack itemstack;

        Items(ItemStack itemstack) {
            this.itemstack = itemstack;
        }

        public ItemStack getItemStack() {
            return itemstack.clone();
        }
    }

    /**
     * A null power leaves the "power" key and the lore untouched. A null successful leaves the
     * "successful" key unset rather than storing false.
     */
    public static ItemStack createPotion(CompoundType type, EntityType power, Boolean successful) {
        String power_name = null;
        if(power != null) {
            power_name = power.name();
        }
        // Only CompoundType.V1 gets the suffix. PRIMITIVE_V1, UNSTABLE_V1 and UNSUCCESSFUL_V1
        // store the bare entity name, e.g. ZOMBIE stays "ZOMBIE" while V1 stores "ZOMBIE_V1".
        if(type.equals(CompoundType.V1)) {
            power_name += "_V1";
        }
        ItemStack potion = type.getItemStack();
        ItemMeta meta = potion.getItemMeta();
        if(power != null) {
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, power_name);
            // The power line goes first, ahead of any lore the template already carries.
            if (meta.lore() != null) {
                List<Component> new_lore = new ArrayList<>();
                // A translatable component lets each client show the entity name in its own
                // language. Italic is switched off because the client renders custom lore in
                // italics by default.
                new_lore.add(Component.translatable(power.translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
                for (Component component : meta.lore()) {
                    new_lore.add(component);
                }
                meta.lore(new_lore);
            } else {
                meta.lore(List.of(Component.translatable(power.translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
            }
        }
        if(successful != null) {
            meta.getPersistentDataContainer().set(key15, PersistentDataType.BOOLEAN, successful);
        }
        potion.setItemMeta(meta);
        return potion;
    }

    /**
     * The chosen power is written to the "power" key, but the lore only says "Unknown", so the
     * holder can't see which power was picked.
     */
    public static ItemStack createRandomCompoundV(CompoundType type) {
        List<String> powers = new ArrayList<>();
        powers.addAll(ITEM_POWERS);
        // The lists are concatenated without removing duplicates, so a name present in more than
        // one list is proportionally more likely to be drawn.
        powers.addAll(ITEM_2_POWERS);
        powers.addAll(ITEM_NOUSAGE_POWERS);
        // V keeps only names without "_V1" and V1 keeps only names with it. Every other type draws
        // from the whole combined pool.
        if(type.equals(CompoundType.V)) {
            powers.removeIf(power -> power.contains("_V1"));
        } else if(type.equals(CompoundType.V1)) {
            powers.removeIf(power -> !power.contains("_V1"));
        }
        // The upper bound is exclusive, so any index from 0 to size-1 can come up. If filtering
        // leaves the pool empty, nextInt(0, 0) throws IllegalArgumentException.
        String power_name = powers.get(ThreadLocalRandom.current().nextInt(0, powers.size()));
        ItemStack potion = type.getItemStack();
        ItemMeta meta = potion.getItemMeta();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING,
                power_name);
        // Same lore layout as createPotion: the "Unknown" line is placed before any existing lore,
        // with italics turned off.
        if (meta.lore() != null) {
            List<Component> new_lore = new ArrayList<>();
            new_lore.add(Component.text("Unknown").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            for (Component component : meta.lore()) {
                new_lore.add(component);
            }
            meta.lore(new_lore);
        } else {
            meta.lore(List.of(Component.text("Unknown").color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
        }
        potion.setItemMeta(meta);
        return potion;
    }
}
