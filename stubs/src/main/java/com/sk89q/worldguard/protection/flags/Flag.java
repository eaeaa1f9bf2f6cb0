// Stand-in for WorldGuard (plug-in named WorldGuard): a named setting of a region, parsed from typed input and
// turned to and from what the regions file holds.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public abstract class Flag<T> {
	private final String name;

	public Flag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract T parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat;

	public abstract Object marshal(T value);

	public abstract T unmarshal(Object saved);
}
