// Stand-in for WorldGuard (plug-in named WorldGuard): a region that is the box between two corners.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.Vector;

public class ProtectedCuboidRegion extends ProtectedRegion {
	private final BlockVector min, max;

	public ProtectedCuboidRegion(String id, BlockVector pt1, BlockVector pt2) {
		super(id);
		min = new BlockVector(Math.min(pt1.getBlockX(), pt2.getBlockX()), Math.min(pt1.getBlockY(), pt2.getBlockY()),
				Math.min(pt1.getBlockZ(), pt2.getBlockZ()));
		max = new BlockVector(Math.max(pt1.getBlockX(), pt2.getBlockX()), Math.max(pt1.getBlockY(), pt2.getBlockY()),
				Math.max(pt1.getBlockZ(), pt2.getBlockZ()));
	}

	public BlockVector getMinimumPoint() {
		return min;
	}

	public BlockVector getMaximumPoint() {
		return max;
	}

	public List<BlockVector2D> getPoints() {
		List<BlockVector2D> points = new ArrayList<BlockVector2D>();
		points.add(new BlockVector2D(min.getBlockX(), min.getBlockZ()));
		points.add(new BlockVector2D(max.getBlockX(), min.getBlockZ()));
		points.add(new BlockVector2D(max.getBlockX(), max.getBlockZ()));
		points.add(new BlockVector2D(min.getBlockX(), max.getBlockZ()));
		return points;
	}

	public boolean contains(Vector pt) {
		return pt.getX() >= min.getBlockX() && pt.getX() < max.getBlockX() + 1 && pt.getY() >= min.getBlockY()
				&& pt.getY() < max.getBlockY() + 1 && pt.getZ() >= min.getBlockZ() && pt.getZ() < max.getBlockZ() + 1;
	}
}
