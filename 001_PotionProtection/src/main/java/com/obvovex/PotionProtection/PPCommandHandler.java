/*
 * Turns the plugin's chat commands into changes on WorldGuard regions. runPluginCommand handles
 * the /pp subcommands, and it hands /pp admin to adminCommand once the permission check passes.
 * runRegionCommand and tpRegionCommand handle the standalone region and teleport commands. A
 * player's own regions are recognised by an id made of the lowercased player name, an underscore
 * and a number, such as "steve_2". The private helpers filter regions by that prefix, and most
 * also check ownership, before changing flags, members or owners and saving the world's regions.
 * The handler holds only the plugin reference and a logger, so every call reads regions fresh from
 * WorldGuard.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.InvalidFlagFormat;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PPCommandHandler {
	
	/**
	 * The server-wide "Minecraft" logger; only the region deletion paths write to it.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Gives access to the WorldGuard handle, the config manager, the fence/border helper and the
	 * permission check that every command uses.
	 */
	public PotionProtection plugin;
	
	PPCommandHandler (final PotionProtection plugin) {
		this.plugin = plugin;
	}
	
	// -- Plugin --
	public boolean runPluginCommand(CommandSender sender, Command cmd, String[] args) {
		
		// Plugin admin /pp admin
		if (args[0].equalsIgnoreCase("admin")) {
			// This check comes before args[1] is read, so "/pp admin" with nothing after it gets
			// the usage text instead of an index exception.
			if (args.length <= 1) {
				sender.sendMessage(ChatColor.RED + "Use: /pp admin <delregion|regenregion|replaceregion>");
				return false;
			}
			// The permission node is built from the lowercased action name, so "/pp admin
			// DelRegion" checks "potionprotection.admin.delregion" and the plural alias
			// "delregions" needs its own node.
			if (!plugin.checkPermission(null, null, sender, "potionprotection.admin."+ args[1].toLowerCase())) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				return false;
			}
			if (adminCommand(sender, cmd, args))
				return true;

		// Reload plugin /pp reload
		} else if (args[0].equalsIgnoreCase("reload")) {
			// Plugin commands pass the sender as the third argument of checkPermission, while
			// region commands pass the player name as the first.
			if (plugin.checkPermission(null, null, sender, "potionprotection.reload")) {
				cmdReload(sender);
				return true;
			} else
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");

		// Spawn pot /pp pot <all|size> [amount]
		} else if (args[0].equalsIgnoreCase("pot") || args[0].equalsIgnoreCase("pots")) {
			if (plugin.checkPermission(null, null, sender, "potionprotection.admin.spawnpots"))
				try {
					// The amount defaults to 1, so "/pp pot 5" gives one and "/pp pot 5 3" gives
					// three. A non-numeric amount, a missing args[1] or a console sender (the
					// Player cast) throws and ends in the usage message.
					int amount = 1; 
					if (args.length > 2)
						amount = Integer.parseInt(args[2]);

					plugin.givePot(args[1], (Player)sender, amount);
					return true;
				} catch (Exception ex) {
					sender.sendMessage(ChatColor.RED + "Error! Usage: /pp pot <size|all> [amount]");
				}
			else
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");

		// Help page /pp help
		} else if (args[0].equalsIgnoreCase("help")) {
			if (plugin.checkPermission(null, null, sender, "potionprotection.use.help")) {
				cmdHelp(sender, args);
				return true;
			} else
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
			
		// Count pot regions /pp count|max
		} else if (args[0].equalsIgnoreCase("count") || args[0].equalsIgnoreCase("max")) {	
			if (plugin.checkPermission(null, null, sender, "potionprotection.use.count")) {
				if (sender instanceof Player) {
					Player player = (Player) sender;
					// Shows the number of regions the plugin finds for the player in the current
					// world over that world's maximum, such as "You have 2/5 potion regions in
					// world world".
					player.sendMessage(ChatColor.GRAY + "You have " + ChatColor.DARK_AQUA + plugin.allPotionRegionsFromPlayer(player.getName(), player.getWorld().getName()).size()
							+ ChatColor.GRAY + "/" + ChatColor.DARK_AQUA + plugin.countPlayerMaxRegionsInWorld(player.getWorld().getName(), player.getName())
							+ " " + ChatColor.GRAY + "potion regions in world " + ChatColor.DARK_AQUA + player.getWorld().getName());
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "Only a player may issue this command!.");
				}
			} else
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");

		// Region info /pp info
		} else if (args[0].equalsIgnoreCase("info")) {
			if (plugin.checkPermission(null, null, sender, "potionprotection.use.info")) { 
				if (sender instanceof Player)
					regionInfo((Player)sender);
				else
					sender.sendMessage(ChatColor.RED + "This command can only be issued by a player!");
			} else
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
		
		// Help Menu
		} else {
			// Any first argument that matches none of the branches above lands here and gets the
			// general help page.
			sender.sendMessage(ChatColor.RED + "Command invalid or not found!");
			plugin.printHelpPage(sender);
		}
		
		return false;
	}
	
	
	// -- Region --
	public boolean runRegionCommand(CommandSender sender, Command cmd, String[] args) {
		// Every region overlapping the player's current position is collected, so each command
		// below can act on several overlapping regions at once. The ownership filtering is done in
		// the helper methods.
		Player player = (Player)sender;
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
		
		// An empty set ends the command before any permission check, so standing outside all
		// regions always gives this message.
		if (currentRegions.size() <= 0) {
			player.sendMessage(ChatColor.RED + "Command failed! You are not standing in any region(s).");
			return false;
		}
	
		// cmd.getName() is the registered command name rather than the alias typed, and that same
		// name is passed on as the mode string that modifyRegionPlayers matches.
		if (cmd.getName().equalsIgnoreCase("addmember")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.addmember")) {
				try {
					// A missing target name makes args[0] throw, which is caught and turned into
					// the usage line.
					modifyRegionPlayers(cmd.getName(), args[0], player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /addmember <player>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("delmember")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.delmember")) {
				try {
					modifyRegionPlayers(cmd.getName(), args[0], player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /delmember <player>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("addowner")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.addowner")) {
				try {
					modifyRegionPlayers(cmd.getName(), args[0], player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /addowner <player>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("delowner")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.delowner")) {
				try {
					modifyRegionPlayers(cmd.getName(), args[0], player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /delowner <player>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("delregion")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.delregion")) {
				try {
					// Both flags are false, so a player's own /delregion removes only the
					// protection; terrain regeneration and border replacement exist only on the
					// admin path.
					deleteRegions(currentRegions, player, false, false);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /delregion");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("greeting")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.greeting")) {
				try {
					if (args.length > 0) {
						// Every argument from index 0 on is joined into one message. With no
						// arguments null is passed, which modifyRegionGreeting treats as clearing
						// the greeting.
						String message = plugin.concactArgs(args, 0);
						modifyRegionGreeting(message, player, currentRegions);
					} else
						modifyRegionGreeting(null, player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /greeting <message|none>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("farewell")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.farewell")) {
				try {
					if (args.length > 0) {
						String message = plugin.concactArgs(args, 0);
						modifyRegionFarewell(message, player, currentRegions);
					} else
						modifyRegionFarewell(null, player, currentRegions);
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /farewell <message|none>");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
		
		} else if (cmd.getName().equalsIgnoreCase("fence")) {
			if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.fence")) {
				try {
					// Fences are allowed only in worlds listed in the fence config; other worlds
					// get this message and false.
					if (plugin.isWorldListed(player.getWorld().getName(), plugin.configManager.fenceCONFIG)) {
						addFence(player, currentRegions);
					} else {
						player.sendMessage(ChatColor.RED + "Fence/Borders not enabled in this world!");
						return false;
					}
					return true;
				} catch (Exception exip) {
					player.sendMessage(ChatColor.RED + "Failed! Usage /fence");
				}
			} else
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
			
		}
		return false;
	}
	
	
	/**
	 * Expects args[1] to be the action, args[2] to be "all" or a region number, args[3] a player
	 * name and args[4] a world name. Missing arguments, an unknown world (Bukkit.getWorld gives
	 * null) or a missing region all throw inside the try and end in that action's usage message.
	 */
	public boolean adminCommand(CommandSender sender, Command cmd, String[] args) {
		
		// The four aliases share one action: replacing the border blocks of the chosen regions, at
		// the height fenceBorder works out for each region.
		if (args[1].equalsIgnoreCase("replaceregion") ||
				args[1].equalsIgnoreCase("replaceregions") ||
				args[1].equalsIgnoreCase("delborder") ||
				args[1].equalsIgnoreCase("remborder")) {
			
			try {		
				String playerName = args[3];
				World world = Bukkit.getWorld(args[4]);
				// Replace all admin player regions
				if (args[2].equalsIgnoreCase("all")) {
					for (ProtectedRegion r : plugin.allPotionRegionsFromPlayer(args[3], args[4])) {
						plugin.fenceBorder.replaceBorder(r, world, plugin.fenceBorder.getFenceHeight(r, world.getName()));
						sender.sendMessage(ChatColor.GRAY + "Removed border of region " + ChatColor.DARK_AQUA + r.getId() + ChatColor.GRAY + "!");
					}
					return false;
					
				// Replace by region number
				} else {
											
					// The id is built from the name exactly as typed, so "/pp admin replaceregion
					// 3 Steve world" looks up "Steve_3". A null result is caught once
					// region.getId() dereferences it.
					ProtectedRegion region = plugin.wg.getRegionManager(world).getRegion(playerName + "_" + args[2]);
					plugin.fenceBorder.replaceBorder(region, world, plugin.fenceBorder.getFenceHeight(region, world.getName()));
					sender.sendMessage(ChatColor.GRAY + "Removed border of region " + ChatColor.DARK_AQUA + region.getId() + ChatColor.GRAY + "!");
					
					return false;
				}
			} catch (Exception ex) {
				sender.sendMessage(ChatColor.RED + "Use: /pp admin replaceregion <all|number> <player> <world>");
			}
		
		} else if (args[1].equalsIgnoreCase("regenregion") ||
				args[1].equalsIgnoreCase("regenregions")) {
			
			try {		
				String playerName = args[3];
				World world = Bukkit.getWorld(args[4]);
				
				if (args[2].equalsIgnoreCase("all")) {
					for (ProtectedRegion r : plugin.allPotionRegionsFromPlayer(args[3], args[4])) {
						// regen reports whether it succeeded, and only regions that regenerated
						// are announced.
						if (plugin.regen(r, world.getName())) {
							sender.sendMessage(ChatColor.GRAY + "Regenerated region " + ChatColor.DARK_AQUA + r.getId() + " " + ChatColor.GRAY + "from seed!");
						}
					}
					return false;
				} else {
					
					ProtectedRegion region = plugin.wg.getRegionManager(world).getRegion(playerName + "_" + args[2]);
					if (plugin.regen(region, world.getName()))
						sender.sendMessage(ChatColor.GRAY + "Regenerated region " + ChatColor.DARK_AQUA + region.getId() + " " + ChatColor.GRAY + "from seed!");
				}
				
			} catch (Exception ex) {
				sender.sendMessage(ChatColor.RED + "Use: /pp admin regenregion <all|number> <player> <world>");
			}
			//
			// ***** Delete Regions ********
			//
		} else if (args[1].equalsIgnoreCase("delregion") ||
				args[1].equalsIgnoreCase("delregions")) {
	
	        try {	        	
	        	String playerName = args[3];
	        	World world = Bukkit.getWorld(args[4]);
				// Delete all regions from player on admin command
				if (args[2].equalsIgnoreCase("all")) {
					// The flags may appear anywhere in args in any case, because argsContain scans
					// the whole array. For example, "/pp admin delregion all Steve world -r"
					// regenerates the terrain and leaves the border alone.
					boolean border = false;
					if (argsContain(args, "-b"))
						border = true;
					boolean regen = false;
					if (argsContain(args, "-r"))
						regen = true;
					
					for (ProtectedRegion region : plugin.allPotionRegionsFromPlayer(playerName, world.getName())) {							
						// The private deleteRegion checks the id prefix and ownership again, so
						// regions listed for the player that fail those checks are skipped without
						// a message.
						if (deleteRegion(region, playerName,  border, regen, world.getName()))
							sender.sendMessage(ChatColor.GRAY + "Successfully deleted region " + ChatColor.DARK_AQUA + region.getId() + ChatColor.GRAY + "!");
					}  return false;
					
				// Delete region by number
				} else {
												
					RegionManager rm = plugin.wg.getRegionManager(world);
					ProtectedRegion region = rm.getRegion(playerName + "_" + args[2]);
					boolean border = false;
					if (argsContain(args, "-b"))
						border = true;
					boolean regen = false;
					if (argsContain(args, "-r"))
						regen = true;
					
					if (deleteRegion(region, playerName,  border, regen, world.getName()))
						sender.sendMessage(ChatColor.GRAY + "Successfully deleted region " + ChatColor.DARK_AQUA + region.getId() + ChatColor.GRAY + "!");
					return false;
					
				}
				
	        } catch (Exception exip) {
	        	sender.sendMessage(ChatColor.RED + "Use: /pp admin delregion <all|number> <player> <world> [-b] [-r]");
	        }
		}
		return false;
	}
	
	
	
	// ----- TELEPORT ---
	
	
	public boolean tpRegionCommand(CommandSender sender, String[] args) {
		
		// "/tpregion set" or "/tpregion here" records a location. Anything else is read as
		// "/tpregion <number> [world]", so "/tpregion 2 nether" calls
		// teleportPlayerOwnRegion(player, 2, "nether").
		Player player = (Player) sender;
		if (plugin.checkPermission(player.getName(), null, null, "potionprotection.use.tpregion")) {
			
			// Exactly one argument is required for set/here, so "/tpregion set extra" falls
			// through to the number parse, which fails.
			if (args.length == 1 && (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("here"))) {
				try {
					if (setTeleportSpot(player, sender) > 0)
						return true;
					return false;
				} catch (Exception ex) {
					sender.sendMessage(ChatColor.RED + "Error! Teleport location was not set! Read " + ChatColor.DARK_GRAY + "/pp help use");
					return false;
				}
			}
			
			// An empty world name tells teleportPlayerOwnRegion to use the player's current world.
			String world = "";
			if (args.length > 1)
				world = args[1];
			
			try {
				// A non-numeric or missing args[0] makes parseInt throw, which ends in the usage
				// message.
				if (teleportPlayerOwnRegion(player, Integer.parseInt(args[0]), world))
					return true;
			} catch (Exception ex) {
				sender.sendMessage(ChatColor.RED + "Failed to teleport to region! /tpregion <regionNumber> [world]");
			}
		
		} else
			sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
			
		return false;
	}
	
	/*
	 * Sets the current spot of the player to the region's teleport location
	 */
	
	public int setTeleportSpot(Player player, CommandSender sender) throws InvalidFlagFormat {
		// Returns how many regions got the location, and the caller treats any count above zero as
		// success. Regions are picked by the id prefix alone, and an InvalidFlagFormat from the
		// flag parser propagates to tpRegionCommand.
		int count = 0;
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
		
		if (currentRegions.size() <= 0) {
			player.sendMessage(ChatColor.RED + "Command failed! You are not standing in any region(s).");
			return 0;
		}
		
		for (ProtectedRegion region : currentRegions) {
			if (region.getId().startsWith(player.getName().toLowerCase() + "_")) {
				
				// The input "here" makes the location flag parse the sender's current position and
				// facing.
				region.setFlag(DefaultFlag.TELE_LOC, DefaultFlag.TELE_LOC.parseInput(plugin.wg, sender, "here"));
				// The regions are saved inside the loop, once for each region updated, so a later
				// failure does not lose the earlier changes.
				plugin.saveRegions(player.getWorld());
				sender.sendMessage(ChatColor.GRAY + "Set the teleport location of region " + ChatColor.DARK_AQUA + region.getId());
				count = count + 1;
			}
		}
		
		return count;
	}
	
	
	// ------
	
	
	
	/*
	 * Gives information about the current player region
	 */
	
	public void regionInfo(Player player) {
		// Lists every region at the player's position, whoever owns it, and needs no ownership
		// match.
		RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
		ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
		
		if (currentRegions.size() <= 0) {
			player.sendMessage(ChatColor.RED + "Command failed! You are not standing in any region(s).");
			return;
		}
		
		for (ProtectedRegion region : currentRegions) {
			int size = plugin.sizeOf(region);
			
			player.sendMessage(ChatColor.BLUE + "Information on region " + ChatColor.AQUA + region.getId());
			// The footprint uses the single sizeOf value for both horizontal sides, with 256 as
			// the fixed height.
			player.sendMessage(ChatColor.GRAY + "Size: " + ChatColor.DARK_AQUA + size + " x " + size + " x 256" + 
					"   " + ChatColor.GRAY + "World: " + ChatColor.DARK_AQUA + player.getWorld().getName());
			player.sendMessage(" ");
			
			// Owners
			if (region.getOwners().getPlayers().size() > 0) {
				player.sendMessage(ChatColor.GRAY + "Owners:");
				for (String own : region.getOwners().getPlayers())
					player.sendMessage(" " + ChatColor.GRAY + "- " + ChatColor.DARK_AQUA + own);
			}
			player.sendMessage(" ");
			
			// Members
			if (region.getMembers().getPlayers().size() > 0) {
				player.sendMessage(ChatColor.GRAY + "Members:");
				for (String mem : region.getMembers().getPlayers())
					player.sendMessage(" " + ChatColor.GRAY + "- " + ChatColor.DARK_AQUA + mem);
			}
		}
	}
	
	
	/*
	 * Fences in the current player's region(s) with a border
	 */
	
	private void addFence(Player player, ApplicableRegionSet currentRegions) {
		// Border creation is handed to fenceBorder along with the player's current location, for
		// the regions in the set.
		int count = 0;
		for (ProtectedRegion region : currentRegions) {
			if (count <= 0)
				plugin.fenceBorder.createBorder(player, region, player.getLocation());
		}
	}
	
	/**
	 * The admin-side delete matches the owner by name string, unlike the wrapped-player check in
	 * deleteRegions. The steps run regen, then border, then removal, so the border placed last is
	 * not wiped out by the regenerated terrain. Returns true only when the plugin reports the
	 * region removed.
	 */
	private boolean deleteRegion(ProtectedRegion pr, String player, Boolean border, Boolean regen, String worldName) {
		// Region ids are lowercase, so the typed name is lowercased for the prefix; ownership is
		// tested by name string.
		if (pr.getId().startsWith(player.toLowerCase() + "_") && pr.isOwner(player)) {
			try {
				if (regen)
					plugin.regen(pr, worldName);
				if (border) {
					int height = 0;
					// A numeric world Height setting gives a probe location at the region's
					// maximum X, that height and its minimum Z; "64", for example, probes (maxX,
					// 64, minZ). A non-numeric or missing setting uses the region's own fence
					// height instead.
					if (plugin.fenceBorder.isNumeric(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")))
						height = plugin.fenceBorder.getHeight(plugin.configManager.fenceCONFIG.getString(worldName + ".Height"), 
								new Location(Bukkit.getWorld(worldName), pr.getMaximumPoint().getX(), 
										Integer.parseInt(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")), pr.getMinimumPoint().getZ()));
					else
						height = plugin.fenceBorder.getFenceHeight(pr, worldName);
					plugin.fenceBorder.replaceBorder(pr, Bukkit.getWorld(worldName), height);
				}
				if (plugin.deleteRegion(pr.getId(), worldName))
					return true;
			} catch (Exception ie) {
				// Any failure in regen, border or removal is logged and reported as false, so the
				// admin loop carries on with the next region.
				log.info("[PotionProtection] Exception trying to delete region!");
				ie.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	private void deleteRegions(ApplicableRegionSet currentRegions, Player player, Boolean border, Boolean regen) {
		for (ProtectedRegion pr : currentRegions) {
			// Ownership is checked on the WorldGuard-wrapped player here, and the border height
			// (when requested) comes from the world's Height setting probed at the player's
			// location.
			if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player))) {
				try {
					if (regen)
						plugin.regen(pr, player.getWorld().getName());
					if (border)
						plugin.fenceBorder.replaceBorder(pr, player.getWorld(), plugin.fenceBorder.getHeight(
								plugin.configManager.fenceCONFIG.getString(player.getWorld().getName() + ".Height"), player.getLocation()));
					if (plugin.deleteRegion(pr.getId(), player.getWorld().getName()))
						player.sendMessage(ChatColor.GRAY + "Successfully deleted region " + ChatColor.DARK_AQUA + pr.getId() + ChatColor.GRAY + "!");
				} catch (Exception ie) {
					// Each region fails on its own: the player is told, the stack trace is logged
					// and the loop goes on to the remaining regions.
					player.sendMessage(ChatColor.RED + "Failed to delete region " + pr.getId() + "!");
					log.info("[PotionProtection] Exception trying to delete region!");
					ie.printStackTrace();
				}
			}
		}
	}
	
	
	/*
	 * Greetings & Farewells
	 */
	
	private void modifyRegionGreeting(String message, Player player, ApplicableRegionSet currentRegions) {
		// Only regions with the player's id prefix that the player also owns are changed; other
		// overlapping regions are skipped without a message.
		for (ProtectedRegion pr : currentRegions) {
			if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player))) {
				try {
					// A null message or any of the words clear/none/remove/delete, in any case,
					// removes the flag by setting it to null. Any other text is parsed as the new
					// greeting.
					if (message == null || message.equalsIgnoreCase("clear") || 
							message.equalsIgnoreCase("none") || 
							message.equalsIgnoreCase("remove") || 
							message.equalsIgnoreCase("delete")) {
						
						pr.setFlag(DefaultFlag.GREET_MESSAGE, null);
						plugin.saveRegions(player.getWorld());
						player.sendMessage(ChatColor.GRAY + "Successfully removed greeting for region " + ChatColor.DARK_AQUA + pr.getId() + ChatColor.GRAY + "!");
					
					} else {
						
						pr.setFlag(DefaultFlag.GREET_MESSAGE, DefaultFlag.GREET_MESSAGE.parseInput(plugin.wg, player, message));
						plugin.saveRegions(player.getWorld());
						player.sendMessage(ChatColor.GRAY + "Successfully changed greeting for region "+ ChatColor.DARK_AQUA + pr.getId() + ChatColor.GRAY + "!");
					}
				} catch (Exception ie) {
					// A failure affects only this region; the loop still tries the rest.
					player.sendMessage(ChatColor.RED + "Failed to change greeting for region " + pr.getId() + "!");
				}
			}
		}
	}
	
	
	private void modifyRegionFarewell(String message, Player player, ApplicableRegionSet currentRegions) {
		// Uses the same owner filter and clear keywords as the greeting method, but applies them
		// to the farewell flag.
		for (ProtectedRegion pr : currentRegions) {
			if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player))) {
				try {
					if (message == null || message.equalsIgnoreCase("clear") || 
							message.equalsIgnoreCase("none") || 
							message.equalsIgnoreCase("remove") || 
							message.equalsIgnoreCase("delete")) {
						
						pr.setFlag(DefaultFlag.FAREWELL_MESSAGE, null);
						plugin.saveRegions(player.getWorld());
						player.sendMessage(ChatColor.GRAY + "Successfully removed farewell for region " + ChatColor.DARK_AQUA + pr.getId() + ChatColor.GRAY + "!");
					
					} else {
						
						pr.setFlag(DefaultFlag.FAREWELL_MESSAGE, DefaultFlag.FAREWELL_MESSAGE.parseInput(plugin.wg, player, message));
						plugin.saveRegions(player.getWorld());
						player.sendMessage(ChatColor.GRAY + "Successfully changed farewell for region "+ ChatColor.DARK_AQUA + pr.getId() + ChatColor.GRAY + "!");
					}
				} catch (Exception ie) {
					player.sendMessage(ChatColor.RED + "Failed to change farewell for region " + pr.getId() + "!");
				}
			}
		}
	}
	
	
	/*
	 * Teleport Location Flag
	 */
		public void modifyRegionTeleLoc(String mode, String input, Player player, ApplicableRegionSet currentRegions) {
			for (ProtectedRegion pr : currentRegions) {
				// Sets the teleport flag to the player's current position on each owned region at
				// the spot; any exception is ignored.
				if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player))) {
					try {
						pr.setFlag(DefaultFlag.TELE_LOC, DefaultFlag.TELE_LOC.parseInput(plugin.wg, player, "here"));
						
					} catch (Exception ex) {

					}
				}
			}
		}
		
		

		// Add or remove members and owners of the current player's regions
		public void modifyRegionPlayers(String mode, String input, Player player, ApplicableRegionSet currentRegions) {
					
			// The mode is the registered command name passed by runRegionCommand; a mode outside
			// the four names leaves matching regions untouched.
			for (ProtectedRegion pr : currentRegions) {
				if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player))) {
					try {
						if (mode.equalsIgnoreCase("addmember")) {
							
							DefaultDomain mem = pr.getMembers();
							// The name stored is whatever Bukkit.getOfflinePlayer returns for the
							// typed input, and the same lookup supplies the confirmation text.
							mem.addPlayer(Bukkit.getOfflinePlayer(input).getName());
							// The domain is written back with setMembers and saved straight away,
							// so each region is stored on its own.
							pr.setMembers(mem);
							plugin.saveRegions(player.getWorld());
							player.sendMessage(ChatColor.GRAY + "Added member " + ChatColor.DARK_AQUA + Bukkit.getOfflinePlayer(input).getName() 
									+ " " + ChatColor.GRAY + "to region " + ChatColor.DARK_AQUA + pr.getId());
						
						} else if (mode.equalsIgnoreCase("delmember")) {
							
							DefaultDomain mem = pr.getMembers();
							mem.removePlayer(Bukkit.getOfflinePlayer(input).getName());
							pr.setMembers(mem);
							plugin.saveRegions(player.getWorld());
							player.sendMessage(ChatColor.GRAY + "Removed member " + ChatColor.DARK_AQUA + Bukkit.getOfflinePlayer(input).getName() 
									+ " " + ChatColor.GRAY + "from region " + ChatColor.DARK_AQUA + pr.getId());
						
						} else if (mode.equalsIgnoreCase("addowner")) {
							
							DefaultDomain own = pr.getOwners();
							own.addPlayer(Bukkit.getOfflinePlayer(input).getName());
							pr.setOwners(own);
							plugin.saveRegions(player.getWorld());
							player.sendMessage(ChatColor.GRAY + "Added owner " + ChatColor.DARK_AQUA + Bukkit.getOfflinePlayer(input).getName() 
									+ " " + ChatColor.GRAY + "to region " + ChatColor.DARK_AQUA + pr.getId());
						
						} else if (mode.equalsIgnoreCase("delowner")) {
	
							// Removing yourself as owner makes isOwner fail for you on later
							// commands, so you can no longer change that region; the help text
							// warns about this.
							DefaultDomain own = pr.getOwners();
							own.removePlayer(Bukkit.getOfflinePlayer(input).getName());
							pr.setOwners(own);
							plugin.saveRegions(player.getWorld());
							player.sendMessage(ChatColor.GRAY + "Removed owner " + ChatColor.DARK_AQUA + Bukkit.getOfflinePlayer(input).getName() 
									+ " " + ChatColor.GRAY + "from region " + ChatColor.DARK_AQUA + pr.getId());
						}
						
					} catch (Exception ip) {
						// Any exception for one region is reported with the raw input, and the
						// remaining regions are still processed.
						player.sendMessage(ChatColor.RED + "Failed to apply " + input + " to region, does player exist?");
					}
				}
			}
		}
		
		
	/*
	 * Reloads Configs
	 */
	
	public void cmdReload(CommandSender sender) {
		// The plugin's config file is read from disk again before the config manager reloads its
		// own settings. A null sender reloads without sending a message.
		plugin.reloadConfig();
		plugin.configManager.loadConfig();
		if (sender != null)
			sender.sendMessage("§3[PotionProtection] §7Reloaded config.");
	}
	
	
	// Help Menus
public void cmdHelp(CommandSender sender, String[] args) {
		
		// Page selection compares strings exactly and is case-sensitive. "/pp help use 2" shows
		// the second use page, "/pp help Use" shows the default page, and a bare "2" as args[1]
		// prints nothing.
		if (args.length <= 1 || !args[1].equals("2")) {
		
			if (args.length > 1 && args[1].equals("use")) {
			
				if (args.length > 2 && args[2].equals("2")) {
					sender.sendMessage("§9~~~ §bPotion Protection Commands Use 2/2 §9~~~");
					sender.sendMessage(" ");
					sender.sendMessage("§8You must be standing in the region when you type a command!");
					sender.sendMessage("§3/pp info §f- §cShow information about region(s) you're in");
					sender.sendMessage("§3/fence§f- §7Get a fence/border for your region");
					sender.sendMessage("§3/addowner <player>§f- §7Add owners to your region");
					sender.sendMessage("§3/delowner <player>§f- §cWarning: you will be risking your region!!");
					sender.sendMessage(" ");
					
				} else {
					sender.sendMessage("§9~~~ §bPotion Protection Commands Use 1/2 §9~~~");
					sender.sendMessage(" ");
					sender.sendMessage("§8You must be standing in the region when you type a command!");
					sender.sendMessage("§3/greeting <message|none> §f- §7Change region(s) greeting message");
					sender.sendMessage("§3/farewell <message|none> §f- §7Change region(s) farewell message");
					sender.sendMessage("§3/addmember <player>§f- §7Allow a friend to access your region(s)");
					sender.sendMessage("§3/delmember <player>§f- §7Remove player access to your region(s)");
					sender.sendMessage(" ");
					sender.sendMessage("§3/delregion§f- §cDelete region protection!!");
					sender.sendMessage("§3/tpregion <set|number> [world] §f- §7Teleport to Region in world");
					sender.sendMessage("§3/pp count|max §f- §7Count your potion regions");
					sender.sendMessage(" ");
				}
					
			} else if (args.length > 1 && args[1].equals("admin")) {
				
				// The second admin page prints only its header and a blank line.
				if (args.length > 2 && args[2].equals("2")) {
					sender.sendMessage("§9~~~ §bPotion Protection Admin 2/2 §9~~~");
					sender.sendMessage(" ");
		
				} else {
					sender.sendMessage("§9~~~ §bPotion Protection Admin 1/2 §9~~~");
					sender.sendMessage(" ");
					sender.sendMessage("§7Usage: §3/pp admin <command>");
					sender.sendMessage(" ");
					sender.sendMessage("§3/delregion <all|number> <name> <world> [-b] [-r]");
					sender.sendMessage("  §f- §7Delete the region(s) from Player in world");
					sender.sendMessage("  §3-b §7Replace region border with ReplaceBlock in fence.yml");
					sender.sendMessage("  §3-r §7//Regen the region (high cpu use!)");
					sender.sendMessage("§3/regenregion <all|regionNumber> <player> <world> ");
					sender.sendMessage("  §f- §7//Regen region from seed (WARNING)");
					sender.sendMessage("§3/replaceregion §f- §7//Replace the region border according to config");
					sender.sendMessage(" ");
					sender.sendMessage("§3/pp reload §f- §7Reloads plugin settings from config");
					sender.sendMessage("§3/pp pot <all|size> [amount] §f- §7Get potion(s) corresponding to size");
				}
				
			// Print default help page
			} else {
				sender.sendMessage("§9~~~ §bPotion Protection Help Menu §9~~~");
				sender.sendMessage("  §3Author: jdoe aka SampleCrafter");
				sender.sendMessage(" ");
				sender.sendMessage("§7Read the following help pages for commands and features!");
				sender.sendMessage(" ");
				sender.sendMessage("§3/pp help use [page] §f- §7Main list of Potion Protection commands");
				sender.sendMessage("§3/pp help admin [page] §f- §7Potion Protection admin commands");
				sender.sendMessage(" ");
			}
		}
	}

/**
 * Matches a whole argument ignoring case, so "-B" counts for "-b". The scan includes args[0] and
 * args[1] as well as the trailing flags.
 */
public boolean argsContain (String[] args, String contains) {
	
	for (String arg : args) {
		if (contains.equalsIgnoreCase(arg))
			return true;
	}
	
	return false;
}

	/*
	 * Teleports player to one of their own regions, using the region's Tele Loc flag if set.
	 */
	 
	 
		public boolean teleportPlayerOwnRegion(Player player, int regionNo, String worldName) {
			
			// The id is rebuilt from the lowercased name, so a player named Steve asking for
			// region 3 gets "steve_3".
			String regionName = player.getName().toLowerCase() + "_" + regionNo;
			World world;
			// Bukkit.getWorld gives null for an unknown name, and the region lookup that follows
			// then fails inside tpRegionCommand's try block.
			if (worldName.length() > 0)
				world = Bukkit.getWorld(worldName);
			else
				world = player.getWorld();
			
			ProtectedRegion region;
			if ((region = plugin.wg.getRegionManager(world).getRegion(regionName)) != null) {
				// player.teleport returns whether the move happened, and the confirmation and
				// success result depend on it.
				if (player.teleport(getTeleportLocation(region, world))) {
					// Confirm to player
					player.sendMessage(ChatColor.GRAY + "Teleported to " + ChatColor.DARK_AQUA + region.getId() +
					" " + ChatColor.GRAY + "in world " + ChatColor.DARK_AQUA + world.getName());
					// The reminder appears only when the region has no stored teleport location
					// and the world's Teleprompt setting is true.
					if (region.getFlag(DefaultFlag.TELE_LOC) == null && plugin.configManager.worldsCONFIG.getBoolean(world.getName() + ".Teleprompt")) {
						player.sendMessage(ChatColor.RED + "No exact teleport location has been set for this region!");
						player.sendMessage(ChatColor.RED + "Stand in your region and type " + ChatColor.DARK_AQUA + "/tpregion set");
					}
					return true;
				}
			} else
				player.sendMessage(ChatColor.RED + "Region " + regionName + " does not exist!");
			
			return false;
		}
		
		
		/*
		 * Gets the region's Tele Loc flag location, or else its maximum X,Z corner at the
		 * highest block. This method also ensures that the chunk is loaded.
		 */
		 
		 
		 public Location getTeleportLocation(ProtectedRegion region, World world) {
			 // Uses the stored teleport location when the region has one. Otherwise it uses the
			 // region's maximum X/Z corner at the highest block there, and either way the chunk is
			 // loaded before returning.
			 Location result;
			 
			 if (region.getFlag(DefaultFlag.TELE_LOC) != null) {
				 // The flag value is a WorldEdit Location holding the stored position, pitch and
				 // yaw; only the coordinates and angles are copied, and the world always comes
				 // from the caller.
				 Double x = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getX();
				 Double y = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getY();
				 Double z = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getZ();
				 result = new Location(world, x, y, z);
				 result.setPitch(region.getFlag(DefaultFlag.TELE_LOC).getPitch());
				 result.setYaw(region.getFlag(DefaultFlag.TELE_LOC).getYaw());
				 // Loads the target chunk before the caller teleports the player there.
				 ensureChunkLoaded(x.intValue(), z.intValue(), world);
			 } else {
				 // Fallback example: a region whose maximum point is (120, 255, -40) gives a
				 // location at X 120, Z -40, with Y set to the highest block at that column.
				 Double x = region.getMaximumPoint().getX();
				 Double z = region.getMaximumPoint().getZ();
				 result = new Location(world, x, getHighestBlockYAt(x.intValue(), z.intValue(), world), z);
				 // Yaw 135 lies between west (90) and north (180), toward lower X and Z. From the
				 // maximum corner, that points the player into the region.
				 result.setYaw(135);
			 }
			 return result;
		 }

		 /*
		  * Returns the highest block at X and Z coords in world
		  */

		 public double getHighestBlockYAt(int x, int z, World world) {
			 // The chunk is loaded first so that the height query reads real terrain.
			 ensureChunkLoaded(x, z, world);
			 return world.getHighestBlockYAt(x, z);
		 }


		 /*
		  * Ensures that a chunk is loaded
		  */

		 public void ensureChunkLoaded(int x, int z, World world) {
			 // The coordinates only choose the chunk, so Y is fixed at 0.
			 Location loc = new Location(world, x, 0, z);
			 // getChunkAt maps block coordinates to chunk coordinates by floor division by 16, so
			 // x = -1 falls in chunk -1 and x = 15 in chunk 0. Only an unloaded chunk triggers a
			 // load.
			 Chunk chunk = world.getChunkAt(loc);
			 if (!world.isChunkLoaded(chunk))
			 world.loadChunk(chunk);
		 }

}
