// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding one of an enum's names, such as a game mode.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class EnumFlag<T extends Enum<T>> extends Flag<T> {
	private final Class<T> type;

	public EnumFlag(String name, Class<T> type) {
		super(name);
		this.type = type;
	}

	public T parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		try {
			return Enum.valueOf(type, input.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new InvalidFlagFormat("Unknown value: " + input);
		}
	}

	public Object marshal(T value) {
		return value.name();
	}

	public T unmarshal(Object saved) {
		// Unknown names throw here; WorldGuard gives null.
		return Enum.valueOf(type, String.valueOf(saved));
	}
}
