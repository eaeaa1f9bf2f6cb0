// Stand-in for the game server's API: the order in which handlers see an event, lowest first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
