// Stand-in for the game server's API: one block position of a world, read and written by id and data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return world.getTypeId(x, y, z);
	}

	public byte getData() {
		return world.getData(x, y, z);
	}

	/** A new type starts with data value 0. */
	public boolean setTypeId(int type) {
		world.setTypeIdAndData(x, y, z, type, (byte) 0);
		return true;
	}

	public void setData(byte value) {
		world.setTypeIdAndData(x, y, z, getTypeId(), value);
	}
}
