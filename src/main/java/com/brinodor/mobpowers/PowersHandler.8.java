package com.brinodor.mobpowers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EnderDragonPart;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;

/**
 * Listener for the give-powers menu, the DNA extractor, and the brewing chains that turn bottles
 * into compounds and the radioactive brew.
 */
public class PowersHandler implements Listener
{
	private final MobPowers plugin;
	
	/**
	 * Persistent data keys; the string ids are what is stored on items, so renaming them makes
	 * items that already exist unreadable.
	 */
	public static NamespacedKey key10 = new NamespacedKey(MobPowers.getInstance(), "givepowers_menu");
	public static NamespacedKey key13 = new NamespacedKey(MobPowers.getInstance(), "dna");
	public static NamespacedKey key14 = new NamespacedKey(MobPowers.getInstance(), "dna_id");
	public static NamespacedKey key15 = new NamespacedKey(MobPowers.getInstance(), "successful");
	public static NamespacedKey key16 = new NamespacedKey(MobPowers.getInstance(), "compound_stage");
	public static NamespacedKey key17 = new NamespacedKey(MobPowers.getInstance(), "radioactive_brew_stage");
	public static NamespacedKey key18 = new NamespacedKey(MobPowers.getInstance(), "dna_extractor_cooldown");
	
	/**
	 * Maps each compound type to its template item.
	 */
	public enum CompoundType 
	{ 
		V(COMPOUND_V), V1(PowersHandler.V1), PRIMITIVE_V(PRIMITIVE_COMPOUND_V), PRIMITIVE_V1(PowersHandler.PRIMITIVE_V1), 
		UNSTABLE_V(UNSTABLE_COMPOUND_V), UNSTABLE_V1(PowersHandler.UNSTABLE_V1), UNSUCCESSFUL_V(UNSUCCESSFUL_COMPOUND_V), 
		UNSUCCESSFUL_V1(PowersHandler.UNSUCCESSFUL_V1), RADIOACTIVE(PowersHandler.RADIOACTIVE_BREW);  
		
		private final ItemStack itemstack;
	
	    CompoundType(ItemStack itemstack) { this.itemstack = itemstack; }
	    
	    /**
	     * A clone is returned so callers can edit the result without changing the shared template.
	     */
	    public ItemStack getItemStack() { return itemstack.clone(); }
	} 
	
	public static NamespacedKey key = new NamespacedKey(MobPowers.getInstance(), "power");
	
	public static NamespacedKey key12 = new NamespacedKey(MobPowers.getInstance(), "item");
	
	public static ItemStack DNA = new ItemStack(Material.PINK_DYE);
	
	private static ItemStack V1 = new ItemStack(Material.POTION);
	
	public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT = new ItemStack(Material.POTION);
	
	public static ItemStack WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE = new ItemStack(Material.POTION);
	
	public static ItemStack URANIUM_NUGGET = new ItemStack(Material.GREEN_CANDLE);
	
