// Stand-in for the game server's API: the server console as a command sender; it holds every node.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;
	public final List<String> messages = new ArrayList<String>();

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String message) {
		messages.add(message);
		server.print("[CONSOLE] " + message);
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean isOp() {
		return true;
	}

	public boolean hasPermission(String node) {
		return true;
	}
}
