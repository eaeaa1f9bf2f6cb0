// Stand-in for WorldEdit (plug-in named WorldEdit): the box between two corners, both included.
package com.sk89q.worldedit.regions;

import java.util.LinkedHashSet;
import java.util.Set;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.Vector2D;

public class CuboidRegion implements Region {
	private final int minX, minY, minZ, maxX, maxY, maxZ;

	/**
	 * The world is ignored here; WorldEdit's CuboidRegion keeps it.
	 */
	public CuboidRegion(LocalWorld world, Vector pos1, Vector pos2) {
		minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
		minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
		minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
		maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
		maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
		maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());
	}

	public Set<Vector2D> getChunks() {
		Set<Vector2D> chunks = new LinkedHashSet<Vector2D>();
		for (int x = minX >> 4; x <= maxX >> 4; x++)
			for (int z = minZ >> 4; z <= maxZ >> 4; z++)
				chunks.add(new BlockVector2D(x, z));
		return chunks;
	}

	public boolean contains(Vector pt) {
		int x = pt.getBlockX(), y = pt.getBlockY(), z = pt.getBlockZ();
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}
}
