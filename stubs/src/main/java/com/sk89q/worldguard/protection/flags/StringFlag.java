// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding text, such as a greeting.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class StringFlag extends Flag<String> {
	public StringFlag(String name) {
		super(name);
	}

	public String parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) {
		return input.trim();
	}

	public Object marshal(String value) {
		return value;
	}

	public String unmarshal(Object saved) {
		// Non-strings become text here; WorldGuard gives null.
		return String.valueOf(saved);
	}
}