	@EventHandler
	public void GivePowersMenuClick(final InventoryClickEvent event)
	{
		ItemStack item = event.getCurrentItem();
		// Only items tagged with key10 belong to the menu; any other click skips to the cancel
		// check below.
		if (item != null && item.getItemMeta() != null && item.getItemMeta().getPersistentDataContainer().has(key10))
		{
			if (item.getType().equals(Material.PLAYER_HEAD) || item.getType().equals(Material.DRAGON_HEAD) || item.getType().equals(Material.PIGLIN_HEAD))
			{
				// This title must stay in step with the title check near the end of this method,
				// or clicks in this menu are no longer cancelled.
				Inventory menu = Bukkit.createInventory(null, InventoryType.HOPPER, "Select compound type");
				
				// The power name stored on the head is turned back into an entity type; an unknown
				// name gives null.
				ItemStack V = createPotion(CompoundType.V, EntityType.fromName(item.getPersistentDataContainer().get(key, PersistentDataType.STRING)), null);
				ItemStack V1 = createPotion(CompoundType.V1, EntityType.fromName(item.getPersistentDataContainer().get(key, PersistentDataType.STRING)), null);
				
				ItemMeta V_meta = V.getItemMeta();
				ItemMeta V1_meta = V1.getItemMeta();
				
				// Tags the potions so clicking one comes back into this handler and takes the
				// potion branch.
				V_meta.getPersistentDataContainer().set(key10, PersistentDataType.BOOLEAN, true);
				V1_meta.getPersistentDataContainer().set(key10, PersistentDataType.BOOLEAN, true);
				
				V.setItemMeta(V_meta);
				V1.setItemMeta(V1_meta);
				
				// Hopper slots run 0 to 4, so slots 1 and 3 leave a gap on each side.
				menu.setItem(1, V);
				menu.setItem(3, V1);
				
				event.getWhoClicked().openInventory(menu);
			}
			
			else if (item.getType().equals(Material.POTION))
			{
				event.getWhoClicked().closeInventory();
				
				Player p;
				
				// An entry here means the clicker chose another player as target. It is removed
				// once used, so later selections apply to the clicker again.
				if (plugin.commands.give_powers_to_player.containsKey((Player)event.getWhoClicked()))
				{
					p = plugin.commands.give_powers_to_player.get((Player)event.getWhoClicked());
					plugin.commands.give_powers_to_player.remove((Player)event.getWhoClicked());
				}
				
				else
				{
					p = (Player)event.getWhoClicked();
				}
				
				// Any existing power is removed first so the new one replaces it.
				if (hasPlayerPower(p)) { RemovePowers(p); }
				GivePowers(p, item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING));
				
				p.sendMessage(Component.text("Gave ").append(GetPowerWithHoverInChat(item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING))).append(Component.text(" power to ")).append(PlayerNameWithHoverInfo(p)));
			}
		}
		
		// This runs for every click, including clicks in the player's own inventory while a menu
		// is open, so those are cancelled too. Matching is by title text, so changing a menu title
		// breaks it.
		String openinventory_title = PlainTextComponentSerializer.plainText().serialize(event.getWhoClicked().getOpenInventory().title());
		
		if ((openinventory_title.contains("Select a power for ") || openinventory_title.contains("Select compound type")))
		{	
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void DNAExtractorUse(final PlayerInteractEntityEvent event)
	{
		// Handles right-clicking an entity with the DNA extractor: a DNA item for the target, wear
		// on the tool, and 1 damage to the target.
		if (event.getPlayer().getInventory().getItem(event.getHand()) != null)
		{
			if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta() != null)
			{
				if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta().getPersistentDataContainer().has(key12))
				{
					if (event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta().getPersistentDataContainer().get(key12, PersistentDataType.STRING).equals("dna_extractor"))
					{
						// Dragon body parts are not LivingEntity, so they are accepted separately
						// and resolved to the dragon below.
						if (((event.getRightClicked() instanceof LivingEntity)) || ((event.getRightClicked() instanceof EnderDragonPart)))
						{
							// Cancelled before the cooldown check, so the click never reaches the
							// entity even while the tool is cooling down.
							event.setCancelled(true);
							if (!event.getPlayer().hasCooldown(event.getPlayer().getInventory().getItem(event.getHand())))
							{
								// Creative players do not wear the tool; each other use adds 1
								// damage.
								if (!event.getPlayer().getGameMode().equals(GameMode.CREATIVE))
								{
									Damageable item_meta = (Damageable)event.getPlayer().getInventory().getItem(event.getHand()).getItemMeta();
									item_meta.setDamage(item_meta.getDamage()+1);
									event.getPlayer().getInventory().getItem(event.getHand()).setItemMeta(item_meta);
								}
							
								// 200 ticks is 10 seconds at the normal 20 ticks per second. The
								// cooldown is set on the key18 group, while the check above asks
								// about the held stack.
								event.getPlayer().setCooldown(key18, 200);
								Mob rightClicked;
								if (!(event.getRightClicked() instanceof EnderDragonPart))
								{
									rightClicked = (Mob)event.getRightClicked();
						        }
						        else
						        {
						        	// The part is swapped for its parent so health and max health
						        	// come from the whole dragon.
						        	rightClicked = (Mob)((EnderDragonPart)event.getRightClicked()).getParent();
						        }
								
								// DNA only counts as successful when the target is at or below 10% of its max health
								double min_health = rightClicked.getAttribute(Attribute.MAX_HEALTH).getBaseValue()*0.1;
								// The threshold is at least 1: max health 8 gives 0.8, raised to
								// 1; max health 20 gives 2.
								if (min_health < 1) { min_health = 1; }
								boolean successful = false;
								// Health is read before the 1 damage below, so that hit never
								// decides success.
								if (rightClicked.getHealth() <= min_health) { successful = true; }
									
								// A copy, so the static DNA template stays unchanged.
								ItemStack DNA_clone = new ItemStack(DNA);
								ItemMeta DNA_Meta = DNA_clone.getItemMeta();
						        DNA_Meta.lore(List.of(Component.translatable(rightClicked.getType().translationKey()).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
					        		
								// The enum name is later copied into the potion's power key and
								// read back with EntityType.fromName.
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.key13, PersistentDataType.STRING, event.getRightClicked().getType().name());
								// A random id per extraction gives every DNA item different data,
								// so DNA items never stack.
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.key14, PersistentDataType.STRING, UUID.randomUUID().toString());
								DNA_Meta.getPersistentDataContainer().set(PowersHandler.key15, PersistentDataType.BOOLEAN, successful);
								DNA_clone.setItemMeta(DNA_Meta);
									
								HashMap<Integer, ItemStack> not_added = event.getPlayer().getInventory().addItem(DNA_clone);
									
								if (!not_added.isEmpty())
								{
									// The stack holds one item, so a non-empty leftover map means
									// the whole item did not fit and is dropped at the player.
									event.getPlayer().getWorld().dropItemNaturally(event.getPlayer().getLocation(), DNA_clone);
								}
							
								rightClicked.damage(1, event.getPlayer());
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void CompoundVBrewingEvent(BrewEvent event)
	{
		ItemStack ingredient = event.getContents().getIngredient();
		// Config values must be exact Material enum names; Material.valueOf throws on anything
		// else.
		if (ingredient.getType().equals(Material.valueOf(plugin.config.primitive_compound_v_item_for_brew)))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						// Only the first awkward bottle is converted (note the break); the other
						// bottles keep their normal brew result.
						if (result_meta.getBasePotionType().equals(PotionType.AWKWARD))
						{
							// set is used rather than add or remove, so the for-each over the
							// result list stays valid.
							event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.PRIMITIVE_V, null, null));
							
							break;
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.primitive_v1_item_for_brew)))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						if (result_meta.getBasePotionType().equals(PotionType.AWKWARD))
						{
							event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.PRIMITIVE_V1, null, null));
							
							break;
						}
					}
				}
			}
		}
		
		if (ingredient.getItemMeta() != null)
		{
			// Any ingredient carrying DNA data counts here, whatever its material.
			if (ingredient.getItemMeta().getPersistentDataContainer().has(key13))
			{
				for (ItemStack result : event.getResults())
				{
					if (result != null)
					{
						if (result.getItemMeta() != null)
						{
							ItemMeta result_meta = result.getItemMeta();
							
							if (result_meta.getPersistentDataContainer().has(key16))
							{	
								if (result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING).equals("PRIMITIVE_COMPOUND_V") || result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING).equals("PRIMITIVE_V1"))
								{
									// The new stage strings must match the ones the unstable steps
									// below look for.
									if (result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING).equals("PRIMITIVE_COMPOUND_V"))
									{
										result_meta.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "PRIMITIVE_COMPOUND_V_DNA");
									}
									
									else if (result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING).equals("PRIMITIVE_V1"))
									{
										result_meta.getPersistentDataContainer().set(key16, PersistentDataType.STRING, "PRIMITIVE_V1_DNA");
									}
									
									// The target type and success flag move from the DNA to the
									// bottle, where the later steps read them.
									result_meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, ingredient.getItemMeta().getPersistentDataContainer().get(key13, PersistentDataType.STRING));
									result_meta.getPersistentDataContainer().set(key15, PersistentDataType.BOOLEAN, ingredient.getItemMeta().getPersistentDataContainer().get(key15, PersistentDataType.BOOLEAN));
									
									List<Component> new_lore = new ArrayList<Component>();
						    		// The mob name is placed before the bottle's existing lore.
						    		new_lore.add(Component.text(OnlyFirstLetterUppercase(ingredient.getItemMeta().getPersistentDataContainer().get(key13, PersistentDataType.STRING))).color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
									for (Component component : result_meta.lore()) 
									{ new_lore.add(component); }
									result_meta.lore(new_lore);
									
									result.setItemMeta(result_meta);
									
									break;
								}
							}
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.unstable_compound_v_item_for_brew)))
		{
			// Stays -1 when no bottle matched; then the restore loop below finds nothing to
			// restore either.
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("PRIMITIVE_COMPOUND_V_DNA".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							// Result indexes line up with the stand's bottle slots, so
							// getItem(index) is the input bottle that carries the DNA data.
							event.getResults().set(index, createPotion(CompoundType.UNSTABLE_V, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)), event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key15, PersistentDataType.BOOLEAN)));
							
							break;
						}
					}
				}
			}
			
			// Only one bottle is converted; the other matching bottles get their original item back
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("PRIMITIVE_COMPOUND_V_DNA".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
							{
								// The input bottle is put back unchanged, so only one bottle per
								// brew moves to the next stage.
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.unstable_v1_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("PRIMITIVE_V1_DNA".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							event.getResults().set(index, createPotion(CompoundType.UNSTABLE_V1, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)), event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key15, PersistentDataType.BOOLEAN)));
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("PRIMITIVE_V1_DNA".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.compound_v_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("UNSTABLE_COMPOUND_V".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							Boolean successful = event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key15, PersistentDataType.BOOLEAN);
							
							// A successful DNA gives the real compound with its entity; an
							// unsuccessful one gives the unsuccessful form with no entity.
							if (successful)
							{
								event.getResults().set(index, createPotion(CompoundType.V, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)), null));
							}
							
							else
							{
								event.getResults().set(index, createPotion(CompoundType.UNSUCCESSFUL_V, null, null));
							}
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("UNSTABLE_COMPOUND_V".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.valueOf(plugin.config.v1_item_for_brew)))
		{
			int index = -1;
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if ("UNSTABLE_V1".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
						{
							index = event.getResults().indexOf(result);
							
							if (event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key15, PersistentDataType.BOOLEAN))
							{
								event.getResults().set(index, createPotion(CompoundType.V1, EntityType.fromName(event.getContents().getItem(index).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING)), null));
							}
							
							else
							{
								event.getResults().set(index, createPotion(CompoundType.UNSUCCESSFUL_V1, null, null));
							}
							
							break;
						}
					}
				}
			}
			
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (event.getResults().indexOf(result) != index)
						{
							if ("UNSTABLE_V1".equals(result_meta.getPersistentDataContainer().get(key16, PersistentDataType.STRING)))
							{
								event.getResults().set(event.getResults().indexOf(result), event.getContents().getItem(event.getResults().indexOf(result)));
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void RadioactiveBrewBrewingEvent(BrewEvent event)
	{
		ItemStack ingredient = event.getContents().getIngredient();
		if (ingredient.getType().equals(Material.COPPER_INGOT))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						PotionMeta result_meta = (PotionMeta)result.getItemMeta();
						if (result_meta.getBasePotionType().equals(PotionType.WATER))
						{
							event.getResults().set(event.getResults().indexOf(result), WATER_BOTTLE_WITH_COPPER_INGOT);
							
							break;
						}
					}
				}
			}
		}
			
		if (ingredient.getType().equals(Material.FERMENTED_SPIDER_EYE))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (result_meta.getPersistentDataContainer().has(key17))
						{
							if (result_meta.getPersistentDataContainer().get(key17, PersistentDataType.INTEGER).equals(0))
							{
								event.getResults().set(event.getResults().indexOf(result), WATER_BOTTLE_WITH_COPPER_INGOT_WITH_FSE);
								
								break;
							}
						}
					}
				}
			}
		}
		
		// isSimilar ignores the stack amount, so a stack of several nuggets still matches.
		if (ingredient.isSimilar(URANIUM_NUGGET))
		{
			for (ItemStack result : event.getResults())
			{
				if (result != null)
				{
					if (result.getItemMeta() != null)
					{
						ItemMeta result_meta = result.getItemMeta();
						if (result_meta.getPersistentDataContainer().has(key17))
						{
							if (result_meta.getPersistentDataContainer().get(key17, PersistentDataType.INTEGER).equals(1))
							{
								event.getResults().set(event.getResults().indexOf(result), createPotion(CompoundType.RADIOACTIVE, null, null));
								
								break;
							}
						}
					}
				}
			}
		}
	}
}
