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
	Logger log = Logger.getLogger("Minecraft");
	
	public static PotionProtection plugin;

	PPWGFlags (PotionProtection instance) {
		plugin = instance;
	}
	
	/**
	 * For every known flag, reads the value under "<world>.<FLAG>" in the flags config. It fills
	 * in the placeholders, parses the value for that flag, and puts it into the region's flag map.
	 * It then saves the regions of that world.
	 */
	public void setFlags (ProtectedRegion region, String worldName, Player player) {
		Map<Flag<?>, Object> flags;
		
		plugin.wg.getRegionManager(Bukkit.getWorld(worldName));
		
		// This repeats the caller's world check, so calls from other places are also limited to
		// listed worlds.
		if (plugin.isWorldListed(worldName, plugin.configManager.flagsCONFIG)) {
			flags = region.getFlags();
			
			for (String flag : allFlagNames()) {
				try {
					// Config paths are case-sensitive, so the keys must use the exact uppercase
					// names from allFlagNames. A missing key returns null, and contains() then
					// throws. That is how unset flags reach the empty catch below.
					String flagValue = plugin.configManager.flagsCONFIG.getString(worldName + "." + flag);
					
					// Substitution only runs when at least one placeholder is present.
					if(flagValue.contains("{OWNER_NAME}") || flagValue.contains("{REGION_NAME}") || flagValue.contains("{REGION_SIZE}")) {
						flagValue = parseRegionMessage(player.getName(), flagValue, region);
					}
					
					// A raw type lets the parsed value go into the map no matter which value type
					// the flag has.
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Flag thisFlag = getFlag(flag);
					
					// getFlag returns null for a name it does not know. The resulting exception is
					// caught, and the flag is skipped without a message.
					flags.put(getFlag(flag), thisFlag.parseInput(plugin.wg, player, flagValue));
				} catch (Exception err) {
					// Skip flags that are unset or fail to parse.
				}
				
			}
			
		try {
			// A failed save is only logged. The flag values already put in stay in the region.
			plugin.saveRegions(Bukkit.getWorld(worldName));
		} catch (Exception e) {
				log.info("[PotionProtection] Exception trying to save WorldGuard regions to database!");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Matching ignores case. Any name not listed here returns null. A name added to allFlagNames
	 * also needs a branch here, or it is silently skipped.
	 */
	public Flag<?> getFlag(String input) {
		if (input.equalsIgnoreCase("ALLOWED_CMDS")) {
			return (Flag<?>) DefaultFlag.ALLOWED_CMDS; }
		
		if (input.equalsIgnoreCase("BLOCKED_CMDS")) {
			return (Flag<?>) DefaultFlag.BLOCKED_CMDS; }
		
		if (input.equalsIgnoreCase("BUILD")) {
			return (Flag<?>) DefaultFlag.BUILD; }
		
		if (input.equalsIgnoreCase("BUYABLE")) {
			return (Flag<?>) DefaultFlag.BUYABLE; }
		if (input.equalsIgnoreCase("CHEST_ACCESS")) {
			return (Flag<?>) DefaultFlag.CHEST_ACCESS; }
		if (input.equalsIgnoreCase("CONSTRUCT")) {
			return (Flag<?>) DefaultFlag.CONSTRUCT; }
		if (input.equalsIgnoreCase("CREEPER_EXPLOSION")) {
			return (Flag<?>) DefaultFlag.CREEPER_EXPLOSION; }
		if (input.equalsIgnoreCase("DENY_SPAWN")) {
			return (Flag<?>) DefaultFlag.DENY_SPAWN; }
		if (input.equalsIgnoreCase("DESTROY_VEHICLE")) {
			return (Flag<?>) DefaultFlag.DESTROY_VEHICLE; }
		if (input.equalsIgnoreCase("ENDER_BUILD")) {
			return (Flag<?>) DefaultFlag.ENDER_BUILD; }
		if (input.equalsIgnoreCase("ENDERDRAGON_BLOCK_DAMAGE")) {
			return (Flag<?>) DefaultFlag.ENDERDRAGON_BLOCK_DAMAGE; }
		if (input.equalsIgnoreCase("ENTITY_ITEM_FRAME_DESTROY")) {
			return (Flag<?>) DefaultFlag.ENTITY_ITEM_FRAME_DESTROY; }
		if (input.equalsIgnoreCase("ENTITY_PAINTING_DESTROY")) {
			return (Flag<?>) DefaultFlag.ENTITY_PAINTING_DESTROY; }
		if (input.equalsIgnoreCase("ENTRY")) {
			return (Flag<?>) DefaultFlag.ENTRY; }
		if (input.equalsIgnoreCase("EXIT")) {
			return (Flag<?>) DefaultFlag.EXIT; }
		if (input.equalsIgnoreCase("EXP_DROPS")) {
			return (Flag<?>) DefaultFlag.EXP_DROPS; }
		if (input.equalsIgnoreCase("FAREWELL_MESSAGE")) {
			return (Flag<?>) DefaultFlag.FAREWELL_MESSAGE; }
		if (input.equalsIgnoreCase("FEED_AMOUNT")) {
			return (Flag<?>) DefaultFlag.FEED_AMOUNT; }
		if (input.equalsIgnoreCase("FEED_DELAY")) {
			return (Flag<?>) DefaultFlag.FEED_DELAY; }
		if (input.equalsIgnoreCase("FIRE_SPREAD")) {
			return (Flag<?>) DefaultFlag.FIRE_SPREAD; }
		if (input.equalsIgnoreCase("GAME_MODE")) {
			return (Flag<?>) DefaultFlag.GAME_MODE; }
		if (input.equalsIgnoreCase("GHAST_FIREBALL")) {
			return (Flag<?>) DefaultFlag.GHAST_FIREBALL; }
		if (input.equalsIgnoreCase("GRASS_SPREAD")) {
			return (Flag<?>) DefaultFlag.GRASS_SPREAD; }
		if (input.equalsIgnoreCase("GREET_MESSAGE")) {
			return (Flag<?>) DefaultFlag.GREET_MESSAGE; }
		if (input.equalsIgnoreCase("HEAL_AMOUNT")) {
			return (Flag<?>) DefaultFlag.HEAL_AMOUNT; }
		if (input.equalsIgnoreCase("HEAL_DELAY")) {
			return (Flag<?>) DefaultFlag.HEAL_DELAY; }
		if (input.equalsIgnoreCase("ICE_FORM")) {
			return (Flag<?>) DefaultFlag.ICE_FORM; }
		if (input.equalsIgnoreCase("ICE_MELT")) {
			return (Flag<?>) DefaultFlag.ICE_MELT; }
		if (input.equalsIgnoreCase("INVINCIBILITY")) {
			return (Flag<?>) DefaultFlag.INVINCIBILITY; }
		if (input.equalsIgnoreCase("ITEM_DROP")) {
			return (Flag<?>) DefaultFlag.ITEM_DROP; }
		if (input.equalsIgnoreCase("LAVA_FIRE")) {
			return (Flag<?>) DefaultFlag.LAVA_FIRE; }
		if (input.equalsIgnoreCase("LAVA_FLOW")) {
			return (Flag<?>) DefaultFlag.LAVA_FLOW; }
		if (input.equalsIgnoreCase("LEAF_DECAY")) {
			return (Flag<?>) DefaultFlag.LEAF_DECAY; }
		if (input.equalsIgnoreCase("LIGHTER")) {
			return (Flag<?>) DefaultFlag.LIGHTER; }
		if (input.equalsIgnoreCase("LIGHTNING")) {
			return (Flag<?>) DefaultFlag.LIGHTNING; }
		if (input.equalsIgnoreCase("MAX_FOOD")) {
			return (Flag<?>) DefaultFlag.MAX_FOOD; }
		if (input.equalsIgnoreCase("MAX_HEAL")) {
			return (Flag<?>) DefaultFlag.MAX_HEAL; }
		if (input.equalsIgnoreCase("MIN_FOOD")) {
			return (Flag<?>) DefaultFlag.MIN_FOOD; }
		if (input.equalsIgnoreCase("MIN_HEAL")) {
			return (Flag<?>) DefaultFlag.MIN_HEAL; }
		if (input.equalsIgnoreCase("MOB_DAMAGE")) {
			return (Flag<?>) DefaultFlag.MOB_DAMAGE; }
		if (input.equalsIgnoreCase("MOB_SPAWNING")) {
			return (Flag<?>) DefaultFlag.MOB_SPAWNING; }
		if (input.equalsIgnoreCase("MUSHROOMS")) {
			return (Flag<?>) DefaultFlag.MUSHROOMS; }
		if (input.equalsIgnoreCase("MYCELIUM_SPREAD")) {
			return (Flag<?>) DefaultFlag.MYCELIUM_SPREAD; }
		if (input.equalsIgnoreCase("NOTIFY_ENTER")) {
			return (Flag<?>) DefaultFlag.NOTIFY_ENTER; }
		if (input.equalsIgnoreCase("NOTIFY_LEAVE")) {
			return (Flag<?>) DefaultFlag.NOTIFY_LEAVE; }
		if (input.equalsIgnoreCase("PASSTHROUGH")) {
			return (Flag<?>) DefaultFlag.PASSTHROUGH; }
		if (input.equalsIgnoreCase("PISTONS")) {
			return (Flag<?>) DefaultFlag.PISTONS; }
		if (input.equalsIgnoreCase("PLACE_VEHICLE")) {
			return (Flag<?>) DefaultFlag.PLACE_VEHICLE; }
		if (input.equalsIgnoreCase("POTION_SPLASH")) {
			return (Flag<?>) DefaultFlag.POTION_SPLASH; }
		if (input.equalsIgnoreCase("PRICE")) {
			return (Flag<?>) DefaultFlag.PRICE; }
		if (input.equalsIgnoreCase("PVP")) {
			return (Flag<?>) DefaultFlag.PVP; }
		if (input.equalsIgnoreCase("RECEIVE_CHAT")) {
			return (Flag<?>) DefaultFlag.RECEIVE_CHAT; }
		if (input.equalsIgnoreCase("SEND_CHAT")) {
			return (Flag<?>) DefaultFlag.SEND_CHAT; }
		if (input.equalsIgnoreCase("SLEEP")) {
			return (Flag<?>) DefaultFlag.SLEEP; }
		if (input.equalsIgnoreCase("SNOW_FALL")) {
			return (Flag<?>) DefaultFlag.SNOW_FALL; }
		if (input.equalsIgnoreCase("SNOW_MELT")) {
			return (Flag<?>) DefaultFlag.SNOW_MELT; }
		if (input.equalsIgnoreCase("SPAWN_LOC")) {
			return (Flag<?>) DefaultFlag.SPAWN_LOC; }
		if (input.equalsIgnoreCase("TELE_LOC")) {
			return (Flag<?>) DefaultFlag.TELE_LOC; }
		if (input.equalsIgnoreCase("TNT")) {
			return (Flag<?>) DefaultFlag.TNT; }
		if (input.equalsIgnoreCase("USE")) {
			return (Flag<?>) DefaultFlag.USE; }
		if (input.equalsIgnoreCase("WATER_FLOW")) {
			return (Flag<?>) DefaultFlag.WATER_FLOW; }
		
		return null;
	}
	
	private List<String> allFlagNames () {
		// Add a flag by simply adding this .add("FLAG HERE");
		
		List<String> result = new ArrayList<String>();
			// The list order is the order in which flags are read and applied. Every entry needs a
			// matching branch in getFlag.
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
	
	private String parseRegionMessage (String player, String input, ProtectedRegion region) {
		/*
		 *  {OWNER_NAME}	- Replaces the text with the player who created the region.
		 *  {REGION_NAME}	- Replaces the text with the name of the region.
		 *  {REGION_SIZE}	- Replaces the text with the size of the region.
		 */
		
		String newMsg = input;
		// replaceAll treats the first argument as a regex, which is why the braces are escaped.
		// For example, "Welcome to {OWNER_NAME}'s land" with owner alex becomes "Welcome to alex's
		// land".
		newMsg = newMsg.replaceAll("\\{OWNER_NAME\\}", player);
		newMsg = newMsg.replaceAll("\\{REGION_NAME\\}", region.getId());
		newMsg = newMsg.replaceAll("\\{REGION_SIZE\\}", "" + plugin.sizeOf(region));
		
		return newMsg;
	}
}
