// Stand-in for the game server: worlds "world" and "world_nether", players by name, plug-ins, services,
// the scheduler and commands. What players are told and what is logged is kept for tests and, when
// echo is on, printed.
package org.bukkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File pluginsFolder;
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final Logger logger = Logger.getLogger("Minecraft");
	private final Handler logHandler;
	public final List<String> log = new ArrayList<String>();
	public boolean echo;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		for (String name : new String[] { "world", "world_nether" })
			worlds.put(name.toLowerCase(), new World(name));
		logHandler = new Handler() {
			public void publish(LogRecord record) {
				String line = "[" + record.getLevel() + "] " + record.getMessage();
				if (record.getThrown() != null) {
					StringWriter trace = new StringWriter();
					record.getThrown().printStackTrace(new PrintWriter(trace));
					line += "\n" + trace;
				}
				log.add(line);
				print(line);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		logger.setUseParentHandlers(false);
		logger.addHandler(logHandler);
		Bukkit.setServer(this);
	}

	public void print(String line) {
		if (echo)
			System.out.println(line);
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public File getUpdateFolderFile() {
		return new File(pluginsFolder, "update");
	}

	public World getWorld(String name) {
		return worlds.get(name.toLowerCase());
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** The known player of that name, online or not, or a new offline one. */
	public OfflinePlayer getOfflinePlayer(String name) {
		CraftPlayer player = players.get(name.toLowerCase());
		return player != null ? player : new CraftPlayer(this, name);
	}

	/** The player of that name, kept by the server from now on, e.g. to hold permissions while offline. */
	public CraftPlayer getPlayerRecord(String name) {
		CraftPlayer player = players.get(name.toLowerCase());
		if (player == null)
			players.put(name.toLowerCase(), player = new CraftPlayer(this, name));
		return player;
	}

	/** The player comes online at 0, 64, 0 in "world" the first time, else where they left. */
	public CraftPlayer join(String name) {
		CraftPlayer player = getPlayerRecord(name);
		player.setOnline(true);
		logger.info(name + " joined the game");
		return player;
	}

	/** Runs "/name args" (or an alias) for the sender, as typed in the game or the console. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.trim().split(" +");
		Command command = pluginManager.getCommand(parts[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", t);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	/** Disables every plug-in and stops logging to this server. */
	public void shutdown() {
		pluginManager.disablePlugins();
		logger.removeHandler(logHandler);
	}
}
