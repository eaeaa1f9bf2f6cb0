// Stand-in for the game server's API: whoever types a command.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean isOp();

	/** An op has every node. */
	boolean hasPermission(String node);
}
