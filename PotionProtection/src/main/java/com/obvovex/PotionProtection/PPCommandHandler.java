/*
 * Turns the plugin's chat commands into actions on WorldGuard regions. runPluginCommand routes /pp
 * subcommands, runRegionCommand routes the standalone region commands, adminCommand handles /pp
 * admin, and tpRegionCommand handles teleports. Permission checks happen in these dispatchers
 * before any helper runs. Most helpers then only change regions whose id begins with the sender's
 * lower-case name plus an underscore, such as steve_1, and usually also require ownership. Region
 * lookups, saving, regeneration, potions and borders are delegated to the shared plugin instance,
 * whose wg, perms, fenceBorder and configManager fields are read on every call. Player commands
 * act on the regions at the player's current position, while admin commands look up regions by a
 * built id in a named world.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.InvalidFlagFormat;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PPCommandHandler {
	/**
	 * Shared server logger, written to only by the two deletion helpers when a border replacement
	 * or a deletion throws.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Owning plugin instance. Every region, permission, config, potion and border operation goes
	 * through its fields and methods, so it must be fully set up before any command is routed
	 * here.
	 */
	public PotionProtection plugin;

	PPCommandHandler(PotionProtection plugin) {
		this.plugin = plugin;
	}

	/**
	 * Routes a /pp subcommand by args[0], compared case-insensitively, so at least one argument
	 * must be supplied. Completed reload, pot, help and count branches return true. The info
	 * branch still falls through to the final false after printing, as do permission failures and
	 * wrong sender types.
	 */
	public boolean runPluginCommand(CommandSender commandSender, Command command, String[] args) {
    	if (args[0].equalsIgnoreCase("admin")) {
    		if (args.length > 1) {
    			// The permission node is built from the lower-cased admin subcommand, so /pp admin
    			// DelRegion checks potionprotection.admin.delregion.
    			if (plugin.perms.has(commandSender, "potionprotection.admin." + args[1].toLowerCase())) {
    				if (adminCommand(commandSender, command, args))
    					return true;
				} else
					commandSender.sendMessage("§cYou do not have permission to use this command!");
    		} else {
    			commandSender.sendMessage("§cUse: /pp admin <delregion|regenregion|replaceregion>"); return false;
    		}
    		
    	} else if (args[0].equalsIgnoreCase("reload")) {
    		// Reload needs its own node rather than one under the admin prefix.
    		if (plugin.perms.has(commandSender, "potionprotection.reload")) {
    			cmdReload(commandSender); return true;
    		} else
    			commandSender.sendMessage("§cYou do not have permission to use this command.");
    	
		} else if (args[0].equalsIgnoreCase("pot") || args[0].equalsIgnoreCase("pots")) { 	try {
		    		// The optional amount defaults to 1 when only the potion argument is given.
		    		String id = ""; int amount = 1;
		    		// A non-numeric amount throws NumberFormatException, which the catch below
		    		// turns into the usage line.
		    		if (args.length > 2) {amount = Integer.parseInt(args[2]);}
					// The assignment inside the test sets id to args[1] first, so a non-numeric
					// value such as all stays as typed in the permission node. A numeric size is
					// replaced by whatever plugin.getPotID returns for it.
					if (plugin.fenceBorder.isNumeric(id = args[1]))
						id = plugin.getPotID(Integer.parseInt(args[1])) + "";
	    			if (plugin.perms.has(commandSender, "potionprotection.admin.spawnpotion." + id)) {
							// givePot receives the raw argument, not the id used for the
							// permission check. The cast fails for a console sender, and that
							// exception is also reported as the usage line.
							plugin.givePot(args[1], ((Player)commandSender), amount);
							return true;
	    			} else {
	        			commandSender.sendMessage("§cYou do not have permission to use this command.");
	        			return false;
	    			}
	    		} catch (Exception e) {commandSender.sendMessage("§cError! Usage: /pp pot <size|all> [amount]"); return false;}
		    	
		} else if (args[0].equalsIgnoreCase("help")) {
    		// The full args array is passed on, so args[1] and args[2] choose the help section and
    		// page.
    		if (plugin.perms.has(commandSender, "potionprotection.use.help")) { 
    			cmdHelp(commandSender, args); return true;
    		} else
    			commandSender.sendMessage("§cYou do not have permission to use this command.");

    	} else if (args[0].equalsIgnoreCase("count") || args[0].equalsIgnoreCase("max")) {
    		// count and max are aliases that share one permission node.
    		if (plugin.perms.has(commandSender, "potionprotection.use.count")) {
            	if (commandSender instanceof Player) {
            		Player p = ((Player)commandSender);
            		// Produces a line such as You have 2/5 potion regions in world world_nether.
            		// The first number is how many regions the plugin lists for this name in the
            		// current world, and the second is the per-world maximum the plugin computes
            		// for this player.
            		p.sendMessage("§7You have §3" + plugin.allPotionRegionsFromPlayer(p.getName(), p.getWorld().getName()).size() + "§7/§3" +
            			plugin.countPlayerMaxRegionsInWorld(p.getWorld().getName(), p.getName()) + " §7potion regions in world §3" + p.getWorld().getName());
            		return true;
            	} else {
            		commandSender.sendMessage("§cOnly a player may issue this command!");
            	}
    		} else
    			commandSender.sendMessage("§cYou do not have permission to use this command.");
    		
    	}else if (args[0].equalsIgnoreCase("info")) {
    		if (plugin.perms.has(commandSender, "potionprotection.use.info")) {
    			if (commandSender instanceof Player)
    				regionInfo((Player)commandSender);
    			else 
    				commandSender.sendMessage("§cThis command can only be issued by a player!");
    		} else
    			commandSender.sendMessage("§cYou do not have permission to use this command!");
    				
    	} else {
    		// Any unrecognised subcommand gets the plugin's help page after the error line.
    		commandSender.sendMessage("§cCommand invalid or not found!");
    		plugin.printHelpPage(commandSender);
    		return false;
    	}
    	return false;
	}
	
	/**
	 * Potion Protection region commands(/delmember /addmember /addowner /delowner /greeting /farewell /delregion /fence)
	 */
	public boolean runRegionCommand(CommandSender commandSender, Command command, String[] args) {
    	// These commands read the sender's world and location, so the sender is cast to Player up
    	// front.
    	Player player = ((Player)commandSender);
    	RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
    	// Collects every region covering the player's current position. The modify and delete
    	// helpers then filter this set by name prefix and ownership, so standing only in someone
    	// else's region changes nothing.
    	ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
    	if (currentRegions.size() > 0) {
    		if (command.getName().equalsIgnoreCase("addmember")) {
        		if (plugin.perms.has(player, "potionprotection.use.addmember")) {
                	try {
                		// args[0] is the target player name. With no argument the array access
                		// throws, and the catch prints the usage line. The same pattern repeats
                		// for the other three member and owner commands.
                		modifyRegionPlayers(command.getName(), args[0], player, currentRegions); return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /addmember <player>");return false;}	
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}
        	
    		} else if (command.getName().equalsIgnoreCase("delmember")) {
        		if (plugin.perms.has(player, "potionprotection.use.delmember")) {
                	try {
                		modifyRegionPlayers(command.getName(), args[0], player, currentRegions); return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /delmember <player>");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}
        	
    		} else if (command.getName().equalsIgnoreCase("addowner")) {
        		if (plugin.perms.has(player, "potionprotection.use.addowner")) {
                	try {
                		modifyRegionPlayers(command.getName(), args[0], player, currentRegions); return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /addowner <player>");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}
        	
    		} else if (command.getName().equalsIgnoreCase("delowner")) {
        		if (plugin.perms.has(player, "potionprotection.use.delowner")) {
                	try {
                		modifyRegionPlayers(command.getName(), args[0], player, currentRegions); return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /delowner <player>");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}
        	
    		} else if (command.getName().equalsIgnoreCase("delregion")) {
        		if (plugin.perms.has(player, "potionprotection.use.delregion")) {
                	try {
                		// Player deletion always passes false for both border replacement and
                		// regeneration; only the admin path can turn them on.
                		deleteRegions(currentRegions, player, false, false); return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /delregion");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}

    		} else if (command.getName().equalsIgnoreCase("greeting")) {
        		if (plugin.perms.has(player, "potionprotection.use.greeting")) {
                	try {
                		if (args.length > 0) {
    						// All arguments from index 0 are joined by plugin.concactArgs into one
    						// message. With no arguments, null is passed, which clears the
    						// greeting.
    						String message = plugin.concactArgs(args, 0);
    						modifyRegionGreeting(message, player, currentRegions);
                		} else {
    						modifyRegionGreeting(null, player, currentRegions);
    					}
                		return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /greeting <message|none>");return false;}	
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}

    		} else if (command.getName().equalsIgnoreCase("farewell")) {
        		if (plugin.perms.has(player, "potionprotection.use.farewell")) {
                	try {
                		if (args.length > 0) {
    						// Same handling as greeting: joined text sets the farewell, and no
    						// arguments clear it.
    						String message = plugin.concactArgs(args, 0);
    						modifyRegionFarewell(message, player, currentRegions);
                		} else {
    						modifyRegionFarewell(null, player, currentRegions);
    					}
                		return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /farewell <message|none>");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}

    		} else if (command.getName().equalsIgnoreCase("fence")) {
        		if (plugin.perms.has(player, "potionprotection.use.fence")) {
                	try {
    					// Fences are only allowed in worlds listed in the fence configuration, and
    					// this is checked before any region is touched.
    					if (!plugin.isWorldListed(player.getWorld().getName(), plugin.configManager.fenceCONFIG))
    					{player.sendMessage("§cFence/Borders not enabled in this world!"); return false;}
    					addFence(player, currentRegions);
                		return true;
    	        	} catch (Exception e) {player.sendMessage("§cFailed! Usage /fence");return false;}
        		} else {
                    player.sendMessage("§cYou do not have permission to use this command.");
        		}

    		}   		
    	} else {
    		// Reached whenever no region covers the player's position, whichever command was
    		// typed.
    		player.sendMessage("§cCommand failed! You are not standing in any region(s).");
    	}
    	return false;
	}
	
	/**
	 * Potion Protection admin commands(/delregion  /regenregion  /replaceregion)
	 */
	public boolean adminCommand(CommandSender commandSender, Command command, String[] args) {
    	// Expects args as admin, sub, all-or-number, player, world, then optional flags, in
    	// args[0] to args[5] and beyond. Each subcommand either loops over all of that player's
    	// regions in the world or builds one id as player_number. A missing argument, or an
    	// unknown world for which Bukkit.getWorld returns null, makes a later call throw inside
    	// the try, and the sender sees the matching usage line.
    	if (args[1].equalsIgnoreCase("replaceregion") || args[1].equalsIgnoreCase("replaceregions") 
    		  || args[1].equalsIgnoreCase("delborder") || args[1].equalsIgnoreCase("remborder")) {
    		try {
    			String playerName = args[3]; World world = Bukkit.getWorld(args[4]);
    			// With all, every region the plugin lists for args[3] in world args[4] gets its
    			// border replaced at the height getFenceHeight reports. One message is sent per
    			// region.
    			if (args[2].equalsIgnoreCase("all")) {  // Change BORDERS to ReplaceBlock
    				for (ProtectedRegion r : plugin.allPotionRegionsFromPlayer(args[3], args[4])) {
						plugin.fenceBorder.replaceBorder(r, world, plugin.fenceBorder.getFenceHeight(r, world.getName()));
						commandSender.sendMessage("§7Removed border of region §3" + r.getId() + "§7!");
					}
    				return false;
    			}
				// change Borders to ReplaceBlock
    			RegionManager rm = plugin.wg.getRegionManager(world);
				// The id joins the name as typed, without lower-casing, to the region number, so
				// steve and 3 look up steve_3.
				ProtectedRegion region = rm.getRegion(playerName + "_" + args[2]);
				plugin.fenceBorder.replaceBorder(region, world, plugin.fenceBorder.getFenceHeight(region, world.getName()));
				commandSender.sendMessage("§7Removed border of region §3" + region.getId() + "§7!");
				return false;
			} catch (Exception e) {commandSender.sendMessage("§cUse: /pp admin replaceregion <all|number> <player> <world>"); return false;}
    	
    	} else if (args[1].equalsIgnoreCase("regenregion") || args[1].equalsIgnoreCase("regenregions")) {
    		try {
    			String playerName = args[3]; World world = Bukkit.getWorld(args[4]); 
    			if (args[2].equalsIgnoreCase("all")) {
    				for (ProtectedRegion r : plugin.allPotionRegionsFromPlayer(args[3], args[4])) {
						// plugin.regen returns whether regeneration happened, and only then is the
						// region reported to the sender.
						if (plugin.regen(r, world.getName())) {
							commandSender.sendMessage("§7Regenerated region §3"+ r.getId() +" §7from seed!");
						}
					}
    				return false;
    			}
    			RegionManager rm = plugin.wg.getRegionManager(world);
				ProtectedRegion region = rm.getRegion(playerName + "_" + args[2]);
				if (plugin.regen(region, world.getName())) {
					commandSender.sendMessage("§7Regenerated region §3"+ region.getId() +" §7from seed!");
				}							
			} catch (Exception e) {commandSender.sendMessage("§cUse: /pp admin regenregion <all|number> <player> <world>");}
    	
    	} else if (args[1].equalsIgnoreCase("delregion") || args[1].equalsIgnoreCase("delregions")) {
    		// pp admin delregion <all|number> <player> <world> [-b] [-r]
    		try {
    			String playerName = args[3]; World world = Bukkit.getWorld(args[4]); 
    			if (args[2].equalsIgnoreCase("all")) {
    				boolean border = false;
    				// Flags are searched for across all of args, case-insensitively, so -B and -b
    				// both enable border replacement.
    				if (argsContain(args, "-b")) 
    					border = true;
    				boolean regen = false;
    				if (argsContain(args, "-r")) 
    					regen = true;
					for (ProtectedRegion region : plugin.allPotionRegionsFromPlayer(playerName, world.getName())) {
						// deleteRegion repeats the name prefix and ownership test against
						// playerName. Regions it refuses produce no message.
						if (deleteRegion(region, playerName, border, regen, world.getName()))
	    					commandSender.sendMessage("§7Successfully deleted region §3"+ region.getId() +"§7!");
					}
					return false;
    			}
    			
    			// Normal delregion command
    			RegionManager rm = plugin.wg.getRegionManager(world);
				// For example, /pp admin delregion 3 steve world -b -r gives args [admin,
				// delregion, 3, steve, world, -b, -r]. That targets steve_3 and sets both border
				// and regen.
				ProtectedRegion region = rm.getRegion(playerName + "_" + args[2]);
				boolean border = false;
				if (argsContain(args, "-b")) 
					border = true;
				boolean regen = false;
				if (argsContain(args, "-r")) 
					regen = true;
				if (deleteRegion(region, playerName, border, regen, world.getName()))
					commandSender.sendMessage("§7Successfully deleted region §3"+ region.getId() +"§7!");
    		} catch (Exception e) {commandSender.sendMessage("§cUse: /pp admin delregion <all|number> <player> <world> [-b] [-r]"); return false;}
    	
    	}
		return false;
	}
	
    /**
	 * Teleport to your potion protection region
	 * @param args region number or 'set' = teleport location
	 */
	public boolean tpRegionCommand(CommandSender commandSender, String[] args) {
    	// The teleport commands read the player's location and name, so the sender is cast to
    	// Player before the permission check.
    	Player player = ((Player)commandSender);
		if (plugin.perms.has(player, "potionprotection.use.tpregion")) {
			// Exactly one argument of set or here records a teleport spot. Anything else is read
			// as a region number plus an optional world.
			if (args.length == 1 && (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("here"))) {
	        	try {
	        		// setTeleportSpot returns how many regions it updated, so when no region
	        		// matches, the command reports failure.
	        		if (setTeleportSpot(player, commandSender) <=0)
	        			return false;
					else
						return true;
	        	} catch (Exception e) {commandSender.sendMessage("§cError! Teleport location was not set! Read §8/pp help use");}
			} else {
				// An empty world name tells teleportPlayerOwnRegion to use the player's current
				// world.
				String world = "";
				if (args.length > 1)
					world = args[1];
				try {
					// A non-numeric region number, or no arguments at all, throws here and shows
					// the teleport usage line.
					if (!teleportPlayerOwnRegion(player, Integer.parseInt(args[0]), world))
						return false;
					else
						return true;
				} catch (Exception e) {commandSender.sendMessage("§cFailed to teleport to region! /tpregion <regionNumber> [world]");}
			}
			     		
		} else {
            player.sendMessage("§cYou do not have permission to use this command!");
		}
    	return false;
	}
	
    /**
     * Sets the TELE_LOC flag on every region at the player's spot whose id begins with the
     * player's lower-case name and an underscore. Matching uses that id prefix alone. Returns the
     * number of regions changed, which is 0 when none match or the player stands in no region.
     */
    public int setTeleportSpot(Player player, CommandSender commandSender) throws InvalidFlagFormat {
    	int count = 0;
    	RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
    	ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
    	if (currentRegions.size() > 0) {
    		for (ProtectedRegion region : currentRegions) {
    			if (region.getId().startsWith(player.getName().toLowerCase()+"_")) {
    				// The flag parser resolves here against the sender, which stores the spot they
    				// are standing on. getTeleportLocation later reads that position, pitch and
    				// yaw back.
    				region.setFlag(DefaultFlag.TELE_LOC, DefaultFlag.TELE_LOC.parseInput(plugin.wg, commandSender, "here"));
    				// The world's regions are saved after each flag change, so each matching
    				// region triggers its own save.
    				plugin.saveRegions(player.getWorld());
    				commandSender.sendMessage("§7Set the teleport location of region §3" + region.getId());
    				count++;
    			}
    		}  
    	} else
    		player.sendMessage("§cCommand failed! You are not standing in any region(s).");

    	return count;
	}
    
	/**
	 * Prints id, size, world, owners and members for every region covering the player, including
	 * regions the player does not own.
	 */
	public void regionInfo(Player player) {
    	RegionManager rm = plugin.wg.getRegionManager(player.getWorld());
    	ApplicableRegionSet currentRegions = rm.getApplicableRegions(player.getLocation());
    	if (currentRegions.size() > 0) {
    		for (ProtectedRegion region : currentRegions) {
    			int size = plugin.sizeOf(region);
    			player.sendMessage("§9Information on region §b" + region.getId());
    			// The size line assumes a square footprint of plugin.sizeOf blocks per side and
    			// the full 256-block height. For a size of 32 it reads 32 x 32 x 256.
    			player.sendMessage("§7Size: §3" + size + " x " + size + " x 256" + "   §7World: §3" + player.getWorld().getName());
    			player.sendMessage(" ");
    			// The owner and member headings only appear when their list is non-empty. The
    			// blank spacer lines are sent either way.
    			if (region.getOwners().getPlayers().size() > 0) { 
    				player.sendMessage("§7Owners:");
        			for (String own : region.getOwners().getPlayers()) {
        				player.sendMessage(" §7- §3" + own);
        			}	
    			}
    			player.sendMessage(" ");
    			if (region.getMembers().getPlayers().size() > 0) {
    				player.sendMessage("§7Members:");
        			for (String mem : region.getMembers().getPlayers()) {
        				player.sendMessage(" §7- §3" + mem);
        			}	
    			}
    		}   		
    	} else {
    		player.sendMessage("§cCommand failed! You are not standing in any region(s).");
    	}
    	return;
	}
	
	/**
	 * Builds a border from the player's position for each region at that spot that lists the
	 * player's name as an owner. There is no id prefix test here, so regions of other players that
	 * have added this player as owner also qualify.
	 */
	private void addFence(Player player, ApplicableRegionSet currentRegions) {
		for (ProtectedRegion region : currentRegions) {
			if (region.isOwner(player.getName())) {
				plugin.fenceBorder.createBorder(player, region, player.getLocation());
			}
		}
		return;
	}
	
	/**
	 * Deletes one region in the named world rather than the sender's world. The steps run in
	 * order: optional regeneration, optional border replacement, then plugin.deleteRegion. Returns
	 * true only when the owner test passes and plugin.deleteRegion reports success. Any other
	 * exception is logged with its stack trace and yields false.
	 */
	private boolean deleteRegion(ProtectedRegion pr, String player, Boolean border, Boolean regen, String worldName) {
        	// Region ids are lowercase, so the id must start with the typed name in lower case plus
        	// "_". The region must also list that name as an owner, or nothing is deleted and false
        	// is returned.
        	if (pr.getId().startsWith(player.toLowerCase() + "_") && pr.isOwner(player)) {
				try {
					
					// Regen? Method
					if (regen)
						plugin.regen(pr, worldName);
					
					// Replace border?
					if (border) {
						// This inner catch logs any border failure, so deletion still goes ahead
						// when the height lookup or replacement throws.
						try {  // this statement may throw possible null
							int height = 0;
				        	// When the world's Height entry in the fence config is numeric, that
				        	// number goes to getHeight with a probe location at the region's
				        	// maximum X, that Y and its minimum Z; a Height of 64 probes (maxX,
				        	// 64, minZ). Otherwise the height comes from getFenceHeight for the
				        	// region.
				        	if (plugin.fenceBorder.isNumeric(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")))
				        		height = plugin.fenceBorder.getHeight(plugin.configManager.fenceCONFIG.getString(worldName + ".Height"), new Location(Bukkit.getWorld(worldName),pr.getMaximumPoint().getX(),
				        		Integer.parseInt(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")),pr.getMinimumPoint().getZ()));
				        	else
				        		height = plugin.fenceBorder.getFenceHeight(pr, worldName);
				        	plugin.fenceBorder.replaceBorder(pr, Bukkit.getWorld(worldName), height);
						} catch (Exception e) {log.info("[PotionProtection] Exception trying to replace border of region " + pr.getId() + "! " + e);}
					}
					
					// Remove method
					if (!plugin.deleteRegion(pr.getId(), worldName))
						return false;
					
				} catch (Exception e) {log.info("[PotionProtection] Exception trying to delete region!");	e.printStackTrace();	return false;}
        	} else {
        		return false;
        	}
		return true;
	}
	
	/**
	 * Deletes the qualifying regions at the player's spot, in the player's current world. Each
	 * region is handled in its own try, so a failure is reported and logged while the loop moves
	 * on to the rest. Ownership is checked through the WorldGuard-wrapped player rather than the
	 * plain name.
	 */
	private void deleteRegions(ApplicableRegionSet currentRegions, Player player, Boolean border, Boolean regen) {
        if (currentRegions.size() > 0) {
        	for (ProtectedRegion pr : currentRegions) {
            	if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player)) ) {
    				try {
    					String worldName = player.getWorld().getName();
    					
    					// Regen? Method
    					if (regen) {
    						plugin.regen(pr, worldName);
    					}
    					
    					// Replace border?
						if (border) {
							try {  // this statement may throw possible null
								int height = 0;
					        	// Uses the same height rule as deleteRegion: a numeric Height
					        	// entry probes getHeight at maximum X and minimum Z, and anything
					        	// else uses getFenceHeight.
					        	if (plugin.fenceBorder.isNumeric(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")))
					        		height = plugin.fenceBorder.getHeight(plugin.configManager.fenceCONFIG.getString(worldName + ".Height"), new Location(Bukkit.getWorld(worldName),pr.getMaximumPoint().getX(),
					        		Integer.parseInt(plugin.configManager.fenceCONFIG.getString(worldName + ".Height")),pr.getMinimumPoint().getZ()));
					        	else
					        		height = plugin.fenceBorder.getFenceHeight(pr, worldName);
					        	plugin.fenceBorder.replaceBorder(pr, player.getWorld(), height);
							} catch (Exception e) {log.info("[PotionProtection] Exception trying to replace border of region " + pr.getId() + "! " + e);}
						}
    					
    					// Remove method
    					if (plugin.deleteRegion(pr.getId(), player.getWorld().getName())) {
    						// Only sent when plugin.deleteRegion reports success; a false result
    						// gives the player no message.
    						player.sendMessage("§7Successfully deleted region §3"+ pr.getId() +"§7!");							
    					}
    					
    				} catch (Exception e) {player.sendMessage("§cFailed to delete region " + pr.getId() + "!"); log.info("[PotionProtection] Exception trying to delete region!"); e.printStackTrace();}
            	}	
            } 		
    	}
    	return;
	}
	
 	/**
 	 * Sets or clears the greeting on each region at the player's spot that carries the player's
 	 * name prefix and lists the player as owner. null, and the words clear, none, remove and
 	 * delete in any case, clear the flag. Any other text is parsed as the new greeting, so
 	 * /greeting none clears while /greeting Welcome home sets that text. Each changed region is
 	 * saved and reported on its own, and a failure on one does not stop the others.
 	 */
 	private void modifyRegionGreeting(String message, Player player, ApplicableRegionSet currentRegions) {
         if (currentRegions.size() > 0) {
         	for (ProtectedRegion pr : currentRegions) {
             	if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player)) ) {
     				try {
     					if (message == null || message.equalsIgnoreCase("clear") || message.equalsIgnoreCase("none") 
     							|| message.equalsIgnoreCase("remove") || message.equalsIgnoreCase("delete")) 
     					{
    						pr.setFlag(DefaultFlag.GREET_MESSAGE, null);
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Successfully removed greeting for region §3"+ pr.getId() +"§7!");
     					}
     					else {
     						pr.setFlag(DefaultFlag.GREET_MESSAGE, DefaultFlag.GREET_MESSAGE.parseInput(plugin.wg, player, message));
     						plugin.saveRegions(player.getWorld());
     						player.sendMessage("§7Successfully changed greeting for region §3"+ pr.getId() +"§7!");
     					}
     					
     				} catch (Exception e) {player.sendMessage("§cFailed to change greeting for region " + pr.getId() + "!");}
             	}	
             } 		
     	}
     	return;
 	}
 	
 	/**
 	 * Mirrors modifyRegionGreeting for the farewell flag, with the same clearing words and the
 	 * same per-region save and message.
 	 */
 	private void modifyRegionFarewell(String message, Player player, ApplicableRegionSet currentRegions) {
        if (currentRegions.size() > 0) {
        	for (ProtectedRegion pr : currentRegions) {
            	if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player)) ) {
    				try {
    					if (message == null || message.equalsIgnoreCase("clear") || message.equalsIgnoreCase("none") 
    							|| message.equalsIgnoreCase("remove") || message.equalsIgnoreCase("delete")) 
    					{
							pr.setFlag(DefaultFlag.FAREWELL_MESSAGE, null);
							plugin.saveRegions(player.getWorld());
							player.sendMessage("§7Successfully removed farewell for region §3"+ pr.getId() +"§7!");
    					}
    					else {
    						pr.setFlag(DefaultFlag.FAREWELL_MESSAGE, DefaultFlag.FAREWELL_MESSAGE.parseInput(plugin.wg, player, message));
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Successfully changed farewell for region §3"+ pr.getId() +"§7!");
    					}
    				} catch (Exception e) {player.sendMessage("§cFailed to change farewell for region " + pr.getId() + "!");}
            	}	
            } 		
    	}
    	return;
	}
 	
	/**
	 * Sets TELE_LOC to the player's current position on each region at that spot that carries the
	 * player's name prefix and lists the player as owner. Parsing failures are swallowed without
	 * any message.
	 */
	public void modifyRegionTeleLoc(String mode, String input, Player player, ApplicableRegionSet currentRegions) {
        if (currentRegions.size() > 0) {
        	for (ProtectedRegion pr : currentRegions) {
            	if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player)) ) {        	
    				try {
    					pr.setFlag(DefaultFlag.TELE_LOC, DefaultFlag.TELE_LOC.parseInput(plugin.wg, player, "here"));
    				} catch (Exception e) {}
            	}
        	}
        }
	}
	
	/**
	 * Applies addmember, delmember, addowner or delowner, chosen by a case-insensitive match on
	 * mode, to each region at the player's spot that has the player's name prefix and ownership.
	 * The typed name goes through Bukkit.getOfflinePlayer(input).getName() before it is added or
	 * removed. Each domain is fetched, changed, set back and then saved. Any other mode changes
	 * nothing.
	 */
	public void modifyRegionPlayers(String mode, String input, Player player, ApplicableRegionSet currentRegions) {
        if (currentRegions.size() > 0) {
        	for (ProtectedRegion pr : currentRegions) {
            	if (pr.getId().startsWith(player.getName().toLowerCase() + "_") && pr.isOwner(plugin.wg.wrapPlayer(player)) ) {        	
    				try {
    					if (mode.equalsIgnoreCase("addmember")) {
    						DefaultDomain mem = pr.getMembers();
    						mem.addPlayer(Bukkit.getOfflinePlayer(input).getName());
    						pr.setMembers(mem);
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Added member §3"+ Bukkit.getOfflinePlayer(input).getName() +" §7to region §3"+ pr.getId());
    					}
    					else if (mode.equalsIgnoreCase("delmember")) {
    						DefaultDomain mem = pr.getMembers();
    						mem.removePlayer(Bukkit.getOfflinePlayer(input).getName());
    						pr.setMembers(mem);
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Removed member §3"+ Bukkit.getOfflinePlayer(input).getName() +" §7from region §3"+ pr.getId());
    					}	
    					else if (mode.equalsIgnoreCase("addowner")) {
    						DefaultDomain own = pr.getOwners();
    						own.addPlayer(Bukkit.getOfflinePlayer(input).getName());
    						pr.setOwners(own);
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Added owner §3"+ Bukkit.getOfflinePlayer(input).getName() +" §7to region §3"+ pr.getId());
    					}
    					else if (mode.equalsIgnoreCase("delowner")) {
    						// After removing their own name, a player is no longer an owner, so
    						// these helpers stop matching that region for them.
    						DefaultDomain own = pr.getOwners();
    						own.removePlayer(Bukkit.getOfflinePlayer(input).getName());
    						pr.setOwners(own);
    						plugin.saveRegions(player.getWorld());
    						player.sendMessage("§7Removed owner §3"+ Bukkit.getOfflinePlayer(input).getName() +" §7from region §3"+ pr.getId());
    					}
    						
    				} catch (Exception e) {player.sendMessage("§cFailed to apply " + input + " to region, does player exist?");}
            	}
    		}
        }
	}
	
    /**
     * Re-reads the plugin configuration through reloadConfig, then asks configManager to load its
     * settings. A null sender is allowed; the reload then runs without a confirmation message.
     */
    public void cmdReload(CommandSender commandSender) {
    	plugin.reloadConfig();
    	plugin.configManager.loadConfig();
    	if (commandSender != null)
        	commandSender.sendMessage("§3[PotionProtection] §7Reloaded config.");
    	return;
    }
    
    public void cmdHelp(CommandSender commandSender, String[] args) {
		// Pages are chosen by exact, case-sensitive matches. /pp help shows the index, /pp help
		// use or /pp help admin shows page 1 of that section, and a third argument of 2 shows page
		// 2.
		if (args.length <= 1 || (!args[1].equals("2"))) {
			if (args.length > 1 && args[1].equals("use")) {
				if (args.length > 2 && args[2].equals("2")) { 
					commandSender.sendMessage("§9~~~ §bPotion Protection Commands Use 2/2 §9~~~");				
					commandSender.sendMessage(" ");
					commandSender.sendMessage("§8You must be standing in the region when you type a command!");
					commandSender.sendMessage("§3/pp info §f- §cShow information about region(s) you're in");
					commandSender.sendMessage("§3/fence§f- §7Get a fence/border for your region");
					commandSender.sendMessage("§3/addowner <player>§f- §7Add owners to your region");
					commandSender.sendMessage("§3/delowner <player>§f- §cWarning: you will be risking your region!!");
					commandSender.sendMessage(" ");
				} else {
					commandSender.sendMessage("§9~~~ §bPotion Protection Commands Use 1/2 §9~~~");				
					commandSender.sendMessage(" ");
					commandSender.sendMessage("§8You must be standing in the region when you type a command!");
					commandSender.sendMessage("§3/greeting <message|none> §f- §7Change region(s) greeting message");
					commandSender.sendMessage("§3/farewell <message|none> §f- §7Change region(s) farewell message");
					commandSender.sendMessage("§3/addmember <player>§f- §7Allow a friend to access your region(s)");
					commandSender.sendMessage("§3/delmember <player>§f- §7Remove player access to your region(s)");
					commandSender.sendMessage(" ");				
					commandSender.sendMessage("§3/delregion§f- §cDelete region protection!!");
					commandSender.sendMessage("§3/tpregion <set|number> [world] §f- §7Teleport to Region in world");
					commandSender.sendMessage("§3/pp count|max §f- §7Count your potion regions");
					commandSender.sendMessage(" ");
					
				}
			} else if (args.length > 1 && args[1].equals("admin")) {
				if (args.length > 2 && args[2].equals("2")) { 
					commandSender.sendMessage("§9~~~ §bPotion Protection Admin 2/2 §9~~~");				
					commandSender.sendMessage(" ");
					
				} else {
					commandSender.sendMessage("§9~~~ §bPotion Protection Admin 1/2 §9~~~");				
					commandSender.sendMessage(" ");
					commandSender.sendMessage("§7Usage: §3/pp admin <command>");
					commandSender.sendMessage(" ");
					commandSender.sendMessage("§3/delregion <all|number> <name> <world> [-b] [-r]");
					commandSender.sendMessage("  §f- §7Delete the region(s) from Player in world");
					commandSender.sendMessage("  §3-b §7Replace region border with ReplaceBlock in fence.yml");
					commandSender.sendMessage("  §3-r §7//Regen the region (high cpu use!)");
					commandSender.sendMessage("§3/regenregion <all|regionNumber> <player> <world> ");
					commandSender.sendMessage("  §f- §7//Regen region from seed (WARNING)");
					commandSender.sendMessage("§3/replaceregion §f- §7//Replace the region border according to config");
					commandSender.sendMessage(" ");
					commandSender.sendMessage("§3/pp reload §f- §7Reloads plugin settings from config");
					commandSender.sendMessage("§3/pp pot <all|size> [amount] §f- §7Get potion(s) corresponding to size");
				}					
				
			} else {
				commandSender.sendMessage("§9~~~ §bPotion Protection Help Menu §9~~~");
				commandSender.sendMessage("  §3Author: example_dev aka SampleMaker");
				commandSender.sendMessage(" ");
				commandSender.sendMessage("§7Read the following help pages for commands and features!");
				commandSender.sendMessage(" ");
				commandSender.sendMessage("§3/pp help use [page] §f- §7Main list of Potion Protection commands");
				commandSender.sendMessage("§3/pp help admin [page] §f- §7Potion Protection admin commands");
				commandSender.sendMessage(" ");
			}
		}
    	return;
    }
    
    /**
     * Case-insensitive search over every element, including the subcommand and region arguments,
     * so a flag matches wherever it appears. An empty array gives false, and a null element never
     * matches.
     */
    public boolean argsContain(String[] args, String contains) {
		for (String arg : args) {
			if (contains.equalsIgnoreCase(arg))
				return true;
		}
		return false;
	}
	
	/**
	 * Builds the id from the lower-cased player name and the number, so Steve and 2 give steve_2.
	 * It looks the id up in the named world, or in the player's own world when the name is empty.
	 * Returns true only after a successful teleport. An unknown id sends an error, while a refused
	 * teleport returns false without a message.
	 */
	public boolean teleportPlayerOwnRegion(Player player, int regionNo, String worldName) {
		String regionName =  player.getName().toLowerCase() + "_" + regionNo;
		ProtectedRegion region;
		World world;

		if (worldName.length() > 0)
			world = Bukkit.getWorld(worldName);
		else 
			world = player.getWorld();
		
		if ((region = plugin.wg.getRegionManager(world).getRegion(regionName)) != null) {
			if (player.teleport(getTeleportLocation(region, world))) {
				player.sendMessage("§7Teleported to §3"+ region.getId() +" §7in world §3" + world.getName());
				// Does teleport have EXACT location flag set?
				if (region.getFlag(DefaultFlag.TELE_LOC) == null && plugin.configManager.worldsCONFIG.getBoolean(world.getName() + ".Teleprompt")) {
					player.sendMessage("§cNo exact teleport location has been set for this region!");
					player.sendMessage("§cStand in your region and type §3/tpregion set");
				}
				return true;
			}
		} else {
			player.sendMessage("§cRegion " + regionName + " does not exist!");
		}
		return false;
	}

	// Teleport location
	public Location getTeleportLocation(ProtectedRegion region, World world) {
		double x, y, z;
		Location result;
		if (region.getFlag(DefaultFlag.TELE_LOC) != null) {
			x = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getX();
			y = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getY();
			z = region.getFlag(DefaultFlag.TELE_LOC).getPosition().getZ();
			result = new Location(world, x, y, z);
			result.setPitch(region.getFlag(DefaultFlag.TELE_LOC).getPitch());
			result.setYaw(region.getFlag(DefaultFlag.TELE_LOC).getYaw());
			// Loading the chunk has no effect on the returned location; the stored coordinates are
			// used unchanged.
			ensureChunkLoaded((int)x, (int)z, world);
		} else {
			x = region.getMaximumPoint().getX();
			z = region.getMaximumPoint().getZ();
			// The int casts truncate the corner coordinates for the height lookup, while the
			// Location keeps the exact double values.
			result = new Location(world, x, getHighestBlockYAt((int)x, (int)z, world), z);
			result.setYaw(135.0f);
		}
		return result;
	}
	
	/**
	 * Loads the chunk first, so the height comes from loaded terrain.
	 */
	public double getHighestBlockYAt(int x, int z, World world) {
		ensureChunkLoaded(x, z, world);
		return world.getHighestBlockYAt(x, z);
	}
	
	// Chunk hax
	public void ensureChunkLoaded(int x, int z, World world) {
		Location loc = new Location(world, x, 0.0D, z);
		Chunk chunk = world.getChunkAt(loc);
		if (!world.isChunkLoaded(chunk))
			world.loadChunk(chunk);
	}
}
