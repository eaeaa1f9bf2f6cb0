// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding a place in a world: "here" is where the
// player typing it stands, facing as they face; "x,y,z" is that point in the player's world.
package com.sk89q.worldguard.protection.flags;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import com.sk89q.worldedit.Location;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class LocationFlag extends Flag<Location> {
	public LocationFlag(String name) {
		super(name);
	}

	public Location parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		if (!(sender instanceof Player))
			throw new InvalidFlagFormat("Only a player can set a location");
		org.bukkit.Location at = ((Player) sender).getLocation();
		String[] parts = input.trim().split(",");
		if (input.trim().equalsIgnoreCase("here"))
			return new Location(new BukkitWorld(at.getWorld()), new Vector(at.getX(), at.getY(), at.getZ()), at.getYaw(), at.getPitch());
		try {
			if (parts.length == 3)
				return new Location(new BukkitWorld(at.getWorld()), new Vector(Double.parseDouble(parts[0].trim()),
						Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim())), 0, 0);
		} catch (NumberFormatException e) {
		}
		throw new InvalidFlagFormat("Expected 'here' or x,y,z but got '" + input + "'");
	}

	public Object marshal(Location value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("world", value.getWorld().getName());
		map.put("x", value.getPosition().getX());
		map.put("y", value.getPosition().getY());
		map.put("z", value.getPosition().getZ());
		map.put("yaw", (double) value.getYaw());
		map.put("pitch", (double) value.getPitch());
		return map;
	}

	public Location unmarshal(Object saved) {
		Map<?, ?> map = (Map<?, ?>) saved;
		return new Location(new BukkitWorld(Bukkit.getWorld(String.valueOf(map.get("world")))), new Vector(number(map, "x"),
				number(map, "y"), number(map, "z")), (float) number(map, "yaw"), (float) number(map, "pitch"));
	}

	private static double number(Map<?, ?> map, String key) {
		return ((Number) map.get(key)).doubleValue();
	}
}
