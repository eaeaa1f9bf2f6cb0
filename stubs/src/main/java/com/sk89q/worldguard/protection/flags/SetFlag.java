// Stand-in for WorldGuard (plug-in named WorldGuard): a flag holding a set of values, typed separated by commas.
package com.sk89q.worldguard.protection.flags;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class SetFlag<T> extends Flag<Set<T>> {
	private final Flag<T> subFlag;

	public SetFlag(String name, Flag<T> subFlag) {
		super(name);
		this.subFlag = subFlag;
	}

	public Set<T> parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		Set<T> items = new LinkedHashSet<T>();
		for (String item : input.split(","))
			items.add(subFlag.parseInput(plugin, sender, item));
		return items;
	}

	public Object marshal(Set<T> value) {
		List<Object> list = new ArrayList<Object>();
		for (T item : value)
			list.add(subFlag.marshal(item));
		return list;
	}

	public Set<T> unmarshal(Object saved) {
		Set<T> items = new LinkedHashSet<T>();
		for (Object item : (List<?>) saved)
			items.add(subFlag.unmarshal(item));
		return items;
	}
}
