// Stand-in for the game server's API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
	private final String name, usage;
	private final Plugin plugin;

	public Command(String name, String usage, Plugin plugin) {
		this.name = name;
		this.usage = usage;
		this.plugin = plugin;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	/** Hands the command to its plug-in; false from it shows the usage line. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!plugin.isEnabled() || plugin.onCommand(sender, this, label, args))
			return true;
		if (usage.length() > 0)
			for (String line : usage.replace("<command>", label).split("\n"))
				sender.sendMessage(line);
		return false;
	}
}
