// Stand-in for the game server's API: the item types the plug-in names.
package org.bukkit;

public enum Material {
	POTION(373);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
