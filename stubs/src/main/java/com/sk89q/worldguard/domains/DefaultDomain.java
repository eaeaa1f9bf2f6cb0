// Stand-in for WorldGuard (plug-in named WorldGuard): a region's owners or members, by player name
// (kept in lower case, so names match whatever their case).
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;

import com.sk89q.worldguard.LocalPlayer;

public class DefaultDomain {
	private final Set<String> players = new LinkedHashSet<String>();

	public void addPlayer(String name) {
		players.add(name.toLowerCase());
	}

	public void removePlayer(String name) {
		players.remove(name.toLowerCase());
	}

	public Set<String> getPlayers() {
		return players;
	}

	public boolean contains(String name) {
		return players.contains(name.toLowerCase());
	}

	public boolean contains(LocalPlayer player) {
		return contains(player.getName());
	}
}
