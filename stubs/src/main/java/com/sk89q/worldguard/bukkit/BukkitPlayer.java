// Stand-in for WorldGuard (plug-in named WorldGuard): a game server player for WorldGuard.
package com.sk89q.worldguard.bukkit;

import org.bukkit.entity.Player;

import com.sk89q.worldguard.LocalPlayer;

public class BukkitPlayer extends LocalPlayer {
	private final Player player;

	public BukkitPlayer(Player player) {
		this.player = player;
	}

	public String getName() {
		return player.getName();
	}
}
