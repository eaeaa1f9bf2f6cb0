package com.obvovex.PotionProtection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.milkbowl.vault.Vault;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

/**
 * Starts the stand-in server in a folder, as its console does, with the plugin loaded from the
 * class path instead of plugins/PotionProtection.jar.
 */
class ServerFixture {
	final File folder;
	final Server server;
	final PotionProtection plugin;

	private ServerFixture(File folder, Server server, PotionProtection plugin) {
		this.folder = folder;
		this.server = server;
		this.plugin = plugin;
	}

	/**
	 * Starts with WorldGuard present, the setup the plugin needs to stay enabled.
	 */
	static ServerFixture start(File folder) throws Exception {
		return start(folder, true);
	}

	/**
	 * The other plugins are added before loading so the plugin finds them once enablePlugins runs;
	 * worldGuard false leaves WorldGuard out.
	 */
	static ServerFixture start(File folder, boolean worldGuard) throws Exception {
		File plugins = new File(folder, "plugins");
		Server server = new Server(plugins);
		if (worldGuard)
			server.getPluginManager().addPlugin(new WorldGuardPlugin(), "WorldGuard");
		server.getPluginManager().addPlugin(new WorldEditPlugin(), "WorldEdit");
		server.getPluginManager().addPlugin(new Vault(), "Vault");
		ClassLoader loader = ServerFixture.class.getClassLoader();
		// settings() expects the plugin's own files under plugins/PotionProtection, beside this
		// jar path.
		PotionProtection plugin = (PotionProtection) server.getPluginManager().loadPlugin(
				new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")), loader, new File(plugins, "PotionProtection.jar"));
		server.getPluginManager().enablePlugins();
		// Runs the tasks scheduled during enable, so callers see the started state.
		server.getScheduler().runPending();
		return new ServerFixture(folder, server, plugin);
	}

	/** Writes the shipped settings files into the plugin's folder, as its first runs leave them. */
	static void installSettings(File folder) throws Exception {
		// Each name must be a test resource; a missing one leaves in null and the copy fails.
		for (String name : new String[] { "config.yml", "worlds.yml", "fence.yml", "flags.yml" })
			try (InputStream in = ServerFixture.class.getClassLoader().getResourceAsStream(name)) {
				File target = settings(folder, name);
				// A fresh folder has no plugins/PotionProtection yet.
				target.getParentFile().mkdirs();
				// REPLACE_EXISTING lets this run again, or over files an earlier start wrote.
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
	}

	static File settings(File folder, String name) {
		return new File(folder, "plugins/PotionProtection/" + name);
	}

	/** A player who joined, holding those permission nodes. */
	CraftPlayer join(String name, String... nodes) {
		CraftPlayer player = server.join(name);
		for (String node : nodes)
			player.addPermission(node);
		return player;
	}

	/** Types the command line as the sender; the delayed tasks then run. */
	void type(CommandSender sender, String commandLine) {
		server.dispatchCommand(sender, commandLine);
		server.getScheduler().runPending();
	}

	/** The player, given one such potion, throws it to land on the ground at x, z; the delayed tasks then run. */
	void throwPotion(CraftPlayer player, int data, int x, int z) {
		// The player holds the potion before throwing it. The landing height is always 64.
		player.getInventory().addItem(new ItemStack(373, 1, (short) data));
		player.throwPotion(data, new Location(player.getWorld(), x, 64, z));
		server.getScheduler().runPending();
	}

	int typeAt(int x, int y, int z) {
		return server.getWorld("world").getTypeId(x, y, z);
	}

	RegionManager regions() {
		return plugin.wg.getRegionManager(server.getWorld("world"));
	}

	boolean logged(String text) {
		// Matches a substring of any logged line, so a longer message also counts.
		for (String line : server.log)
			if (line.contains(text))
				return true;
		return false;
	}

	void stop() {
		server.shutdown();
	}
}
