/*
 * Main plugin class: on enable it creates the helper components, loads the config, registers the
 * splash-potion listener and requires WorldGuard, WorldEdit and Vault economy and permission
 * providers, disabling itself when any is missing. The other components reach shared state through
 * its public fields: config, plugin handles and Vault providers. It also provides config lookups
 * that map potion IDs to region sizes and permission nodes to region limits. It deletes regions
 * with optional border replacement and chunk regeneration, and it saves all region data on
 * disable. Commands are dispatched by name to the command handler.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.Vector2D;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PotionProtection extends JavaPlugin {
	Logger log = Logger.getLogger("Minecraft");
	public PPConfigManager configManager;
	public PPCommandHandler commandHandler;
	public PPListeners listeners;
	public PPFenceBorder fenceBorder;
	public PPWGFlags wgFlags;
	public FileIO fileIO;
	public Metrics Metrics;

	public WorldGuardPlugin wg;
	public WorldEditPlugin we;
	public Economy econ = null;
	/**
	 * Null until setupPermissions succeeds; countPlayerMaxRegionsInWorld and the listener's
	 * permission check call it directly.
	 */
	public Permission perms = null;

	@Override
	public void onEnable() {
		log = Logger.getLogger("Minecraft");
		configManager = new PPConfigManager(this);
		commandHandler = new PPCommandHandler(this);
		fenceBorder = new PPFenceBorder(this);
		wgFlags = new PPWGFlags(this);
		fileIO = new FileIO(this);
		// The config is loaded before the listener is registered, so the first event already sees
		// the loaded world and potion lists.
		configManager.loadConfig();
		listeners = new PPListeners(this);
		getServer().getPluginManager().registerEvents(new PPListeners(this), this);

		wg = (WorldGuardPlugin) getServer().getPluginManager().getPlugin(
				"WorldGuard");
		if (wg == null) {
			log.info("[PotionProtection] Unable to find WorldGuard plugin! Stopping..");
			log.info("[PotionProtection] Download WorldGuard: http://dev.bukkit.org/server-mods/worldguard/files");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		log.info("[PotionProtection] Found WorldGuard!");

		we = (WorldEditPlugin) getServer().getPluginManager().getPlugin(
				"WorldEdit");
		if (we == null) {
			log.info("[PotionProtection] You need the WorldEdit plugin to use this! Stopping..");
			log.info("[PotionProtection] Download WorldEdit: http://dev.bukkit.org/server-mods/worldedit/files");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		log.info("[PotionProtection] Found WorldEdit!");
		
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
        	log.info("[PotionProtection] Failed to report Plugin Metics data! Allow mcstats.org on port 80!");
        }

		// Short-circuits: if no economy provider is found, permissions are never looked up; both
		// providers are required.
		if (!setupEconomy() || !setupPermissions()) {
			log.info("[PotionProtection] You need Vault and a permissions plugin to use this! Stopping..");
			log.info("[PotionProtection] Download Vault: http://dev.bukkit.org/server-mods/vault/files/");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		log.info("[PotionProtection] Found Vault!");
		
		if (configManager.enableUpdates)
			new PPUpdater(this, "potionprotectionbyauthor", this.getFile(), PPUpdater.UpdateType.DEFAULT, true);
}

	@Override
	public void onDisable() {
		// A null world means every loaded world is saved.
		saveRegions(null);
	}

	public boolean setupPermissions() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer()
				.getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		perms = rsp.getProvider();
		return perms != null;
	}

	public boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	public boolean isPlayerOnline(String player) {
		try {
			if (Bukkit.getOfflinePlayer(player).isOnline()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public boolean deleteRegion(String regionName, String worldName) {
		World world =  Bukkit.getWorld(worldName);
		RegionManager rm = wg.getRegionManager(world);
		ProtectedRegion pr = rm.getRegion(regionName);
		
		int height = 0;
		// Steps run in this order: border replacement, optional regeneration, then removal. The
		// first two still need the region's bounds. A numeric Height setting is resolved through
		// getHeight at the region's max-X, min-Z corner; otherwise the height comes from
		// getFenceHeight.
		if (configManager.worldsCONFIG.getBoolean(world.getName() + ".Replace Border On Delete")) {
			try {
				if (fenceBorder.isNumeric(configManager.fenceCONFIG.getString(world.getName() + ".Height")))
					height = fenceBorder.getHeight(configManager.fenceCONFIG.getString(world.getName() + ".Height"), new Location(world, pr.getMaximumPoint().getX(),height, pr.getMinimumPoint().getZ()));
				else 
					height = fenceBorder.getFenceHeight(pr, world.getName());
				
				fenceBorder.replaceBorder(pr, world, height);
			} catch (Exception e) {
				log.info("[PotionProtection] Exception trying to replace border of region " + regionName + "! " + e);
			}
		}
		
		if (configManager.worldsCONFIG.getBoolean(world.getName() + ".Regen On Delete")) {
			regen(pr, world.getName());
		}
		
		// The region is removed from the manager before saving; a failed save is logged and
		// reported by returning false.
		rm.removeRegion(pr.getId());
		
		try {
			rm.save();
	    return true;
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to delete region " + regionName + "!");
			e.printStackTrace();
			return false;
	    }
	}
	public void saveRegions(World world) {
		// Nothing is saved when WorldGuard was never found or is disabled, for example after
		// onEnable stopped early.
		if (wg == null || !wg.isEnabled())
			return;
		if (world == null) {
			// Each world is saved separately, so one failing world is logged and the rest are
			// still saved.
			for (World w : Bukkit.getWorlds()) {
				RegionManager mgr = wg.getGlobalRegionManager().get(w);
				try {
					mgr.save();
				} catch (Exception e) {
					log.info("[PotionProtection] Exception: Failed to save WorldGuard regions data!");
					e.printStackTrace();
				}
			}
		} else {
			RegionManager mgr = wg.getGlobalRegionManager().get(world);
			try {
				mgr.save();
			} catch (Exception e) {
				log.info("[PotionProtection] Exception: Failed to save WorldGuard regions data!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Config entries are id:size strings; with the entry 16390:5 and potionID 16390 this returns
	 * 5. The first match wins, entries without a colon never match, and 0 means the ID is not a
	 * region potion. A non-numeric size throws NumberFormatException.
	 */
	public int getPotSize(int potionID) {
		for (String potion : configManager.potionsList) {
			String[] part = potion.split(":");
			if (part[0].equals(String.valueOf(potionID)) && part.length > 1) {
				return Integer.parseInt(part[1]);
			}
		}
		return 0;
	}

	/**
	 * Reverse of getPotSize: it returns the ID of the first entry whose size matches, or 0 when
	 * none does.
	 */
	public int getPotID(int potSize) {
		for (String potion : configManager.potionsList) {
			String[] part = potion.split(":");
			if (part.length > 1 && part[1].equals(String.valueOf(potSize))) {
				return Integer.parseInt(part[0]);
			}
		}
		return 0;
	}

	/**
	 * Ops and holders of the unlimited node get 10000. Otherwise the permission list is scanned
	 * from last to first, and the first node the player holds decides the limit, so later entries
	 * take precedence. All digit runs of that node are joined and parsed, so
	 * potionprotection.maxregions.5 yields 5. If no node is held, the result is 0.
	 */
	public int countPlayerMaxRegionsInWorld(String worldName, String playerName) {
		if (Bukkit.getOfflinePlayer(playerName).isOp()
				|| perms.has(worldName, playerName,
						"potionprotection.maxregions.unlimited"))
			return 10000;
		StringBuilder maxRegions = new StringBuilder();
		for (int i = (configManager.permissionsList.size() - 1); i >= 0; i--) {
			String perm = configManager.permissionsList.get(i);
			if (perms.has(worldName, playerName, perm)) {
				Pattern p = Pattern.compile("[0-9]+");
				Matcher m = p.matcher(perm);
				while (m.find())
					maxRegions.append(m.group());
				break;
			}
		}
		if (maxRegions.toString().length() > 0)
			return Integer.parseInt(maxRegions.toString());

		return 0;
	}

	/**
	 * Compares only top-level keys, ignoring case.
	 */
	public boolean isWorldListed(String worldName, ConfigurationSection config) {
		for (String world : config.getKeys(false)) {
			if (world.equalsIgnoreCase(worldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the names playerName_0 through playerName_max, including max, built from the name
	 * exactly as passed, and keeps only the regions whose owners include that player.
	 */
	public List<ProtectedRegion> allPotionRegionsFromPlayer(String playerName,
			String world) {
		List<ProtectedRegion> regionList = new ArrayList<ProtectedRegion>();
		RegionManager rm = wg.getRegionManager(Bukkit.getWorld(world));
		int max = countPlayerMaxRegionsInWorld(world, playerName);
		String regionName = "";
		for (int i = 0; i <= max; i++) {
			regionName = playerName + "_" + i;
			if (rm.getRegion(regionName) != null
					&& rm.getRegion(regionName).isOwner(playerName))
				regionList.add(rm.getRegion(regionName));
		}
		return regionList;
	}

	/**
	 * all gives amount of every configured potion. Any other value is parsed as a size and turned
	 * into an ID through getPotID; a size with no entry gives a potion with durability 0.
	 */
	public void givePot(String potS, Player player, int amount) {
		if (potS.equalsIgnoreCase("all")) {
			for (String potion : configManager.potionsList) {
				String[] part = potion.split(":");
				player.getInventory().addItem(
						new ItemStack(Material.POTION, amount, (short) Integer
								.parseInt(part[0])));
			}
		} else {
			player.getInventory().addItem(
					new ItemStack(Material.POTION, amount, (short) getPotID(Integer
							.parseInt(potS))));
		}
	}

	public int getMaxY(World world) {
		return world.getMaxHeight();
	}

	/**
	 * Square of the region's size times 256, so size 5 gives 6400; regen passes it to EditSession
	 * as the change limit.
	 */
	public int calcMaxRegionVolume(ProtectedRegion region) {
		int rs = sizeOf(region);
		return rs * rs * 256;
	}

	/**
	 * Straight-line distance between the first two points of the region outline, truncated to an
	 * int.
	 */
	public int sizeOf(ProtectedRegion region) {
		List<BlockVector2D> corners = region.getPoints();
		return (int) corners.get(0).distance(corners.get(1));
	}

	/**
	 * Regenerates the whole chunks that the region touches, then restores every block outside the
	 * region, so only the region itself changes. Regeneration errors are logged per chunk and
	 * don't stop the other chunks; the result is always true.
	 */
	public boolean regen(ProtectedRegion r, String worldName) {
		World w = Bukkit.getWorld(worldName);
		BukkitWorld world = new BukkitWorld(
				w);
		Region region = new CuboidRegion(world, r.getMinimumPoint(),
				r.getMaximumPoint());

		EditSession editSession = new EditSession(world, calcMaxRegionVolume(r));
		// Holds one chunk column and is overwritten for each chunk. With a max height of 256, the
		// point x=3, y=10, z=2 goes to index 10*256+2*16+3 = 2595, and the last index is
		// 256*256-1.
		BaseBlock[] history = new BaseBlock[256 * getMaxY(w)];

		for (Vector2D chunk : region.getChunks()) {
			Vector min = new Vector(chunk.getBlockX() * 16, 0,
					chunk.getBlockZ() * 16);

			for (int x = 0; x < 16; ++x) {
				for (int y = 0; y < getMaxY(w); ++y) {
					for (int z = 0; z < 16; ++z) {
						Vector pt = min.add(x, y, z);
						int index = y * 16 * 16 + z * 16 + x;
						// The snapshot must be taken before regenerateChunk, because the restore
						// loop below rebuilds from it.
						history[index] = editSession.getBlock(pt);
					}
				}
			}

			try {
				w.regenerateChunk(chunk.getBlockX(), chunk.getBlockZ());
			} catch (Throwable t) {
				log.info("[PotionProtection] Exception trying to regenerate chunk "
								+ chunk.getX()
								+ ","
								+ chunk.getZ());
				t.printStackTrace();
			}

			for (int x = 0; x < 16; ++x) {
				for (int y = 0; y < getMaxY(w); ++y) {
					for (int z = 0; z < 16; ++z) {
						Vector pt = min.add(x, y, z);
						int index = y * 16 * 16 + z * 16 + x;

						// Blocks outside the region are set back from the snapshot. Blocks inside
						// keep their regenerated state and are only recorded in the session
						// history as changes from the old block.
						if (!region.contains(pt)) {
							editSession.smartSetBlock(pt, history[index]);
						} else {
							editSession.rememberChange(pt, history[index],
									editSession.rawGetBlock(pt));
						}
					}
				}
			}
		}
		return true;

	}

	/**
	 * Joins the args from startAt onward with single spaces, so (a, b, c) from 1 gives "b c". The
	 * leading space is dropped with substring(1), which needs startAt below args.length.
	 */
	public String concactArgs(String[] args, int startAt) {
		StringBuilder result = new StringBuilder();
		for (int i = startAt; i < args.length; i++)
			result.append(" ").append(args[i]);
		return result.toString().substring(1);

	}

	public void printHelpPage(CommandSender commandSender) {
		commandSender.sendMessage(" ");
		commandSender
				.sendMessage("§9~~~ §bPotion Protection Plugin§9~~~");
		commandSender.sendMessage("  §3Author: Sample Dev aka ExampleUser");
		commandSender.sendMessage(" ");
		commandSender
				.sendMessage("§7Please read §3/pp help §7for commands and features!");
		commandSender.sendMessage(" ");
	}
	
	/**
	 * Routes by command name: pp or potionprotection goes to the plugin commands, the region
	 * commands go to runRegionCommand, and tpregion goes to tpRegionCommand. With no arguments, pp
	 * prints the help and returns false, so Bukkit also shows the usage text.
	 */
	public boolean onCommand(CommandSender commandSender, Command command,
			String label, String[] args) {
		if (command.getName().equalsIgnoreCase("potionprotection")
				|| command.getName().equalsIgnoreCase("pp")) {
			if (args.length <= 0) {
				printHelpPage(commandSender);
				return false;
			}
			if (commandHandler.runPluginCommand(commandSender, command, args))
				return true;
			
		} else if (command.getName().equalsIgnoreCase("addmember") || command.getName().equalsIgnoreCase("delmember")
				|| command.getName().equalsIgnoreCase("addowner") || command.getName().equalsIgnoreCase("delowner")
				|| command.getName().equalsIgnoreCase("greeting") || command.getName().equalsIgnoreCase("farewell")
				|| command.getName().equalsIgnoreCase("delregion") || command.getName().equalsIgnoreCase("fence")
				) {
			if (commandHandler.runRegionCommand(commandSender, command, args)) 
				return true;
		} else if (command.getName().equalsIgnoreCase("tpregion") ) {
			if (commandHandler.tpRegionCommand(commandSender, args))
				return true;
		}
		return false;
	}
}
