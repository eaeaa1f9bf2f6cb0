// Stand-in for the game server's API: a player on the server.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer {
	boolean teleport(Location location);

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	PlayerInventory getInventory();

	void updateInventory();
}
