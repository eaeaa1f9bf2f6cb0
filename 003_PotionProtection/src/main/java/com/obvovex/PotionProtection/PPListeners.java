/*
 * Turns a splash potion thrown by a player into a WorldGuard cuboid region centred on the block
 * where it lands. onProjectileHit maps the potion's ID to a side length through the plugin's
 * potion list, then builds the corners and runs its checks in order. A failed check sends a
 * message and hands the potion back through returnPotion. On success the region is added, owned by
 * the thrower, fenced and flagged if the world's config asks for it, and saved. Region names are
 * the lower-cased player name, "_" and the lowest free number from unusedRegionID.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;

public class PPListeners implements Listener {
	Logger log = Logger.getLogger("Minecraft");
	public PotionProtection plugin;

	PPListeners(PotionProtection parent) {
		this.plugin = parent;
	}

	/**
	 * MONITOR priority with ignoreCancelled means this runs after the other listeners, and only
	 * for hits that none of them cancelled.
	 */
	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
	public void onProjectileHit(ProjectileHitEvent event) {
		LivingEntity entityShooter = event.getEntity().getShooter();
		// A null shooter fails the instanceof test, so a potion with no living thrower is ignored.
		if (entityShooter instanceof Player && event.getEntityType().equals(EntityType.SPLASH_POTION)) {
			Player player = (Player) entityShooter;
			if (plugin.isWorldListed(player.getWorld().getName(), plugin.configManager.worldsCONFIG)) {
				// A potion ID with no entry in the potion list gives size 0, and the handler then
				// does nothing, so splash potions that aren't listed still act as normal potions.
				int potID = getPotID(event); //get potion type of hit event
				int potSize = plugin.getPotSize(potID); //get region size of potion
				if (potSize > 0) {
					RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
					String worldName = player.getWorld().getName();
					// The number is picked before the cap check, so the cap compares against the
					// region about to be made: with a max of 3 and _1 to _3 taken, the number is 4
					// and 4 > 3 is refused; with a max of 0, even _1 is refused.
					int regionNumber = unusedRegionID(player);
					String regionName = player.getName().toLowerCase() + "_" + regionNumber;
					// Getting the block and then its location snaps the hit point to whole block
					// coordinates, so the corner arithmetic below works on integers.
					Location potionHitLocation = event.getEntity().getWorld()
							.getBlockAt(event.getEntity().getLocation()).getLocation();
					// potSize / 2 is integer division around the block-aligned hit point: size 11
					// at x 100 gives min 95 and max 105, 11 blocks inclusive; the max side takes
					// (potSize - 1) / 2, so size 10 gives max 104.
					BlockVector min = new BlockVector(Math.floor((potionHitLocation.getX() - (potSize / 2))),
							plugin.fenceBorder.getHeight(plugin.configManager.worldsCONFIG.getString(potionHitLocation.getWorld().getName() + ".Y Bottom"), potionHitLocation), 
							Math.floor((potionHitLocation.getZ() - (potSize / 2))));
					BlockVector max = new BlockVector(Math.floor((potionHitLocation.getX() + ((potSize - 1) / 2))),
							plugin.fenceBorder.getHeight(plugin.configManager.worldsCONFIG.getString(potionHitLocation.getWorld().getName() + ".Y Top"), potionHitLocation), 
							Math.floor((potionHitLocation.getZ() + ((potSize - 1) / 2))));
					// regionHeight is used only in the success message.
					int regionHeight = max.getBlockY() - min.getBlockY();
					if (regionNumber > plugin.countPlayerMaxRegionsInWorld(worldName, player.getName())) {
						player.sendMessage("§cYou do not have permission to create more regions!");
						returnPotion(potID, player);
						return;
					}
					if (!this.usePermissionCheck(player, potID)) {
						player.sendMessage("§cYou do not have permission to use this region potion!");
						returnPotion(potID, player);
						return;
					}
					// This tests where the thrower stands, not where the potion landed.
					if (this.isPlayerInRegion(player)) {
						player.sendMessage("§cYou are already standing in a region!");
						returnPotion(potID, player);
						return;
					}
					//begin create region
					ProtectedRegion region = new ProtectedCuboidRegion(regionName, min, max);
					// The region is only built here, not yet added, so leaving on overlap needs no
					// rollback.
					if (rm.overlapsUnownedRegion(region, plugin.wg.wrapPlayer(player))) {
						player.sendMessage("§cRegion overlaps with someone else's region!");
						returnPotion(potID, player);
						return;
					}
					rm.addRegion(region);
					DefaultDomain owner = new DefaultDomain();
					owner.addPlayer(player.getName());
					region.setOwners(owner);
					//allow border creation only if set in config
					if (plugin.isWorldListed(worldName, plugin.configManager.fenceCONFIG)) {
						//create a border offer
						if (plugin.fenceBorder.isFenceOptional(worldName)) {
							plugin.fenceBorder.askFence(player, worldName, region);
							//create border now
						} else {
							plugin.fenceBorder.createBorder(player, region, potionHitLocation);
						}
					}
					//set flags
					if (plugin.isWorldListed(worldName, plugin.configManager.flagsCONFIG)) {
						plugin.wgFlags.setFlags(region, worldName, player);
					}
					// Addition, owner and flags all happen before this save, so they are written
					// together.
					try {
						rm.save();
						player.sendMessage("§7Created region §3" + regionName + "§7. Size: §3" + potSize 
								+ " §7x §3" + potSize + " §7x §3" + regionHeight + "§7.");
						player.sendMessage("§7Type §3/pp help §7for region commands and more information!");
						log.info("[PotionProtection] " + player.getName() + " claimed a potion region in world " + player.getWorld().getName());
					} catch (Exception e) {
						player.sendMessage("§cException trying to create region! Please contact an admin!");
						log.info("[PotionProtection] ERROR trying to save new region! ");
						log.info("[PotionProtection] Region: " + regionName + " Loc: " + potionHitLocation.toString());
						e.printStackTrace();
						// This undoes the earlier addRegion by name, so the region isn't left
						// behind without a saved counterpart, and the potion is given back.
						rm.removeRegion(regionName);
						returnPotion(potID, player);
					}
				}
			}
		}
	}
	
	/**
	 * The newer reflection helper is tried first and the older one second. Catching Throwable lets
	 * a missing class or method fall through too. If both fail it logs and returns 0, which
	 * normally makes the hit handler do nothing.
	 */
	private int getPotID(ProjectileHitEvent event) {
		int result = 0;
		try {
			result = PPReflection.getPotID(event);	
		} catch (Throwable e) {
			try {
				result = PPReflectionOld.getPotID(event);
			} catch (Throwable e2) {
				log.info("[PotionProtect] EXCEPTION! Update plugin and bukkit to newest version available!");
				log.info("[PotionProtect] http://dl.bukkit.org/downloads/craftbukkit/get/latest-dev/craftbukkit.jar");
				log.info("[PotionProtect] http://plugins.example/potionprotection/files/");
			}
		}
		return result;
	}
	
	/**
	 * Any region at the player's exact position counts, whoever owns it.
	 */
	private boolean isPlayerInRegion(Player player) { //returns true if player is standing inside a region
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld()); //get region manager
		Vector playerVector = new Vector(player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ()); //vector of location
		if (rm.getApplicableRegions(playerVector).size() > 0) { //if returned regions is greater than 0, player is hovering over a region
			return true;
		}
		return false;
	}

	/**
	 * World and sender are passed as null, so checkPermission takes its last branch and asks the
	 * online player directly; for ID 5 the node is "potionprotection.potion.5".
	 */
	private boolean usePermissionCheck(Player player, int potID) { //check for use permission, returns true if ok
		if (plugin.checkPermission(player.getName(), null, null, "potionprotection.potion." + potID)) {
			return true;
		}
		return false;
	}

	/**
	 * Gaps are reused: with _2 and _3 present but _1 missing this returns 1; with _1 and _2
	 * present it returns 3.
	 */
	public int unusedRegionID(Player player) { //return lowest unused region id
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		int regionID = 1;
		String regionName = player.getName().toLowerCase() + "_" + regionID;
		while(rm.getRegion(regionName) != null) {
			regionID++;
			regionName = player.getName().toLowerCase() + "_" + regionID;
		}
		return regionID;
	}

	/**
	 * Not in creative mode; the potion ID goes back into the item's durability.
	 */
	private void returnPotion(int potID, Player player) {
		// One potion is given back per failed throw, with the ID stored as its durability and cast
		// to short, the same value getPotID read from the thrown potion.
		if (player.getGameMode() != GameMode.CREATIVE) {
			ItemStack potions = new ItemStack(Material.POTION, 1);
			potions.setDurability((short) potID);
			player.getInventory().addItem(potions);	
			// updateInventory pushes the changed inventory to the client so the returned potion
			// shows at once.
			player.updateInventory();
		}
	}
}
