// Stand-in for the 1.5.2 game server's internals (v1_5_R3): an API entity backed by an internal handle.
package org.bukkit.craftbukkit.v1_5_R3.entity;

import net.minecraft.server.v1_5_R3.Entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
	protected final Entity entity;
	private final Location location;

	public CraftEntity(Entity entity, Location location) {
		this.entity = entity;
		this.location = location;
	}

	public Entity getHandle() {
		return entity;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}
}
