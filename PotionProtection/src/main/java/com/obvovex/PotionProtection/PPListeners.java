/*
 * Turns a splash potion thrown by a player into a WorldGuard region owned by that player.
 * onProjectileHit keeps only player-thrown splash potions in worlds listed in the worlds config.
 * It reads the potion ID through getPotID, maps the ID to a size, and builds a cuboid around the
 * hit block. The checks then run in order: permission, region limit, standing in a region, and
 * overlap. Each refused check refunds the potion through returnPotion. On success the region is
 * added, fenced and flagged as configured, then saved; if the save throws, the region is removed
 * and the potion refunded.
 */
package com.obvovex.PotionProtection;

import com.obvovex.PotionProtection.Reflection.GetPotID1_4_5;
import com.obvovex.PotionProtection.Reflection.GetPotID1_4_6;
import com.obvovex.PotionProtection.Reflection.GetPotID1_4_7;
import com.obvovex.PotionProtection.Reflection.GetPotID1_5;
import com.obvovex.PotionProtection.Reflection.GetPotID1_5_1;
import com.obvovex.PotionProtection.Reflection.GetPotID1_5_2;
import com.obvovex.PotionProtection.Reflection.GetPotIDPRE1_4_5;
import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;

public class PPListeners implements Listener {

	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Shared plugin instance; config sections, WorldGuard, the permission provider and the fence
	 * and flag helpers are all reached through it.
	 */
	public PotionProtection plugin;
	
