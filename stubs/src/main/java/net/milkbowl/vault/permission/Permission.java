// Stand-in for Vault (plug-in named Vault): answers from the server's player permissions, also for
// an offline player by name.
package net.milkbowl.vault.permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permission {
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}

	public boolean has(Player player, String permission) {
		return player.hasPermission(permission);
	}

	/** The world does not matter: the server's permissions hold in every world. */
	public boolean has(String world, String player, String permission) {
		OfflinePlayer offline = Bukkit.getOfflinePlayer(player);
		return offline instanceof CommandSender && ((CommandSender) offline).hasPermission(permission);
	}
}
