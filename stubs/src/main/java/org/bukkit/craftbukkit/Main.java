// Stand-in for the game server's start: the server console. Run in a folder holding plugins/; it
// starts the worlds and the WorldGuard, WorldEdit and Vault stand-ins, loads and enables the jars in
// plugins/, then reads one action a line from standard input (see README), printing what players are
// told and what is logged. Delayed tasks run after each line.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class Main {
	private static final String LINES = "join <player> | <player> /<command> [args] | /<command> [args] | "
			+ "<player> tp <x> <y> <z> [world] | <player> give <potion data> [amount] | <player> throw <potion data> <x> <y> <z> | "
			+ "<player> perm <node> | <player> op | <player> money <amount> | <player> gamemode <0|1> | <player> inv | "
			+ "block <world> <x> <y> <z> | set <world> <x> <y> <z> <id[:data]> | stop";

	public static void main(String[] args) throws Exception {
		File plugins = new File("plugins");
		plugins.mkdirs();
		Server server = new Server(plugins);
		server.echo = true;
		addStandIns(server);
		File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				server.getPluginManager().loadPlugin(jar);
			} catch (Exception e) {
				server.print("[SEVERE] Could not load " + jar + ": " + e);
			}
		}
		server.getPluginManager().enablePlugins();
		server.getScheduler().runPending();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				if (!line.trim().isEmpty())
					handle(server, line.trim());
			} catch (RuntimeException e) {
				server.print("Bad line (" + e + "); lines: " + LINES);
			}
			server.getScheduler().runPending();
		}
		server.shutdown();
	}

	/** Adds the WorldGuard, WorldEdit and Vault stand-ins, to be enabled with the other plug-ins. */
	public static void addStandIns(Server server) {
		server.getPluginManager().addPlugin(new WorldGuardPlugin(), "WorldGuard");
		server.getPluginManager().addPlugin(new WorldEditPlugin(), "WorldEdit");
		server.getPluginManager().addPlugin(new Vault(), "Vault");
	}

	private static void handle(Server server, String line) {
		String[] w = line.split(" +");
		if (line.startsWith("/")) {
			server.dispatchCommand(server.getConsoleSender(), line.substring(1));
		} else if (w[0].equals("join")) {
			server.join(w[1]);
		} else if (w[0].equals("block")) {
			World world = server.getWorld(w[1]);
			int x = Integer.parseInt(w[2]), y = Integer.parseInt(w[3]), z = Integer.parseInt(w[4]);
			server.print(world.getTypeId(x, y, z) + ":" + world.getData(x, y, z));
		} else if (w[0].equals("set")) {
			String[] block = w[5].split(":");
			server.getWorld(w[1]).setTypeIdAndData(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
					Integer.parseInt(block[0]), block.length > 1 ? Byte.parseByte(block[1]) : 0);
		} else if (w.length > 1 && w[1].equals("perm")) {
			server.getPlayerRecord(w[0]).addPermission(w[2]);
		} else if (w.length > 1 && w[1].equals("op")) {
			server.getPlayerRecord(w[0]).setOp(true);
		} else if (w.length > 1 && w[1].equals("money")) {
			Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
			economy.depositPlayer(w[0], Double.parseDouble(w[2]));
			server.print(w[0] + " has " + economy.format(economy.getBalance(w[0])));
		} else if (w.length > 1) {
			CraftPlayer player = server.getPlayerRecord(w[0]);
			if (!player.isOnline()) {
				server.print(w[0] + " is not online; type join " + w[0]);
			} else if (w[1].startsWith("/")) {
				server.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
			} else if (w[1].equals("tp")) {
				World world = w.length > 5 ? server.getWorld(w[5]) : player.getWorld();
				player.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
			} else if (w[1].equals("give")) {
				player.getInventory().addItem(new ItemStack(373, w.length > 3 ? Integer.parseInt(w[3]) : 1, Short.parseShort(w[2])));
			} else if (w[1].equals("throw")) {
				if (!player.throwPotion(Integer.parseInt(w[2]), new Location(player.getWorld(), Double.parseDouble(w[3]),
						Double.parseDouble(w[4]), Double.parseDouble(w[5]))))
					server.print(w[0] + " holds no potion " + w[2]);
			} else if (w[1].equals("gamemode")) {
				player.setGameMode(GameMode.getByValue(Integer.parseInt(w[2])));
			} else if (w[1].equals("inv")) {
				for (ItemStack stack : player.getInventory().getContents())
					server.print(w[0] + " holds " + stack);
			} else {
				server.print("Unknown line; lines: " + LINES);
			}
		} else {
			server.print("Unknown line; lines: " + LINES);
		}
	}
}
