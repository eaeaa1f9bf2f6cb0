/*
 * Applies per-world default WorldGuard flag values from the flags configuration to a region, then
 * saves that world's regions. setFlags walks the names from allFlagNames and reads each value at
 * the key "world.FLAG". It fills any placeholders through parseRegionMessage, resolves the Flag
 * constant with getFlag, and parses the text with that flag's parseInput. The parsed value goes
 * into the region's flag map. The plugin reference is a static field set by the constructor, so an
 * instance must be constructed before setFlags is called.
 */
package com.obvovex.PotionProtection;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PPWGFlags {
	/**
	 * Used only to report a failed region save in setFlags.
	 */
	Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Static, so it is shared by every instance and each constructor call replaces it; setFlags
	 * and parseRegionMessage both read it.
	 */
	public static PotionProtection plugin;

	PPWGFlags (PotionProtection instance) {
		plugin = instance;
	}
	
	/**
	 * The player supplies the parse context for parseInput and the name substituted for
	 * {OWNER_NAME}.
	 */
	public void setFlags (ProtectedRegion region, String worldName, Player player) {
		Map<Flag<?>, Object> flags;
		
		// For a world missing from the flags configuration, nothing is changed and no save is
		// attempted.
		if (plugin.isWorldListed(worldName, plugin.configManager.flagsCONFIG)) {
			// Parsed values are put straight into the map returned by getFlags instead of going
			// through a per-flag setter.
			flags = region.getFlags();
			
			for (String flag : allFlagNames()) {
				try {
					// With world "world" and flag "PVP" the key is "world.PVP". An absent key
					// yields null, so the contains call below throws and the catch skips that
					// flag.
					String flagValue = plugin.configManager.flagsCONFIG.getString(worldName + "." + flag);
					
					// Substitution runs only when at least one of the three placeholders is
					// present, so plain values such as "allow" pass through unchanged.
					if(flagValue.contains("{OWNER_NAME}") || flagValue.contains("{REGION_NAME}") || flagValue.contains("{REGION_SIZE}")) {
						flagValue = parseRegionMessage(player.getName(), flagValue, region);
					}
					
					// A raw Flag lets parseInput's result be stored under the wildcard-typed key
					// without a generic mismatch.
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Flag thisFlag = getFlag(flag);
					
					// Both getFlag calls return the same constant. Input the flag cannot parse
					// throws here, and the flag is left as it was.
					flags.put(getFlag(flag), thisFlag.parseInput(plugin.wg, player, flagValue));
				} catch (Exception err) {
					// Skip flags that are unset or fail to parse.
				}
				
			}
			
		// Runs once, after every flag has been tried, even when all of them were skipped.
		try {
			plugin.saveRegions(Bukkit.getWorld(worldName));
		} catch (Exception e) {
				log.info("[PotionProtection] Exception trying to save WorldGuard regions to database!");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Matching ignores case, so "pvp" and "PVP" both return DefaultFlag.PVP.
	 */
	public Flag<?> getFlag(String input) {
		if (input.equalsIgnoreCase("ALLOWED_CMDS")) {
			return DefaultFlag.ALLOWED_CMDS; }
		
		if (input.equalsIgnoreCase("BLOCKED_CMDS")) {
			return DefaultFlag.BLOCKED_CMDS; }
		
		if (input.equalsIgnoreCase("BUILD")) {
			return DefaultFlag.BUILD; }
		
		if (input.equalsIgnoreCase("BUYABLE")) {
			return DefaultFlag.BUYABLE; }
		if (input.equalsIgnoreCase("CHEST_ACCESS")) {
			return DefaultFlag.CHEST_ACCESS; }
		if (input.equalsIgnoreCase("CONSTRUCT")) {
			return DefaultFlag.CONSTRUCT; }
		if (input.equalsIgnoreCase("CREEPER_EXPLOSION")) {
			return DefaultFlag.CREEPER_EXPLOSION; }
		if (input.equalsIgnoreCase("DENY_SPAWN")) {
			return DefaultFlag.DENY_SPAWN; }
		if (input.equalsIgnoreCase("DESTROY_VEHICLE")) {
			return DefaultFlag.DESTROY_VEHICLE; }
		if (input.equalsIgnoreCase("ENDER_BUILD")) {
			return DefaultFlag.ENDER_BUILD; }
		if (input.equalsIgnoreCase("ENDERDRAGON_BLOCK_DAMAGE")) {
			return DefaultFlag.ENDERDRAGON_BLOCK_DAMAGE; }
		if (input.equalsIgnoreCase("ENTITY_ITEM_FRAME_DESTROY")) {
			return DefaultFlag.ENTITY_ITEM_FRAME_DESTROY; }
		if (input.equalsIgnoreCase("ENTITY_PAINTING_DESTROY")) {
			return DefaultFlag.ENTITY_PAINTING_DESTROY; }
		if (input.equalsIgnoreCase("ENTRY")) {
			return DefaultFlag.ENTRY; }
		if (input.equalsIgnoreCase("EXIT")) {
			return DefaultFlag.EXIT; }
		if (input.equalsIgnoreCase("EXP_DROPS")) {
			return DefaultFlag.EXP_DROPS; }
		if (input.equalsIgnoreCase("FAREWELL_MESSAGE")) {
			return DefaultFlag.FAREWELL_MESSAGE; }
		if (input.equalsIgnoreCase("FEED_AMOUNT")) {
			return DefaultFlag.FEED_AMOUNT; }
		if (input.equalsIgnoreCase("FEED_DELAY")) {
			return DefaultFlag.FEED_DELAY; }
		if (input.equalsIgnoreCase("FIRE_SPREAD")) {
			return DefaultFlag.FIRE_SPREAD; }
		if (input.equalsIgnoreCase("GAME_MODE")) {
			return DefaultFlag.GAME_MODE; }
		if (input.equalsIgnoreCase("GHAST_FIREBALL")) {
			return DefaultFlag.GHAST_FIREBALL; }
		if (input.equalsIgnoreCase("GRASS_SPREAD")) {
			return DefaultFlag.GRASS_SPREAD; }
		if (input.equalsIgnoreCase("GREET_MESSAGE")) {
			return DefaultFlag.GREET_MESSAGE; }
		if (input.equalsIgnoreCase("HEAL_AMOUNT")) {
			return DefaultFlag.HEAL_AMOUNT; }
		if (input.equalsIgnoreCase("HEAL_DELAY")) {
			return DefaultFlag.HEAL_DELAY; }
		if (input.equalsIgnoreCase("ICE_FORM")) {
			return DefaultFlag.ICE_FORM; }
		if (input.equalsIgnoreCase("ICE_MELT")) {
			return DefaultFlag.ICE_MELT; }
		if (input.equalsIgnoreCase("INVINCIBILITY")) {
			return DefaultFlag.INVINCIBILITY; }
		if (input.equalsIgnoreCase("ITEM_DROP")) {
			return DefaultFlag.ITEM_DROP; }
		if (input.equalsIgnoreCase("LAVA_FIRE")) {
			return DefaultFlag.LAVA_FIRE; }
		if (input.equalsIgnoreCase("LAVA_FLOW")) {
			return DefaultFlag.LAVA_FLOW; }
		if (input.equalsIgnoreCase("LEAF_DECAY")) {
			return DefaultFlag.LEAF_DECAY; }
		if (input.equalsIgnoreCase("LIGHTER")) {
			return DefaultFlag.LIGHTER; }
		if (input.equalsIgnoreCase("LIGHTNING")) {
			return DefaultFlag.LIGHTNING; }
		if (input.equalsIgnoreCase("MAX_FOOD")) {
			return DefaultFlag.MAX_FOOD; }
		if (input.equalsIgnoreCase("MAX_HEAL")) {
			return DefaultFlag.MAX_HEAL; }
		if (input.equalsIgnoreCase("MIN_FOOD")) {
			return DefaultFlag.MIN_FOOD; }
		if (input.equalsIgnoreCase("MIN_HEAL")) {
			return DefaultFlag.MIN_HEAL; }
		if (input.equalsIgnoreCase("MOB_DAMAGE")) {
			return DefaultFlag.MOB_DAMAGE; }
		if (input.equalsIgnoreCase("MOB_SPAWNING")) {
			return DefaultFlag.MOB_SPAWNING; }
		if (input.equalsIgnoreCase("MUSHROOMS")) {
			return DefaultFlag.MUSHROOMS; }
		if (input.equalsIgnoreCase("MYCELIUM_SPREAD")) {
			return DefaultFlag.MYCELIUM_SPREAD; }
		if (input.equalsIgnoreCase("NOTIFY_ENTER")) {
			return DefaultFlag.NOTIFY_ENTER; }
		if (input.equalsIgnoreCase("NOTIFY_LEAVE")) {
			return DefaultFlag.NOTIFY_LEAVE; }
		if (input.equalsIgnoreCase("PASSTHROUGH")) {
			return DefaultFlag.PASSTHROUGH; }
		if (input.equalsIgnoreCase("PISTONS")) {
			return DefaultFlag.PISTONS; }
		if (input.equalsIgnoreCase("PLACE_VEHICLE")) {
			return DefaultFlag.PLACE_VEHICLE; }
		if (input.equalsIgnoreCase("POTION_SPLASH")) {
			return DefaultFlag.POTION_SPLASH; }
		if (input.equalsIgnoreCase("PRICE")) {
			return DefaultFlag.PRICE; }
		if (input.equalsIgnoreCase("PVP")) {
			return DefaultFlag.PVP; }
		if (input.equalsIgnoreCase("RECEIVE_CHAT")) {
			return DefaultFlag.RECEIVE_CHAT; }
		if (input.equalsIgnoreCase("SEND_CHAT")) {
			return DefaultFlag.SEND_CHAT; }
		if (input.equalsIgnoreCase("SLEEP")) {
			return DefaultFlag.SLEEP; }
		if (input.equalsIgnoreCase("SNOW_FALL")) {
			return DefaultFlag.SNOW_FALL; }
		if (input.equalsIgnoreCase("SNOW_MELT")) {
			return DefaultFlag.SNOW_MELT; }
		if (input.equalsIgnoreCase("SPAWN_LOC")) {
			return DefaultFlag.SPAWN_LOC; }
		if (input.equalsIgnoreCase("TELE_LOC")) {
			return DefaultFlag.TELE_LOC; }
		if (input.equalsIgnoreCase("TNT")) {
			return DefaultFlag.TNT; }
		if (input.equalsIgnoreCase("USE")) {
			return DefaultFlag.USE; }
		if (input.equalsIgnoreCase("WATER_FLOW")) {
			return DefaultFlag.WATER_FLOW; }
		
		// Unknown names give null, which makes the parseInput call in setFlags throw; that flag is
		// then skipped by its catch.
		return null;
	}
	
	/**
	 * Builds a new list on each call. Its order is the order in which setFlags applies flags, and
	 * a name added here takes effect only if getFlag also matches it.
	 */
	private List<String> allFlagNames () {
		// Add a flag by simply adding this .add("FLAG HERE");
		
		List<String> result = new ArrayList<String>();
			result.add("BUYABLE");
			result.add("NOTIFY_ENTER");
			result.add("NOTIFY_LEAVE");
			result.add("PRICE");
			result.add("GAME_MODE");
			result.add("FEED_AMOUNT");
			result.add("FEED_DELAY");
			result.add("HEAL_AMOUNT");
			result.add("HEAL_DELAY");
			result.add("MAX_FOOD");
			result.add("MAX_HEAL");
			result.add("MIN_FOOD");
			result.add("MIN_HEAL");
			result.add("SPAWN_LOC");
			result.add("TELE_LOC");
			result.add("CONSTRUCT");
			result.add("DENY_SPAWN");
			result.add("ALLOWED_CMDS");
			result.add("BLOCKED_CMDS");
			result.add("BUILD");
			result.add("CHEST_ACCESS");
			result.add("CREEPER_EXPLOSION");
			result.add("DESTROY_VEHICLE");
			result.add("ENDER_BUILD");
			result.add("ENDERDRAGON_BLOCK_DAMAGE");
			result.add("ENTITY_ITEM_FRAME_DESTROY");
			result.add("ENTITY_PAINTING_DESTROY");
			result.add("ENTRY");
			result.add("EXIT");
			result.add("EXP_DROPS");
			result.add("FIRE_SPREAD");
			result.add("GHAST_FIREBALL");
			result.add("GRASS_SPREAD");
			result.add("ICE_FORM");
			result.add("ICE_MELT");
			result.add("INVINCIBILITY");
			result.add("ITEM_DROP");
			result.add("LAVA_FIRE");
			result.add("LAVA_FLOW");
			result.add("LEAF_DECAY");
			result.add("LIGHTER");
			result.add("LIGHTNING");
			result.add("MOB_DAMAGE");
			result.add("MOB_SPAWNING");
			result.add("MUSHROOMS");
			result.add("MYCELIUM_SPREAD");
			result.add("PASSTHROUGH");
			result.add("PISTONS");
			result.add("PLACE_VEHICLE");
			result.add("POTION_SPLASH");
			result.add("PVP");
			result.add("RECEIVE_CHAT");
			result.add("SEND_CHAT");
			result.add("SLEEP");
			result.add("SNOW_FALL");
			result.add("SNOW_MELT");
			result.add("TNT");
			result.add("USE");
			result.add("WATER_FLOW");
			result.add("FAREWELL_MESSAGE");
			result.add("GREET_MESSAGE");

		return result;
	}
	
	/**
	 * The player argument is the name passed in by setFlags, not a value read from the region.
	 */
	private String parseRegionMessage (String player, String input, ProtectedRegion region) {
		/*
		 *  {OWNER_NAME}	- Replaces the text with the player who created the region.
		 *  {REGION_NAME}	- Replaces the text with the name of the region.
		 *  {REGION_SIZE}	- Replaces the text with the size of the region.
		 */
		
		String newMsg = input;
		// The braces are escaped because replaceAll treats the pattern as a regular expression;
		// every occurrence is replaced, not only the first.
		newMsg = newMsg.replaceAll("\\{OWNER_NAME\\}", player);
		// For a region with id "spawn", "Welcome to {REGION_NAME}" becomes "Welcome to spawn".
		newMsg = newMsg.replaceAll("\\{REGION_NAME\\}", region.getId());
		// Concatenating with an empty string turns the size returned by the plugin into text
		// before it is substituted.
		newMsg = newMsg.replaceAll("\\{REGION_SIZE\\}", "" + plugin.sizeOf(region));
		
		return newMsg;
	}
}
