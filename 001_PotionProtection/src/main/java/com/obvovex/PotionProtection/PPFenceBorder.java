/*
 * Draws and removes a fence line around a WorldGuard region, using per-world fenceCONFIG settings
 * for material, replacement block, height rule, affected blocks, floating rule and cost
 * multiplier. createBorder charges the player through Vault when a price applies. addBorder then
 * schedules one synchronous task per wall at 0, 2, 4 and 6 ticks, each walking regionSize blocks
 * along one side of the region's bounding box at a single height. replaceBorder runs the same walk
 * through remBorder and turns fence blocks back into the replacement material. getFenceHeight
 * finds the height of an existing fence by scanning each region corner downward and taking the
 * most common result.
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
	
	//Constructor!
	PPFenceBorder(PotionProtection plugin)
	{
		this.plugin = plugin;
	}
	
	public void createBorder(final Player player, final ProtectedRegion region, Location impactLocation)
	{
		// The && means chargeBorder runs only when the price is above zero, so a free fence
		// neither charges nor messages the player.
		if(this.getFencePrice(region, impactLocation.getWorld().getName()) > 0 && !this.chargeBorder(player, impactLocation.getWorld().getName(), region))
		{
			return;
		} else {
		
			//Get biggest region dimension X,Y,Z!
			final int regionSize = plugin.sizeOf(region);
			//Check world name!
			final World world = impactLocation.getWorld();
			//get FenceHeight!
			final int height = getHeight(plugin.configManager.fenceCONFIG.getString(impactLocation.getWorld().getName()+ ".Height"), impactLocation);
			//Get Fence Material List!
			final List<Integer> fenceMaterial = getFenceMaterial(world.getName());
			//Now we go one wall... at a time!
			for(int i = 0; i < 4; i++)
			{
				// Each wall gets its own scheduled task, and addBorder staggers them by wall*2
				// ticks.
				addBorder(i, region, regionSize, height, world, fenceMaterial);
			}
			
		}
	}
	
	/**
	 * Walls run around the bounding box: 0 along min Z with X increasing from min X, 1 along max X
	 * with Z increasing, 2 along max Z with X decreasing from max X, 3 along min X with Z
	 * decreasing. With regionSize 10 and min X 100, wall 0 covers X 100 to 109. A block is
	 * replaced only when the block under it is not counted as floating and its type id is on the
	 * world's Affected Blocks list.
	 */
	public void addBorder(final int wall, final ProtectedRegion region, final int regionSize, final int height, final World world, final List<Integer> fenceMaterial)
	{
		// Bukkit runs these tasks on the main server thread. The delay wall*2 starts walls 0 to 3
		// at 0, 2, 4 and 6 ticks.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			
			public void run() {
				for(int i = 0; i < regionSize; i++)
				{
					Block currentBlock = null;
					if(wall==0)
					{
						currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX()+i, height, region.getMinimumPoint().getBlockZ()));
					} else if(wall == 1){
						currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX(), height, region.getMinimumPoint().getBlockZ()+i));
					} else if(wall == 2){
						currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX()-i, height, region.getMaximumPoint().getBlockZ()));
					} else if(wall == 3){
						currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX(), height, region.getMaximumPoint().getBlockZ()-i));
					}
					if(!isFloating(currentBlock.getLocation()))
					{
						if(!(currentBlock==null))
						{
							if(isBlockOnAffectedList(currentBlock.getTypeId(), world.getName()))
							{
								currentBlock.setTypeId(fenceMaterial.get(0));
								if(fenceMaterial.size() > 1)
								{
									// The optional second material value becomes the data byte
									// through Byte.parseByte, so it must lie in -128 to 127.
									currentBlock.setData(Byte.parseByte(fenceMaterial.get(1) + ""));
								}
							}
						}
					}
				}
			}
		}, wall*2);
		
		
	}
	
	/**
	 * Reverses addBorder at the given height by walking the same four walls. Only type ids are
	 * compared with the fence material, not data values, and there is no affected-list or floating
	 * check.
	 */
	public void replaceBorder(final ProtectedRegion region, final World world, final int height)
	{
		final List<Integer> mat = getReplaceMaterial(world.getName());
		for(int i = 0; i < 4; i++)
		{
			remBorder(i, region, plugin.sizeOf(region), height, world, mat);
		}
	}
	
	public void remBorder(final int wall, final ProtectedRegion region, final int regionSize, final int height, final World world, final List<Integer> mat)
	{
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			
			public void run() {
				// The fence material is read when the task runs, not when it is scheduled.
				final List<Integer> fenceMat = new ArrayList<Integer>(getFenceMaterial(world.getName()));
				for(int i = 0; i < regionSize; i++)
				{
					Block currentBlock = null;
					if(wall==0)
					{
						currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX()+i, height, region.getMinimumPoint().getBlockZ()));
					} else if(wall == 1){
						currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX(), height, region.getMinimumPoint().getBlockZ()+i));
					} else if(wall == 2){
						currentBlock = world.getBlockAt(new Location(world, region.getMaximumPoint().getBlockX()-i, height, region.getMaximumPoint().getBlockZ()));
					} else if(wall == 3){
						currentBlock = world.getBlockAt(new Location(world, region.getMinimumPoint().getBlockX(), height, region.getMaximumPoint().getBlockZ()-i));
					}
					if(!(currentBlock==null))
					{
						// An int is compared with an Integer, which unboxes it, so this is a
						// numeric comparison.
						if(currentBlock.getTypeId() == fenceMat.get(0))
						{
							currentBlock.setTypeId(mat.get(0));
							if(mat.size() > 1)
							{
								currentBlock.setData(Byte.parseByte(mat.get(1) + ""));
							}
						}
					}
				}
			}
		}, wall*2);
	}
	
	/**
	 * Sends the fence prompt five ticks later. The price is shown only when it is above zero and
	 * the player lacks potionprotection.costexempt, the same exemption that chargeBorder honours.
	 */
	public void askFence(final Player player, final String worldName, final ProtectedRegion region)
	{
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			
			public void run() {
				double price = 0;
				if((price = getFencePrice(region, worldName)) > 0 && !player.hasPermission("potionprotection.costexempt"))
				{
					player.sendMessage("§7To add a fence/border for §3$" + price + " §7type §3/fence§7.");
				} else {
					player.sendMessage("§7To add a fence/border to your region, type §3/fence§7.");
				}
			}
		}, 5L);
	}
	
	/**
	 * getBoolean yields false when the Optional key is absent, so the fence is optional only when
	 * that flag is set.
	 */
	public boolean isFenceOptional(String worldName)
	{
		if(plugin.configManager.fenceCONFIG.getBoolean(worldName + ".Optional"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves the Height setting. A plain digit string is an absolute Y, returned without
	 * clamping; "impact" uses the impact Y; text with - or + offsets the impact Y by the number
	 * after the sign. With an impact Y of 64, impact-3 gives 61 and impact+5 gives 69. Relative
	 * results are clamped to 0 to 256, and other text gives 0.
	 */
	public int getHeight(String input, Location impactLocation)
	{
		int result = 0;
		if(isNumeric(input))
		{
			return Integer.parseInt(input);
		} else {
			if(input.equalsIgnoreCase("impact"))
			{
				result = impactLocation.getBlockY();
			} else if (input.contains("-")) {
				String[] parts = input.split("-");
				result = impactLocation.getBlockY() - Integer.parseInt(parts[1]);
			} else if (input.contains("+")) {
				String[] parts = input.split("\\+");
				result = impactLocation.getBlockY() + Integer.parseInt(parts[1]);
			}
		}
		if(result > 256) //height limit!
		{
			result = 256;
		}
		if(result < 0)
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Cost-exempt players get true with no charge. Otherwise the full price is withdrawn only when
	 * the balance covers it, and the player is told of success or of the Vault error. Every path
	 * other than a successful withdrawal returns false.
	 */
	public boolean chargeBorder(Player player, String worldName, ProtectedRegion region)
	{
		if(player.hasPermission("potionprotection.costexempt"))
		{
			return true;
		} else {
			double price = getFencePrice(region, worldName);
			if(plugin.econ.getBalance(player.getName()) >= price)
			{
				EconomyResponse response = plugin.econ.withdrawPlayer(player.getName(), price);
				if(response.transactionSuccess())
				{
					player.sendMessage("§7You successfully paid §3" + plugin.econ.format(response.amount) + " §7for a region fence/border");
					return true;
				} else {
					player.sendMessage("§cVault error occured: " + response.errorMessage);
				}
			} else {
				player.sendMessage("§cYou do not have sufficient balance to complete this purchase!");
			}
		}
		return false;
	}
	
	/**
	 * Reports whether the block directly below the given spot has one of the listed type ids. A
	 * world with Allow Floating set skips the check and reports false.
	 */
	private boolean isFloating(Location loc)
	{
		if(plugin.configManager.fenceCONFIG.getBoolean(loc.getWorld().getName() + ".Allow Floating"))
		{
			return false;
		}
		Block bel = loc.getWorld().getBlockAt(new Location(loc.getWorld(), loc.getX(), loc.getBlockY()-1, loc.getZ()));
		int id = bel.getTypeId();
		if(id == 0 || id == 6 || id == 8 || id == 9 || id == 10 || id == 11 || id == 18 || id == 26 || id == 27
				 || id == 28 || id == 31 || id == 37 || id == 38 || id == 39 || id == 40 || id == 44 || id == 66
				 || id == 70 || id == 72 || id == 78 || id == 93 || id == 94 || id == 126)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Takes the 2D points of the region and looks down from the top at each one. A point with no
	 * fence found counts as 0, so points at 70, 70, 70 and one with no fence give 70.
	 */
	public int getFenceHeight(ProtectedRegion region, String worldName)
	{
		List<BlockVector2D> corners = region.getPoints();
		List<Integer> found = new ArrayList<Integer>(corners.size());
		
		for(int i = 0; i < corners.size(); i++)
		{
			BlockVector2D corner = corners.get(i);
			Location fence;
			if((fence = fenceHeightFromTop(corner.getBlockX(), corner.getBlockZ(), worldName)) != null)
			{
				// Inserting at index i on a list that already holds i elements is the same as
				// appending, so found stays aligned with corners.
				found.add(i, fence.getBlockY());
			} else {
				found.add(i, 0);
			}
		}
		
		return mostFrequent(found);
	}
	
	/**
	 * Counts each value in a HashMap and keeps the first entry met with the highest count, so a
	 * tie is decided by the map's iteration order. An empty list returns -1.
	 */
	public int mostFrequent(List<Integer> input)
	{
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		 
		for (int integer : input) {
			     Integer count = counts.get(integer);
			     counts.put(integer, count == null ? 1 : count + 1);
		}
			
		int max = -1;
		int mostFrequent = -1;
		
		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			if (entry.getValue() > max) {
				mostFrequent = entry.getKey();
				max = entry.getValue();
			}
		}
		
		return mostFrequent;
	}    
	
	/**
	 * Scans from Y 256 down to 1 and returns the first block matching the fence material,
	 * comparing the data value too when one is configured. Returns null when no block matches; Y 0
	 * is not checked.
	 */
	public Location fenceHeightFromTop(int x, int z, String world)
	{
		for(int height = 256; height > 0; height--)
		{
			Block block;
			if((block = Bukkit.getWorld(world).getBlockAt(x, height, z)) != null)
			{
				final List<Integer> mat = getFenceMaterial(world);
				if(mat.size() > 1)
				{
					if(block.getTypeId() == mat.get(0) && block.getData() == Byte.parseByte(mat.get(1) + ""))
					{
						return new Location(Bukkit.getWorld(world), x, height, z);
					}
				} else {
					if(block.getTypeId() == mat.get(0))
					{
						return new Location(Bukkit.getWorld(world), x, height, z);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Parses ReplaceBlock as "id" or "id:data" into a list of one or two elements; for example,
	 * 2:1 gives [2, 1] and 3 gives [3].
	 */
	public List<Integer> getReplaceMaterial(String worldName)
	{
		List<Integer> list = new ArrayList<Integer>();
		String raw = plugin.configManager.fenceCONFIG.getString(worldName + ".ReplaceBlock");
		if(raw.contains(":"))
		{
			String[] parts = raw.split(":");
			list.add(Integer.parseInt(parts[0]));
			list.add(Integer.parseInt(parts[1]));
		} else {
			list.add(0, Integer.parseInt(raw));
		}
		return list;
	}
	
	/**
	 * Same parsing for Material. Element 0 is the type id, and element 1, when present, is the
	 * data value used by addBorder and fenceHeightFromTop.
	 */
	public List<Integer> getFenceMaterial(String worldName)
	{
		List<Integer> list = new ArrayList<Integer>();
		String raw = plugin.configManager.fenceCONFIG.getString(worldName + ".Material");
		if(raw.contains(":"))
		{
			String[] parts = raw.split(":");
			list.add(Integer.parseInt(parts[0]));
			list.add(Integer.parseInt(parts[1]));
		} else {
			list.add(0, Integer.parseInt(raw));
		}
		return list;
	}
	
	/**
	 * Entries are compared as strings, so each must be the plain decimal id: 31 matches, 031 does
	 * not.
	 */
	public boolean isBlockOnAffectedList(int blockID, String worldName)
	{
		List<String> raw = new ArrayList<String>(plugin.configManager.fenceCONFIG.getStringList(worldName + ".Affected Blocks"));
		if(raw.contains(blockID+""))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The price is four sides times regionSize times the world's Cost Multiplier, so a size of 10
	 * with a multiplier of 0.5 gives 20.0. With no economy hook it is 0, so createBorder neither
	 * charges nor checks the balance.
	 */
	public double getFencePrice(ProtectedRegion region, String worldName)
	{
		if(plugin.econ == null)
		{
			return 0.0;
		}
		return (plugin.sizeOf(region)*4)*plugin.configManager.fenceCONFIG.getDouble(worldName + ".Cost Multiplier");
	}
	
	/**
	 * A leading minus makes this false, so a Height of -5 falls to the relative branch of
	 * getHeight and means the impact Y minus 5.
	 */
	public boolean isNumeric(String str)
	{
		for (char c : str.toCharArray())
		{
			if (!Character.isDigit(c)) return false;
		}
		return true;
	}

}
