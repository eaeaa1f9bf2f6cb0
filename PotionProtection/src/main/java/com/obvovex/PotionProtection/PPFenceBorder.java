/*
 * Builds and removes a block fence along a WorldGuard region's outline, charging the player
 * through Vault when the fence world has a cost. createBorder checks the price, charges through
 * chargeBorder, works out height and material from fenceCONFIG, then schedules one delayed task
 * per wall through addBorder. replaceBorder reverses this through remBorder, using the world's
 * replacement block. Per-world settings come from the configManager sections, and the helpers turn
 * missing or unreadable entries into defaults such as 0, false or an empty list.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PPFenceBorder {
	
		Logger log = Logger.getLogger("Minecraft");
		public PotionProtection plugin;
		
		PPFenceBorder(PotionProtection instance) {
			plugin = instance;
		}
		
		public void createBorder(Player player, ProtectedRegion region, Location impactLocation) {
			// With no economy or an unreadable multiplier the price is 0.0 and no charge is made.
			if (getFencePrice(region, impactLocation.getWorld().getName()) > 0.0) {
				if (!chargeBorder(player, impactLocation.getWorld().getName(), region)) 
					{ return; }
			}
			
			// The catch covers only the setup steps run here; exceptions inside the scheduled wall
			// tasks happen later and give no refund.
			try {
				final int regionSize = plugin.sizeOf(region);
				final World world = impactLocation.getWorld();
				// Height comes from the fence config for the impact world; with no fence section
				// this throws, the border is skipped and a paid price is given back.
				final int height = getHeight(plugin.configManager.fenceCONFIG.getString(impactLocation.getWorld().getName() + ".Height"), impactLocation);
				final List<Integer> fenceMaterial = getFenceMaterial(world.getName());
				
				// Walls are scheduled 0, 2, 4 and 6 ticks later (wall*2L) rather than all in one
				// tick.
				for (int i = 0; i < 4; i++) {
					addBorder(i, region, regionSize, height, world, fenceMaterial);
				}
			} catch (Exception e) { 
				double price = getFencePrice(region, impactLocation.getWorld().getName());
				if (price > 0.0 && !plugin.perms.has(player, "potionprotection.costexempt")) {
					plugin.econ.depositPlayer(player.getName(), price);
					player.sendMessage("§cFailed to build the fence/border, your payment was given back!");
				}
				return;
			}
		}
		
		/**
		 * Walls follow the region's bounding box: 0 runs +X along min Z from the minimum corner, 1
		 * runs +Z along max X, 2 runs -X along max Z, 3 runs -Z along min X. Example: min (10,
		 * 20), max (14, 24) and regionSize 5 make wall 0 cover x 10 to 14 at z 20 and wall 1 cover
		 * z 20 to 24 at x 14.
		 */
		public void addBorder(final int wall, final ProtectedRegion region, final int regionSize, final int height, final World world, final List<Integer> fenceMaterial) {
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	            public void run() {
	            	for (int i = 0; i < regionSize; i++) {
	            		Block currentBlock = null;
	            		
	            		if (wall == 0) { currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX() + i, height, region.getMinimumPoint().getBlockZ()));		}
	            		else if (wall == 1) { currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX(), height, region.getMinimumPoint().getBlockZ() + i));		}
	            		else if (wall == 2) { currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX() - i, height, region.getMaximumPoint().getBlockZ()));		}
	            		else if (wall == 3) { currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX(), height, region.getMaximumPoint().getBlockZ() - i));		}
	
	            		if (!isFloating(currentBlock.getLocation()) && currentBlock != null) {
	            			// Only blocks whose id is listed under Affected Blocks are replaced,
	            			// and only when isFloating says the block below supports them.
	            			if (isBlockOnAffectedList(currentBlock.getTypeId(), world.getName())) {
	            				currentBlock.setTypeId(fenceMaterial.get(0));
		            			if (fenceMaterial.size() > 1) {
		            				currentBlock.setData(Byte.parseByte("" + fenceMaterial.get(1)));
		            			}
	            			}
	            		}
	            	}
	            }
	        }, (wall*2L));
		}
		
		/**
		 * The ReplaceBlock material is read once here, while each wall task matches blocks against
		 * the fence material id only, ignoring its data value.
		 */
		public void replaceBorder(ProtectedRegion region, World world, int height) {
			final List<Integer> mat = getReplaceMaterial(world.getName());
			
			for (int i = 0; i < 4; i++) {
				remBorder(i, region, plugin.sizeOf(region), height, world, mat);
			}
		}	
		
		public void remBorder(final int wall, final ProtectedRegion region, final int regionSize, final int height, final World world, final List<Integer> mat) {
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	            public void run() {
	            	// Read when the task runs rather than when it is scheduled, so a config change
	            	// in between changes which blocks are removed.
	            	final List<Integer> fenceMat = new ArrayList<Integer>(getFenceMaterial(world.getName()));
	            	
	            	for (int i = 0; i < regionSize; i++) {
	            		Block currentBlock = null;
	            		
	            		if (wall == 0) { currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX() + i, height, region.getMinimumPoint().getBlockZ()));		}
	            		else if (wall == 1) { currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX(), height, region.getMinimumPoint().getBlockZ() + i));		}
	            		else if (wall == 2) { currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX() - i, height, region.getMaximumPoint().getBlockZ()));		}
	            		else if (wall == 3) { currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX(), height, region.getMaximumPoint().getBlockZ() - i));		}
	
	            		if (currentBlock != null && currentBlock.getTypeId() == fenceMat.get(0)) {
	            			currentBlock.setTypeId(mat.get(0));
		            		if (mat.size() > 1) currentBlock.setData(Byte.parseByte("" + mat.get(1)));
	            		}
	            	}
	            }
	        }, (wall*2L));
		}
		
		/*
		 * Functions for selling borders
		 */
		public void askFence(final Player player, final String worldName, final ProtectedRegion region) {
			// Sent 5 ticks later; exempt players and free worlds get the message without a price.
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	            public void run() {
	            	final double price;
	            	
	            	if ((price = getFencePrice(region, worldName)) > 0.0 && !plugin.perms.has(player, "potionprotection.costexempt")) {
	            		player.sendMessage("§7To add a fence/border for §3$" + price + " §7type §3/fence§7.");
	            	}
	            	else {
	            		player.sendMessage("§7To add a fence/border to your region, type §3/fence§7.");    		
	            	}
	            }
			},5L);
		}
	
		public boolean isFenceOptional(String worldName) {
			// True only when Optional is true for the world; a missing key or section gives false.
			try {
				if (!plugin.configManager.fenceCONFIG.getBoolean(worldName + ".Optional")) {
					return false;
				}
				else {
					return true;
				}
			} catch (Exception e) { return false; }
		}
		
		/**
		 * Numeric input is returned as is, skipping the 0..256 clamp; other input is relative to
		 * the impact y. With impact y 64: "impact" gives 64, "impact-3" or "-3" gives 61 (a
		 * leading minus fails isNumeric, and split leaves an empty first part), "impact+5" gives
		 * 69; unrecognised text gives 0.
		 */
		public int getHeight(String input, Location impactLocation) {
			int result = 0;
			
			if (isNumeric(input)) { return Integer.parseInt(input); } 
			else {
				if (input.equalsIgnoreCase("impact")) {
					result = impactLocation.getBlockY();
				}
				else if (input.contains("-")) {
					String[] parts = input.split("-");
					result = impactLocation.getBlockY() - Integer.parseInt(parts[1]);
				}
				else if (input.contains("+")) {
					String[] parts = input.split("\\+");
					result = impactLocation.getBlockY() + Integer.parseInt(parts[1]);
				}
			}
			
			if (result > 256) result = 256;
			if (result < 0) result = 0;
			
			return result;
		}
		
		/**
		 * Exempt players pass without being charged; an insufficient balance or a failed Vault
		 * transaction messages the player and returns false.
		 */
		public boolean chargeBorder(Player player, String worldName, ProtectedRegion region) {
			if (plugin.perms.has(player, "potionprotection.costexempt")) {
				return true;
			}
			else {
				double price = getFencePrice(region, worldName);
				if (plugin.econ.getBalance(player.getName()) >= price) {
					EconomyResponse response = plugin.econ.withdrawPlayer(player.getName(), price);
					if (response.transactionSuccess()) {
						player.sendMessage("§7You successfully paid §3" + plugin.econ.format(response.amount) + " §7for a region fence/border");
						return true;
					}
					else {
						player.sendMessage("§cVault error occured: " + response.errorMessage);
					}
				}
				else {
					player.sendMessage("§cYou do not have sufficient balance to complete this purchase!");
				}
			}
			return false;
		}
		
		/*
		 * Returns true if the block beneath is air or a non-supporting block,
		 * unless floating fences are allowed in this world
		 */
		private boolean isFloating(Location loc) {
			// A missing worlds section or key is ignored and falls through to the block check.
			try {
				if (plugin.configManager.worldsCONFIG.getBoolean(loc.getWorld().getName() + ".Allow Floating")) {
					return false;
				}
			} catch (Exception e) {}
			
			// Only the block directly below, at the same x and z, is tested.
			int id = loc.getWorld().getBlockAt(new Location(loc.getWorld(), loc.getX(), loc.getBlockY() - 1, loc.getZ())).getTypeId();
			if (id == 0 || id == 6 || id == 8 || id == 9 || id == 10 || id == 11 || id == 18 ||
				id == 26    || id == 27 || id == 28 || id == 31 || id == 37 || id == 38 || id == 39 ||
				id == 40    || id == 44 || id == 66 || id == 70 || id == 72 || id == 78 || id == 93 ||
				id == 94    || id == 126) {
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * Returns the y found at most of the region's points, with 0 standing for a point where no
		 * fence was found. Example: heights 65, 65, 0 and 65 give 65.
		 */
		public int getFenceHeight(final ProtectedRegion region, final String worldName) {
			List<BlockVector2D> corners = region.getPoints();
			List<Integer> found = new ArrayList<Integer>(corners.size());
			
			for (int i = 0; i < corners.size(); i++) {
				BlockVector2D v = corners.get(i);
				Location fence;
				
				if ((fence = fenceHeightFromTop(v.getBlockX(), v.getBlockZ(), worldName)) != null) {
					found.add(i, fence.getBlockY());
				}
				else {
					found.add(i, 0);
				}
			}
			return mostFrequent(found);
		}
		
		/**
		 * Only a strictly higher count replaces the current pick, so ties go to whichever value
		 * the HashMap yields first, which need not be list order; an empty list returns -1.
		 */
		public int mostFrequent(List<Integer> input) {
			Map<Integer, Integer> frequencies = new HashMap<Integer, Integer>();
		    for (int key : input) {
		        Integer freq = frequencies.get(key);
		        frequencies.put(key, freq == null ? 1 : freq + 1);
		    }
		    int max = -1;
		    int mostFrequent = -1;
		    for (Map.Entry<Integer, Integer> e : frequencies.entrySet()) {
		        if (e.getValue() > max) {
		            mostFrequent = e.getKey();
		            max = e.getValue();
		        }
		    }
		    return mostFrequent;
		}
		
		/**
		 * Scans from y 256 down to y 1, so y 0 is never checked; the first block matching the
		 * fence id, and its data value when one is configured, is returned, or null if none
		 * matches.
		 */
		public Location fenceHeightFromTop(int x, int z, String world) {
			Block b;
			
			for (int i = 256; i > 0; i--) {
				if ((b = Bukkit.getWorld(world).getBlockAt(x, i, z)) != null) {
					List<Integer> mat = getFenceMaterial(world);
					if (mat.size() > 1) {
						if (b.getTypeId() == mat.get(0) && b.getData() == Byte.parseByte("" + mat.get(1))) {
							return new Location(Bukkit.getWorld(world), x, i, z);
						}
					}
					else {
						if (b.getTypeId() == mat.get(0)) {
							return new Location(Bukkit.getWorld(world), x, i, z);							
						}
					}
				}
			}
			return null;
		}
		
		/* Helper functions */
		public List<Integer> getReplaceMaterial(String worldName) {
			List<Integer> list = new ArrayList<Integer>();
			
			try {
				String raw = plugin.configManager.fenceCONFIG.getString(worldName + ".ReplaceBlock");
				if (raw.contains(":")) {
					String[] parts = raw.split(":");
					list.add(Integer.parseInt(parts[0]));
					list.add(Integer.parseInt(parts[1]));					
				}
				else {
					list.add(0, Integer.parseInt(raw));
				}
				
				return list;
			} catch (Exception e) { return list; }
		}
		
		/**
		 * Same parsing as getReplaceMaterial, for Material; callers use get(0) as the id and
		 * get(1), when present, as the data value.
		 */
		public List<Integer> getFenceMaterial(String worldName) {
			List<Integer> list = new ArrayList<Integer>();
			
			try {
				String raw = plugin.configManager.fenceCONFIG.getString(worldName + ".Material");
				if (raw.contains(":")) {
					String[] parts = raw.split(":");
					list.add(Integer.parseInt(parts[0]));
					list.add(Integer.parseInt(parts[1]));					
				}
				else {
					list.add(0, Integer.parseInt(raw));
				}
				
				return list;
			} catch (Exception e) { return list; }
		}
		
		/**
		 * The id's decimal text must equal an entry exactly, so an "id:data" entry never matches;
		 * missing config gives false.
		 */
		public boolean isBlockOnAffectedList(int blockID, String worldName) {
			try {
				List<String> raw = new ArrayList<String>(plugin.configManager.fenceCONFIG.getStringList(worldName + ".Affected Blocks"));
				if (!raw.contains(String.valueOf(blockID))) {
					return false;
				}
				return true;
			} catch (Exception e) { return false; }
		}
		
		/**
		 * Four times sizeOf(region) times Cost Multiplier, e.g. size 10 and multiplier 0.5 give
		 * 20.0; with no economy, a missing key (getDouble gives 0) or any exception the fence is
		 * free.
		 */
		public double getFencePrice(ProtectedRegion region, String worldName) {
			try {
				if (plugin.econ == null) return 0.0;
				return ((plugin.sizeOf(region) * 4) * plugin.configManager.fenceCONFIG.getDouble(worldName + ".Cost Multiplier"));
			} catch (Exception e) { return 0.0; }
		}
		
		/**
		 * A sign character makes this false, which sends "-3" or "+5" to getHeight's relative
		 * branches.
		 */
		public boolean isNumeric(String str)  {
		  for (char c : str.toCharArray()) {
		    if (!Character.isDigit(c)) return false;
		  }
		  return true;
		}
}
