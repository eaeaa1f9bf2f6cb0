// Stand-in for the game server's API: the base class of a plug-in, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder, file, configFile;
	private FileConfiguration config;
	private boolean enabled;

	/** Called by the server once, before the plug-in is enabled. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public File getFile() {
		return file;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled)
				onEnable();
			else
				onDisable();
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, which also gives the loaded config the config.yml packed with the plug-in
		// as its defaults, this stub only reads the file in the data folder, so a key missing
		// there has no default value.
		config = YamlConfiguration.loadConfiguration(configFile);
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("Could not save config to " + configFile + ": " + e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists())
			saveResource("config.yml", false);
	}

	public InputStream getResource(String name) {
		try {
			URL url = getClass().getClassLoader().getResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies a file packed with the plug-in into its data folder. */
	public void saveResource(String path, boolean replace) {
		InputStream in = getResource(path);
		if (in == null)
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
		File out = new File(dataFolder, path);
		try (InputStream stream = in) {
			if (out.exists() && !replace) {
				Logger.getLogger("Minecraft").warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
				return;
			}
			out.getParentFile().mkdirs();
			Files.copy(stream, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("Could not save " + out.getName() + " to " + out + ": " + e);
		}
	}
}
