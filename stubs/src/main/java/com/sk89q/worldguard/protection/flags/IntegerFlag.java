// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding a whole number.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class IntegerFlag extends Flag<Integer> {
	public IntegerFlag(String name) {
		super(name);
	}

	public Integer parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		try {
			return Integer.parseInt(input.trim());
		} catch (NumberFormatException e) {
			throw new InvalidFlagFormat("Not a number: " + input);
		}
	}

	public Object marshal(Integer value) {
		return value;
	}

	/**
	 * A saved value that is not a number throws here, while WorldGuard gives null for it.
	 */
	public Integer unmarshal(Object saved) {
		return ((Number) saved).intValue();
	}
}
