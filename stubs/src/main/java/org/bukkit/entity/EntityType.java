// Stand-in for the game server's API: kinds of entity.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, SPLASH_POTION
}
