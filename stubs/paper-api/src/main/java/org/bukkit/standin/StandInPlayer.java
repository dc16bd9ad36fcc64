// Stand-in for Paper's API (plain in-memory host): a player, what it is sent, and the actions a client would make.
package org.bukkit.standin;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.BlockFace;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer extends StandInLivingEntity implements Player {

    private final String name;
    private final Location spawn;
    private final PlayerInventory inventory;
    private final List<String> received = new ArrayList<>();
    private final Map<String, Integer> cooldownEnds = new HashMap<>();
    private InventoryView craftingView;
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private boolean op = true;
    private boolean allowFlight;
    private boolean flying;
    private float flySpeed = 0.1f;
    private float walkSpeed = 0.2f;
    private boolean sneaking;
    private Input input = StandInInput.NONE;

    /** A player named name at location, which is also where it respawns. */
    public StandInPlayer(String name, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.spawn = location.clone();
        this.inventory = new StandInPlayerInventory(this);
    }

    // ---- what the player is sent

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public void sendMessage(Component message) {
        receive(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("[action bar] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    private void receive(String text) {
        received.add(text);
        StandInServer.print("[" + name + "] " + text);
    }

    /** Plain text of every message and action bar the player was sent, in order (live list). */
    public List<String> received() {
        return received;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    // ---- inventory and views

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /** Fires InventoryOpenEvent; unless cancelled the new view is the open one. Returns it, or null when cancelled. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = new StandInInventoryView(this, inventory);
        if (StandInEntities.call(new InventoryOpenEvent(view)).isCancelled()) {
            return null;
        }
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        openView = null;
    }

    /** The open view; the player's own crafting view when nothing else is open. */
    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) {
            return openView;
        }
        if (craftingView == null) {
            craftingView = new StandInInventoryView(this,
                    new StandInInventory(this, InventoryType.CRAFTING, 5, Component.text("Crafting")));
        }
        return craftingView;
    }

    @Override
    public void updateInventory() {
    }

    // ---- game mode, flight, speeds, input

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** Creative and spectator allow flight; the other modes take it away. */
    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
        flySpeed = checkSpeed(value);
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        walkSpeed = checkSpeed(value);
    }

    private static float checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is not between -1 and 1");
        }
        return value;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public Input getCurrentInput() {
        return input;
    }

    /** Host side: the movement keys the client holds. */
    public void setCurrentInput(Input input) {
        this.input = input;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    // ---- cooldowns, by key: a material's, or an item's use-cooldown group (its material's when it has none)

    @Override
    public boolean hasCooldown(Material material) {
        return getCooldown(material) > 0;
    }

    @Override
    public int getCooldown(Material material) {
        return cooldown(materialKey(material));
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        setCooldown(materialKey(material), ticks);
    }

    @Override
    public boolean hasCooldown(ItemStack item) {
        return getCooldown(item) > 0;
    }

    @Override
    public int getCooldown(ItemStack item) {
        return cooldown(itemKey(item));
    }

    @Override
    public void setCooldown(ItemStack item, int ticks) {
        setCooldown(itemKey(item), ticks);
    }

    @Override
    public int getCooldown(Key key) {
        return cooldown(key.asString());
    }

    @Override
    public void setCooldown(Key key, int ticks) {
        setCooldown(key.asString(), ticks);
    }

    private static String materialKey(Material material) {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
    }

    private static String itemKey(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        Object group = meta == null ? null : meta.getUseCooldown().getCooldownGroup();
        if (group == null) {
            return materialKey(item.getType());
        }
        return group instanceof Key key ? key.asString() : group.toString();
    }

    private int cooldown(String key) {
        return Math.max(0, cooldownEnds.getOrDefault(key, 0) - Bukkit.getCurrentTick());
    }

    private void setCooldown(String key, int ticks) {
        cooldownEnds.put(key, Bukkit.getCurrentTick() + ticks);
    }

    // ---- death and respawn

    /**
     * Fires PlayerDeathEvent with the non-empty inventory stacks as drops. Unless the event keeps the inventory, the
     * inventory is emptied except for the event's items to keep, and the event's drops fall at the player's feet.
     */
    @Override
    protected void onDeath(DamageSource source) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (!isEmpty(item)) {
                drops.add(item);
            }
        }
        PlayerDeathEvent event = StandInEntities.call(
                new PlayerDeathEvent(this, source, drops, 0, Component.text(name + " died")));
        if (event.getKeepInventory()) {
            return;
        }
        ItemStack[] before = inventory.getContents();
        List<ItemStack> keep = new ArrayList<>(event.getItemsToKeep());
        inventory.clear();
        for (int slot = 0; slot < before.length; slot++) {
            ItemStack kept = before[slot] == null ? null : takeSame(keep, before[slot]);
            if (kept != null) {
                inventory.setItem(slot, kept);
            }
        }
        for (ItemStack item : keep) {
            inventory.addItem(item);
        }
        for (ItemStack drop : event.getDrops()) {
            if (!isEmpty(drop)) {
                getWorld().dropItemNaturally(getLocation(), drop);
            }
        }
    }

    /** Removes and returns the list's element that is item itself, else one equal to it; null when none is. */
    private static ItemStack takeSame(List<ItemStack> list, ItemStack item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return list.remove(i);
            }
        }
        int at = list.indexOf(item);
        return at < 0 ? null : list.remove(at);
    }

    /**
     * Host side: a dead player respawns with full health and the flight its game mode gives; fires
     * PlayerRespawnEvent and moves the player to the event's respawn location (at first, where it joined).
     */
    public void respawn() {
        if (!isDead()) {
            return;
        }
        revive();
        setAllowFlight(gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR);
        setGliding(false);
        setFallDistance(0);
        setFireTicks(0);
        PlayerRespawnEvent event = StandInEntities.call(
                new PlayerRespawnEvent(this, spawn.clone(), false, false, false, PlayerRespawnEvent.RespawnReason.DEATH));
        teleport(event.getRespawnLocation());
    }

    // ---- actions a client makes (host side)

    /** The client selects a hotbar slot: PlayerItemHeldEvent, then the held slot changes unless cancelled. */
    public void holdSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("A hotbar slot is 0-8, not " + slot);
        }
        int previous = inventory.getHeldItemSlot();
        if (!StandInEntities.call(new PlayerItemHeldEvent(this, previous, slot)).isCancelled()) {
            inventory.setHeldItemSlot(slot);
        }
    }

    /** The client right-clicks the air with the main hand. */
    public void rightClick() {
        ItemStack held = inventory.getItem(EquipmentSlot.HAND);
        StandInEntities.call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, isEmpty(held) ? null : held, null,
                BlockFace.SELF, EquipmentSlot.HAND));
    }

    /** The client right-clicks an entity with the main hand. */
    public void rightClickEntity(Entity target) {
        StandInEntities.call(new PlayerInteractEntityEvent(this, target, EquipmentSlot.HAND));
    }

    /** The client hits a living entity, with the player's attack damage. */
    public void attack(LivingEntity target) {
        target.damage(getAttribute(Attribute.ATTACK_DAMAGE).getValue(), this);
    }

    /**
     * The client left-clicks a raw slot of the open view: InventoryClickEvent (LEFT, PICKUP_ALL); unless cancelled the
     * slot's stack goes onto the cursor. As on the server, a click whose handlers opened or closed a view is dropped.
     */
    public void clickSlot(int rawSlot) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = StandInEntities.call(new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot,
                ClickType.LEFT, InventoryAction.PICKUP_ALL));
        if (!event.isCancelled() && getOpenInventory() == view) {
            cursor = view.getItem(rawSlot);
            view.setItem(rawSlot, null);
        }
    }

    /**
     * The client drinks (or eats) the held item: PlayerItemConsumeEvent; unless cancelled the item is used up and
     * leaves the event's replacement, else an empty bottle for a potion and a bucket for milk, which also clears
     * every potion effect.
     */
    public void drinkHeld() {
        ItemStack held = inventory.getItem(EquipmentSlot.HAND);
        if (isEmpty(held)) {
            return;
        }
        PlayerItemConsumeEvent event = StandInEntities.call(new PlayerItemConsumeEvent(this, held.clone(), EquipmentSlot.HAND));
        if (event.isCancelled()) {
            return;
        }
        Material consumed = event.getItem().getType();
        ItemStack leftover = event.getReplacement();
        if (leftover == null && consumed == Material.POTION) {
            leftover = new ItemStack(Material.GLASS_BOTTLE);
        } else if (leftover == null && consumed == Material.MILK_BUCKET) {
            leftover = new ItemStack(Material.BUCKET);
        }
        if (consumed == Material.MILK_BUCKET) {
            clearPotionEffects(EntityPotionEffectEvent.Cause.MILK);
        }
        ItemStack rest = inventory.getItem(EquipmentSlot.HAND);
        if (!isEmpty(rest) && rest.getAmount() > 1) {
            rest.setAmount(rest.getAmount() - 1);
            inventory.setItem(EquipmentSlot.HAND, rest);
            if (leftover != null) {
                inventory.addItem(leftover).values().forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
            }
        } else {
            inventory.setItem(EquipmentSlot.HAND, leftover);
        }
    }

    /** The client drops the held stack: it leaves the hand as an item entity, PlayerDropItemEvent; cancelling puts it back. */
    public Item dropHeld() {
        ItemStack held = inventory.getItem(EquipmentSlot.HAND);
        if (isEmpty(held)) {
            return null;
        }
        inventory.setItem(EquipmentSlot.HAND, null);
        Item drop = getWorld().dropItemNaturally(getEyeLocation(), held);
        if (StandInEntities.call(new PlayerDropItemEvent(this, drop)).isCancelled()) {
            ((StandInWorld) getWorld()).entities().remove(drop);
            inventory.setItem(EquipmentSlot.HAND, held);
            return null;
        }
        return drop;
    }

    /** The client swaps its hands: PlayerSwapHandItemsEvent; unless cancelled the hands take the event's items. */
    public void swapHands() {
        ItemStack main = inventory.getItem(EquipmentSlot.HAND);
        ItemStack off = inventory.getItem(EquipmentSlot.OFF_HAND);
        PlayerSwapHandItemsEvent event = StandInEntities.call(new PlayerSwapHandItemsEvent(this, off, main));
        if (!event.isCancelled()) {
            inventory.setItem(EquipmentSlot.HAND, event.getMainHandItem());
            inventory.setItem(EquipmentSlot.OFF_HAND, event.getOffHandItem());
        }
    }

    /** The client moves to a place: PlayerMoveEvent; unless cancelled the player goes to the event's destination. */
    public boolean move(Location to) {
        PlayerMoveEvent event = StandInEntities.call(new PlayerMoveEvent(this, getLocation(), to.clone()));
        if (event.isCancelled()) {
            return false;
        }
        teleport(event.getTo());
        return true;
    }

    /** The client jumps: PlayerJumpEvent; unless cancelled the player leaves the ground at its jump strength. */
    public boolean jump() {
        if (StandInEntities.call(new PlayerJumpEvent(this, getLocation(), getLocation())).isCancelled()) {
            return false;
        }
        setOnGround(false);
        setVelocity(getVelocity().setY(getAttribute(Attribute.JUMP_STRENGTH).getValue()));
        return true;
    }

    /** The client leaves: PlayerQuitEvent, then the player is taken off the server (and out of its world). */
    public void quit() {
        StandInEntities.call(new PlayerQuitEvent(this, Component.text(name + " left the game"),
                PlayerQuitEvent.QuitReason.DISCONNECTED));
        online = false;
        StandInServer.get().removePlayer(this);
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
