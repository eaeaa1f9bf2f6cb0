// Stand-in for WorldEdit (plug-in named WorldEdit): a position with facing in a world.
package com.sk89q.worldedit;

public class Location {
	private final LocalWorld world;
	private final Vector position;
	private final float yaw, pitch;

	public Location(LocalWorld world, Vector position, float yaw, float pitch) {
		this.world = world;
		this.position = position;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public LocalWorld getWorld() {
		return world;
	}

	public Vector getPosition() {
		return position;
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}
}
