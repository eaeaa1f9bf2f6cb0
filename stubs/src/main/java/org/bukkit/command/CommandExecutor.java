// Stand-in for the game server's API: receives the commands a plug-in owns.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
