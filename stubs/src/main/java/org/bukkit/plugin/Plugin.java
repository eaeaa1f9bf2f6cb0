// Stand-in for the game server's API: a plug-in as the server sees it.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
	PluginDescriptionFile getDescription();

	Server getServer();

	File getDataFolder();

	boolean isEnabled();

	/** Calls onEnable or onDisable when the state changes. */
	void setEnabled(boolean enabled);

	void onEnable();

	void onDisable();
}
