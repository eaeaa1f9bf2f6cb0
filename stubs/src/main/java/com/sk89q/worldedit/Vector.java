// Stand-in for WorldEdit (plug-in named WorldEdit): a point in a world.
package com.sk89q.worldedit;

public class Vector {
	protected final double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Vector add(int x, int y, int z) {
		return new Vector(this.x + x, this.y + y, this.z + z);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Vector && ((Vector) other).x == x && ((Vector) other).y == y && ((Vector) other).z == z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}
}
