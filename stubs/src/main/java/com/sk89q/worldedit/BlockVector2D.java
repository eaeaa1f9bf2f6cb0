// Stand-in for WorldEdit (plug-in named WorldEdit): a block column, or a chunk's coordinates.
package com.sk89q.worldedit;

/**
 * Inherits exact equals and hashCode, unlike WorldEdit's BlockVector2D, which compares whole
 * coordinates.
 */
public class BlockVector2D extends Vector2D {
	public BlockVector2D(double x, double z) {
		super(x, z);
	}
}
