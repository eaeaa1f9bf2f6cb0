// Stand-in for the game server's API: a player known by name, online or not.
package org.bukkit;

public interface OfflinePlayer {
	String getName();

	boolean isOnline();

	boolean isOp();
}
