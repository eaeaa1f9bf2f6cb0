// Stand-in for the 1.5.2 game server's internals (v1_5_R3): a player by name, with location, game
// mode, inventory, granted permission nodes and the messages they were sent.
package org.bukkit.craftbukkit.v1_5_R3.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.v1_5_R3.EntityPotion;
import net.minecraft.server.v1_5_R3.ItemStack;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.PlayerInventory;

public class CraftPlayer implements Player {
	private final Server server;
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	public final List<String> messages = new ArrayList<String>();
	private boolean online, op;
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;

	public CraftPlayer(Server server, String name) {
		this.server = server;
		this.name = name;
		this.location = new Location(server.getWorld("world"), 0, 64, 0);
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public void sendMessage(String message) {
		messages.add(message);
		server.print("[" + name + "] " + message);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}

	public boolean teleport(Location destination) {
		location = destination.clone();
		return true;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void updateInventory() {
	}

	/**
	 * Throws a splash potion of that data value, which lands at the location. A survival player
	 * must hold one and loses it; false when they hold none.
	 */
	public boolean throwPotion(int data, Location lands) {
		if (gameMode == GameMode.SURVIVAL && !inventory.takeOne(373, data))
			return false;
		EntityPotion potion = new EntityPotion(new ItemStack(373, 1, data));
		server.getPluginManager().callEvent(new ProjectileHitEvent(new CraftThrownPotion(potion, lands, this)));
		return true;
	}
}
