// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding a number with a fraction.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class DoubleFlag extends Flag<Double> {
	public DoubleFlag(String name) {
		super(name);
	}

	public Double parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		try {
			return Double.parseDouble(input.trim());
		} catch (NumberFormatException e) {
			throw new InvalidFlagFormat("Not a number: " + input);
		}
	}

	public Object marshal(Double value) {
		return value;
	}

	public Double unmarshal(Object saved) {
		// Non-numbers throw here; WorldGuard gives null.
		return ((Number) saved).doubleValue();
	}
}
