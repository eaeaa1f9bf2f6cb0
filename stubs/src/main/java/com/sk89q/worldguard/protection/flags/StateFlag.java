// Stand-in for WorldGuard (plug-in named WorldGuard): a flag that allows or denies.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.command.CommandSender;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class StateFlag extends Flag<StateFlag.State> {
	public enum State {
		ALLOW, DENY
	}

	public StateFlag(String name) {
		super(name);
	}

	public State parseInput(WorldGuardPlugin plugin, CommandSender sender, String input) throws InvalidFlagFormat {
		input = input.trim();
		if (input.equalsIgnoreCase("allow"))
			return State.ALLOW;
		if (input.equalsIgnoreCase("deny"))
			return State.DENY;
		// The input none is rejected in this stub, while WorldGuard accepts it and returns null,
		// which clears the flag.
		throw new InvalidFlagFormat("Expected none/allow/deny but got '" + input + "'");
	}

	public Object marshal(State value) {
		return value.name().toLowerCase();
	}

	public State unmarshal(Object saved) {
		return State.valueOf(String.valueOf(saved).toUpperCase());
	}
}
