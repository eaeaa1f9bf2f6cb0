// Stand-in for the game server's API: a player's game mode.
package org.bukkit;

public enum GameMode {
	/**
	 * Lacks Bukkit's ADVENTURE (2), so getByValue(2) gives null here.
	 */
	SURVIVAL(0), CREATIVE(1);

	private final int value;

	GameMode(int value) {
		this.value = value;
	}

	public static GameMode getByValue(int value) {
		for (GameMode mode : values())
			if (mode.value == value)
				return mode;
		return null;
	}
}