	PPListeners(PotionProtection instance) {
		plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = false)
	public void onProjectileHit(ProjectileHitEvent event) {
		Projectile splashPotion = event.getEntity();
		LivingEntity shooter = splashPotion.getShooter();
		if (shooter instanceof Player) {
			if (event.getEntityType().equals(EntityType.SPLASH_POTION)) {
				Player player = (Player) shooter;
				// Check for enabled world
				if (plugin.isWorldListed(player.getWorld().getName(), plugin.configManager.worldsCONFIG)) {
					// Stays 0 when every version-specific reader fails.
					int potID = getPotID(event);
					// Potion IDs with no configured size give 0, so the event is ignored without a
					// refund.
					int potSize = plugin.getPotSize(potID);
					if (potSize <= 0)
						 return;
					// Worlds checked. Pot is valid. Lets go!
					WorldGuardPlugin wg = plugin.wg;
					RegionManager rm = wg.getRegionManager(player.getWorld());
					String worldName = player.getWorld().getName();
					// Lowest free suffix starting at 1. It doubles as the count of the region
					// being created for the limit check below; for example, with name_1 and name_2
					// taken it returns 3.
					int regionNumber = unusedRegionID(player);
					String regionName = player.getName().toLowerCase() + "_" + regionNumber;

					// Loc is the hit block location. Get first region corner.
					Location potionHitLocation = event.getEntity()
							.getLocation().getBlock().getLocation();
									
					// potSize / 2 is integer division, so size 5 spans hit X-2 to X+2 (five
					// blocks); the second corner takes (potSize - 1) / 2, so size 4 spans X-2 to X+1.
					BlockVector min = new BlockVector(
							Math.floor(potionHitLocation.getX() - potSize / 2),
							plugin.fenceBorder.getHeight(plugin.configManager.worldsCONFIG.getString(potionHitLocation.getWorld().getName() + ".Y Bottom"), potionHitLocation),
							Math.floor(potionHitLocation.getZ() - potSize / 2));

					// Loc is the hit block location. Second corner.
					BlockVector max = new BlockVector(
							Math.floor(potionHitLocation.getX() + (potSize - 1) / 2),
							plugin.fenceBorder.getHeight(plugin.configManager.worldsCONFIG.getString(potionHitLocation.getWorld().getName() + ".Y Top"), potionHitLocation),
							Math.floor(potionHitLocation.getZ() + (potSize - 1) / 2));
					
					
					// Plain difference of the two corner Y values, so corners at 10 and 70 report
					// a height of 60; it is only used in the success message.
					int regionHeight = (max.getBlockY() - min.getBlockY());

					if (!usePermissionCheck(player, potID)) {
						player.sendMessage("§cYou do not have permission to use this region potion!");
						returnPotion(potID, player);
						return;
					}

					// With a limit of 2 and regionNumber 3 the claim is refused; ops and holders
					// of the unlimited node get 10000.
					if (regionNumber > plugin.countPlayerMaxRegionsInWorld(
							worldName, player.getName())) {
						player.sendMessage("§cYou do not have permission to create more regions!");
						returnPotion(potID, player);
						return;
					}

					// Tests where the thrower stands, not where the potion landed.
					if (isPlayerInRegion(player)) {
						player.sendMessage("§cYou are already standing in a region!");
						returnPotion(potID, player);
						return;
					}

					ProtectedRegion region = new ProtectedCuboidRegion(
							regionName, min, max);

					// Overlap is refused only for regions the thrower doesn't own, so a player's
					// new region may touch their own regions.
					if (rm.overlapsUnownedRegion(region, wg.wrapPlayer(player))) {
						player.sendMessage("§cRegion overlaps with someone else's region!");
						returnPotion(potID, player);
						return;
					}

					// Owners are set before addRegion, so the region is never registered without
					// an owner.
					DefaultDomain owner = new DefaultDomain();
					owner.addPlayer(player.getName());
					region.setOwners(owner);
					rm.addRegion(region);
					// Fence and flag failures are only logged so the region itself still gets saved
					// below.
					try {
						if (plugin.isWorldListed(worldName, plugin.configManager.fenceCONFIG)) {
							if (plugin.fenceBorder.isFenceOptional(worldName))
								plugin.fenceBorder.askFence(player, worldName, region);
							else
								plugin.fenceBorder.createBorder(player, region, potionHitLocation);
						}
					} catch (Exception e) {log.info("[PotionProtection] Exception trying to add a fence/border to region " + regionName + "! " + e);}
					try {
						if (plugin.isWorldListed(worldName, plugin.configManager.flagsCONFIG))
							plugin.wgFlags.setFlags(region, worldName, player);

					} catch (Exception e) {log.info("[PotionProtection] Exception trying to set flags on region " + regionName + "! " + e);}
					// Only a failed save is reported; it removes the region again and refunds the
					// potion.
					try {
						rm.save();
						player.sendMessage(
								"§7Created region §3" +
								regionName + "§7. Size: §3" + potSize + " §7x §3"
								+ potSize + " §7x §3" + regionHeight + "§7.");
						player.sendMessage("§7Type §3/pp help §7for region commands and more information!");
						log.info("[PotionProtection] " + player.getName()
								+ " claimed a potion region in world "
								+ player.getWorld().getName());
					} catch (Exception e) {
						player.sendMessage("§cException trying to create region! Please contact an admin!");
						log.info("[PotionProtection] ERROR trying to save new region! " );
						log.info("[PotionProtection] Region: "+ regionName + " Loc: " + potionHitLocation.toString());
						e.printStackTrace();
						rm.removeRegion(regionName);
						returnPotion(potID, player);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Tries the readers from the newest server version to the oldest, and the first that returns
	 * without throwing wins. Throwable is caught rather than Exception, so errors as well as
	 * exceptions fall through to the next reader. If all of them fail, the trace is logged and 0
	 * is returned, which the caller treats as no region potion.
	 */
	private int getPotID(ProjectileHitEvent event) {
		int result = 0;
		try {
			result = GetPotID1_5_2.getPotID(event);
		} catch (Throwable t1_5_2) {
			try {
				result = GetPotID1_5_1.getPotID(event);
			} catch (Throwable t1_5_1) {
				try {
					result = GetPotID1_5.getPotID(event);
				} catch (Throwable t1_5) {
					try {
						result = GetPotID1_4_7.getPotID(event);
					} catch (Throwable t1_4_7) {
						try {
							result = GetPotID1_4_6.getPotID(event);
						} catch (Throwable t1_4_6) {
							try {
								result = GetPotID1_4_5.getPotID(event);
							} catch (Throwable t1_4_5) {
								try {
									result = GetPotIDPRE1_4_5.getPotID(event);
								} catch (Throwable e) {
									 e.printStackTrace();
									 log.info("");
									 log.info("[PotionProtection] Reflection failed!! Update plugin and server to compatible versions!!");
									 log.info("[PotionProtection] http://dl.bukkit.org/downloads/craftbukkit/list/dev/");
									 log.info("[PotionProtection] http://plugins.example/server-mods/potionprotectionbyauthor/files/");
									 log.info("");
									}
							}
						}
					}
				}
			}	
		}
		return result;	
	}

	/**
	 * True for any region at the player's position, including regions the player owns.
	 */
	private boolean isPlayerInRegion(Player player) {
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		Vector playerVector = new Vector(player.getLocation().getX(), player
				.getLocation().getY(), player.getLocation().getZ());
		if (rm.getApplicableRegions(playerVector).size() > 0)
			return true;
		return false;
	}

	/**
	 * The node carries the raw potion ID, so a potion with ID 16390 needs
	 * potionprotection.potion.16390.
	 */
	private boolean usePermissionCheck(Player player, int potID) {
		if (plugin.perms.has(player, "potionprotection.potion."
				+ potID))
			return true;
		return false;
	}

	/**
	 * Checks lowercased name_1, name_2 and so on until a name is free. Gaps are reused: if name_1
	 * was deleted while name_2 still exists, this returns 1.
	 */
	public int unusedRegionID(Player player) {
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		int regionID = 1;
		String regionName = player.getName().toLowerCase() + "_" + regionID;
		while (rm.getRegion(regionName) != null) {
			regionID = regionID + 1;
			regionName = player.getName().toLowerCase() + "_" + regionID;
		}
		return regionID;
	}

	private void returnPotion(int potID, Player player) {
		// In creative mode the potion was never taken from the inventory, so nothing is
		// returned.
		if ((player.getGameMode() != GameMode.CREATIVE)) {
			ItemStack potions = new ItemStack(Material.POTION, 1);
			// Durability carries the potion ID, so the refunded item is the same potion type that
			// was thrown.
			potions.setDurability((short) potID);
			player.getInventory().addItem(potions);
			// Pushes the inventory change to the client right away.
			player.updateInventory();
		}
	}
}
