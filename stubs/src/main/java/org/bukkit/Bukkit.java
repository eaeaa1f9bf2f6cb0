// Stand-in for the game server's API (Bukkit 1.5.2 era): static access to the running server.
package org.bukkit;

import java.util.List;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server instance) {
		// Unlike Bukkit, a second call replaces the server.
		server = instance;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}
}
