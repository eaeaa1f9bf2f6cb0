/*
 * Plugin entry point that sets up the helper objects and dependencies on enable, and holds the
 * shared helpers the listener and command handler call. Potion entries in the config are "id:size"
 * strings, looked up both ways by getPotSize and getPotID. Region caps come from ops, an unlimited
 * node, or digits in the first matching configured permission node. Region lists are found by
 * probing names "player_N" up to that cap. Deletion can replace the border and regenerate the
 * chunks before removing and saving the region. Commands are routed by name to PPCommandHandler,
 * and onDisable saves the region data of every world.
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
	public Permission perms = null;

	public WorldGuardPlugin getWorldGuard() {
		return this.wg;
	}

	public WorldEditPlugin getWorldEdit() {
		return this.we;
	}

	/**
	 * The helpers are created and the config is loaded before the listener is registered, since
	 * the listener reads the config lists. A missing WorldGuard, WorldEdit or Vault disables the
	 * plugin and returns early, skipping the remaining setup.
	 */
	public void onEnable() {
		log = Logger.getLogger("Minecraft");
		configManager = new PPConfigManager(this);
		commandHandler = new PPCommandHandler(this);
		fenceBorder = new PPFenceBorder(this);
		wgFlags = new PPWGFlags(this);
		fileIO = new FileIO(this);
		configManager.loadConfig(); //create or load config
		listeners = new PPListeners(this);
		getServer().getPluginManager().registerEvents(new PPListeners(this), this);
		if ((this.wg = (WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard")) == null) { //no worldguard
			log.info("[PotionProtection] Unable to find WorldGuard plugin! Stopping..");
			log.info("[PotionProtection] Download WorldGuard: http://build.sk89q.com/job/WorldGuard/");
			getServer().getPluginManager().disablePlugin(this);
			return;
		} else {
			log.info("[PotionProtection] Found WorldGuard!");
		}
		if ((this.we = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit")) == null) { //no worldedit
			log.info("[PotionProtection] You need the WorldEdit plugin to use this! Stopping..");
			log.info("[PotionProtection] Download WorldEdit: http://build.sk89q.com/job/WorldEdit/");
			getServer().getPluginManager().disablePlugin(this);
			return;
		} else {
			log.info("[PotionProtection] Found WorldEdit!");
		}
		// A Metrics failure is only logged; startup carries on.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		}
		catch (IOException e) {
			log.info("[PotionProtection] Failed to report Plugin Metics data! Allow mcstats.org on port 80!");
		}
		// setupEconomy runs first, and if it fails the || short-circuit skips setupPermissions;
		// both Vault services are required.
		if ((!setupEconomy()) || (!setupPermissions())) { //no vault
			log.info("[PotionProtection] You need the Vault plugin to use this! Stopping..");
			log.info("[PotionProtection] Download Vault: http://dev.bukkit.org/server-mods/vault/files/");
			getServer().getPluginManager().disablePlugin(this);
			return;
		} 
		else {
			log.info("[PotionProtection] Found Vault!");
		}
	}

	public void onDisable() {
		// Passing null makes saveRegions save every loaded world.
		saveRegions(null);
	}

	/**
	 * This returns true only when Vault is loaded and a Permission provider is registered; perms
	 * is left null otherwise.
	 */
	public boolean setupPermissions()
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}

		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		this.perms = rsp.getProvider();
		if (this.perms != null) {
			return true;
		}
		return false;
	}

	public boolean setupEconomy()
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		this.econ = rsp.getProvider();
		if (this.econ != null) {
			return true;
		}
		return false;
	}

	/**
	 * An online player's name comes back in its exact case; otherwise the offline player's name is
	 * returned as Bukkit reports it.
	 */
	public String playerExists(String player) {
		if (isPlayerOnline(player)) {
			return Bukkit.getPlayer(player).getName();
		} 
		return Bukkit.getOfflinePlayer(player).getName();
	}

	public boolean isPlayerOnline(String player) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Border and regen steps run before the region is removed, because both need its corners. The
	 * result is true only if the save succeeds; if it fails, the region has already been removed
	 * from the manager.
	 */
	public boolean deleteRegion(String regionName, String worldName) {
		World world = Bukkit.getWorld(worldName);
		RegionManager rm = this.wg.getRegionManager(world);
		ProtectedRegion pr = rm.getRegion(regionName);
		int height = 0;
		if (configManager.worldsCONFIG.getBoolean(world.getName() + ".Replace Border On Delete")) { //if border deletion true
			if (fenceBorder.isNumeric(configManager.fenceCONFIG.getString(world.getName() + ".Height"))) {
				// A numeric Height setting is resolved at the region's max-X, min-Z corner, and
				// the Location's Y is still 0 at this point. A non-numeric setting instead uses
				// the height holding the most border blocks.
				height = fenceBorder.getHeight(
						configManager.fenceCONFIG.getString(world.getName() + ".Height"), 
						new Location(world, pr.getMaximumPoint().getX(), height, pr.getMinimumPoint().getZ()));
			} else {
				height = fenceBorder.mostBorderBlocksAtHeight(pr, world.getName());
			}
			fenceBorder.replaceBorder(pr, world, height); //replace border
		}
		if (configManager.worldsCONFIG.getBoolean(world.getName() + ".Regen On Delete")) { //if regen deletion true
			regen(pr, world.getName()); //regen area
		}
		rm.removeRegion(pr.getId());
		try {
			rm.save();
			return true;
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to delete region " + regionName + "!");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Nothing is saved unless WorldGuard is present and enabled. A failed save in one world is
	 * logged, and the loop goes on to the rest.
	 */
	public void saveRegions(World world) { //if world is null do all worlds
		if ((this.wg != null) && (this.wg.isEnabled())) {
			if (world == null) {
				for (World w : Bukkit.getWorlds()) {
					RegionManager mgr = this.wg.getGlobalRegionManager().get(w);
					try {
						mgr.save();
					} catch (Exception e) {
						log.info("[PotionProtection] Exception: Failed to save WorldGuard regions data!");
						e.printStackTrace();
					}
				}
			} else {
				RegionManager mgr = this.wg.getGlobalRegionManager().get(world);
				try {
					mgr.save();
				} catch (Exception e) {
					log.info("[PotionProtection] Exception: Failed to save WorldGuard regions data!");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The first entry whose ID matches and that has a size part wins: with "16:11" in the list,
	 * getPotSize(16) gives 11. An unlisted ID gives 0, and a size that isn't a number throws
	 * NumberFormatException.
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
	 * This is the reverse lookup: the first entry with the given size gives its ID, or 0 when none
	 * matches.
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
	 * Names _0 up to _max inclusive are probed, and a region counts only if the player owns it.
	 * With a max of 3, a region named _5 is not counted.
	 */
	public int countPlayerPotionRegionsInWorld(String player, String world) { //only checks region ids up to the player's max region count
		int count = 0;
		RegionManager rm = this.wg.getRegionManager(Bukkit.getWorld(world));
		int max = countPlayerMaxRegionsInWorld(world, player);
		for (int i = 0; i <= max; i++) {
			String regionName = player + "_" + i;
			if ((rm.getRegion(regionName) != null) && (rm.getRegion(regionName).isOwner(player))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Branch order: Vault is used when both world and player are given; otherwise the sender's own
	 * permission is checked; otherwise the player is looked up online by name. A caller that
	 * passes only a name therefore needs that player to be online.
	 */
	public boolean checkPermission(String player, String world, CommandSender commandSender, String permission) {
		if ((this.perms != null) && (world != null) && (player != null)) {
			if (this.perms.has(world, player, permission)) {
				return true;
			}
		} else if (commandSender != null) {
			if (commandSender.hasPermission(permission)) {
				return true;
			}
		} else if (Bukkit.getPlayer(player).hasPermission(permission)) {
			return true;
		}
		return false;
	}

	/**
	 * Ops and the unlimited node get 10000. Otherwise the first node in permissionsList that the
	 * player holds is used, and all its digit runs are joined and parsed:
	 * "potionprotection.maxregions.5" gives 5, and "a1b2" would give 12. A player holding none of
	 * them gets 0.
	 */
	public int countPlayerMaxRegionsInWorld(String worldName, String playerName) { //max number of regions the player may own in this world
		if ((Bukkit.getOfflinePlayer(playerName).isOp()) || (checkPermission(playerName, worldName, null, "potionprotection.maxregions.unlimited"))) {
			return 10000;
		}
		StringBuilder maxRegions = new StringBuilder();
		for (String perm : configManager.permissionsList) {
			if (checkPermission(playerName, worldName, null, perm)) {
				Pattern p = Pattern.compile("[0-9]+");
				Matcher m = p.matcher(perm);
				while (m.find()) {
					maxRegions.append(m.group());
				}
				break;
			}
		}
		if (maxRegions.toString().length() > 0) {
			return Integer.parseInt(maxRegions.toString());
		}
		return 0;
	}

	/**
	 * Only top-level keys are compared, ignoring case, so "World" matches "world".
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
	 * This uses the same _0 to _max probe as the region count, collecting owned regions instead of
	 * counting them.
	 */
	public List<ProtectedRegion> allPotionRegionsFromPlayer(String playerName, String world) {
		List<ProtectedRegion> regionList = new ArrayList<ProtectedRegion>();
		RegionManager rm = this.wg.getRegionManager(Bukkit.getWorld(world));
		int max = countPlayerMaxRegionsInWorld(world, playerName);
		String regionName = "";
		for (int i = 0; i <= max; i++) {
			regionName = playerName + "_" + i;
			if (rm.getRegion(regionName) != null  && rm.getRegion(regionName).isOwner(playerName)) {
				regionList.add(rm.getRegion(regionName));
			}
		}
		return regionList;
	}

	/**
	 * "all" gives amount of every configured potion. Any other text is read as a size and mapped
	 * to its ID; an unmatched size gives durability 0, and a non-number throws.
	 */
	public void givePot(String potS, Player player, int amount) {
		if (potS.equalsIgnoreCase("all")) {
			for (String potion : configManager.potionsList) {
				String[] part = potion.split(":");
				player.getInventory().addItem(new ItemStack(Material.POTION, amount, (short) Integer.parseInt(part[0])));
			}	
		} else {
			player.getInventory().addItem(new ItemStack(Material.POTION, amount, (short) getPotID(Integer.parseInt(potS))));
		}
	}

	public int getMaxY(World world)
	{
		// This is the top usable block Y, one below the world height.
		return world.getMaxHeight() - 1;
	}

	/**
	 * The volume assumes a square of side sizeOf and a fixed height of 256, and only serves as the
	 * EditSession block limit.
	 */
	public int calcRegionVolume(ProtectedRegion region) {
		int rs = sizeOf(region);
		return rs * rs * 256;
	}

	/**
	 * The side is the distance between the region's first two points, truncated to int; corners 10
	 * blocks apart give 10.
	 */
	public int sizeOf(ProtectedRegion region) {
		List<BlockVector2D> corners = region.getPoints();
		return (int) corners.get(0).distance(corners.get(1));
	}

	/**
	 * For each chunk the region touches, the whole chunk column is snapshot, the chunk is
	 * regenerated, and the snapshot is written back outside the region. Inside the region the new
	 * blocks stay, and each change is only recorded in the EditSession. It returns true whatever
	 * happens.
	 */
	public boolean regen(ProtectedRegion r, String worldName) {
		World w = Bukkit.getWorld(worldName);
		BukkitWorld world = new BukkitWorld(w);
		Region region = new CuboidRegion(world, r.getMinimumPoint(), r.getMaximumPoint());
		EditSession editSession = new EditSession(world, calcRegionVolume(r));

		// The snapshot holds one chunk column, 16 x 16 x (maxY + 1) blocks, and is reused for each
		// chunk.
		BaseBlock[] history = new BaseBlock[256 * (getMaxY(w) + 1)];

		for (Vector2D chunk : region.getChunks()) {
			Vector min = new Vector(chunk.getBlockX() * 16, 0, chunk.getBlockZ() * 16);

			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < getMaxY(w) + 1; y++) {
					for (int z = 0; z < 16; z++) {
						Vector pt = min.add(x, y, z);
						// The index is y * 256 + z * 16 + x, so x 3, y 2, z 1 gives 512 + 16 + 3 =
						// 531; the restore loop must use the same formula.
						int index = y * 16 * 16 + z * 16 + x;
						history[index] = editSession.getBlock(pt);
					}
				}
			}

			// A failed regeneration is only printed, and the restore loop still runs for that
			// chunk.
			try {
				w.regenerateChunk(chunk.getBlockX(), chunk.getBlockZ());
			} catch (Throwable t) {
				t.printStackTrace();
			}

			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < getMaxY(w) + 1; y++) {
					for (int z = 0; z < 16; z++) {
						Vector pt2 = min.add(x, y, z);
						int index = y * 16 * 16 + z * 16 + x;

						if (!region.contains(pt2)) {
							editSession.smartSetBlock(pt2, history[index]);
						}
						else {
							editSession.rememberChange(pt2, history[index], editSession.rawGetBlock(pt2));
						}
					}
				}
			}
		}
		return true;
	}
	/**
	 * Arguments from startAt onward are joined with single spaces, and substring drops the leading
	 * one: ["a", "b", "c"] from 1 gives "b c". When startAt is at or past the end, substring(1) on
	 * "" throws.
	 */
	public String concactArgs(String[] args, int startAt) {
		String result = "";
		for (int i = startAt; i < args.length; i++) {
			result = result + " " + args[i];
		}
		return result.substring(1);
	}

	public void printHelpPage(CommandSender player) {
		player.sendMessage(" ");
		player.sendMessage("§9~~~ §bPotion Protection Plugin§9~~~");
		player.sendMessage("  §3Author: sampledev aka ExampleAuthor");
		player.sendMessage(" ");
		player.sendMessage("§7Please read §3/pp help §7for commands and features!");
		player.sendMessage(" ");
	}

	/**
	 * Commands are routed by name: "potionprotection"/"pp" go to runPluginCommand, the
	 * region-editing names go to runRegionCommand, and "tpregion" goes to tpRegionCommand. When a
	 * handler returns false, the method ends with false.
	 */
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
		if ((command.getName().equalsIgnoreCase("potionprotection")) || (command.getName().equalsIgnoreCase("pp"))) {
			// Returning false makes Bukkit also show the command's usage.
			if (args.length <= 0) { //no arguments: show help page to the sender
				printHelpPage(commandSender);
				return false;
			}
			if (commandHandler.runPluginCommand(commandSender, command, args)) {
				return true;
			}
		} else if ((command.getName().equalsIgnoreCase("addmember")) || (command.getName().equalsIgnoreCase("delmember"))
				|| (command.getName().equalsIgnoreCase("addowner")) || (command.getName().equalsIgnoreCase("delowner"))
				|| (command.getName().equalsIgnoreCase("greeting")) || (command.getName().equalsIgnoreCase("farewell"))
				|| (command.getName().equalsIgnoreCase("delregion")) || (command.getName().equalsIgnoreCase("fence"))) {
			if (commandHandler.runRegionCommand(commandSender, command, args)) {
				return true;
			}
		} else if (command.getName().equalsIgnoreCase("tpregion")) {
			if (commandHandler.tpRegionCommand(commandSender, args)) {
				return true;
			}
		}
		return false;
	}
}
