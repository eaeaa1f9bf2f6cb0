// Stand-in for WorldEdit (plug-in named WorldEdit): a point on the X/Z plane.
package com.sk89q.worldedit;

public class Vector2D {
	protected final double x, z;

	public Vector2D(double x, double z) {
		this.x = x;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public double distance(Vector2D other) {
		return Math.sqrt((other.x - x) * (other.x - x) + (other.z - z) * (other.z - z));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Vector2D && ((Vector2D) other).x == x && ((Vector2D) other).z == z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(z);
	}
}
