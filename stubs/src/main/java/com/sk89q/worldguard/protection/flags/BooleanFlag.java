// Stand-in for WorldGuard (plug-in named WorldGuard): a flag that is true or false.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class BooleanFlag extends Flag<Boolean> {
	public BooleanFlag(String name) {
		super(name);
	}

	public Boolean parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		input = input.trim();
		if (input.matches("(?i)true|yes|on|allow"))
			return true;
		if (input.matches("(?i)false|no|off|deny"))
			return false;
		throw new InvalidFlagFormat("Not a yes/no value: " + input);
	}

	public Object marshal(Boolean value) {
		return value;
	}

	/**
	 * A saved value that is not a boolean gives false in this stub, while WorldGuard gives null
	 * for it.
	 */
	public Boolean unmarshal(Object saved) {
		return Boolean.TRUE.equals(saved);
	}
}
