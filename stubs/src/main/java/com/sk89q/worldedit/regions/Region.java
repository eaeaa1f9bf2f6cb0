// Stand-in for WorldEdit (plug-in named WorldEdit): an area of a world.
package com.sk89q.worldedit.regions;

import java.util.Set;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.Vector2D;

public interface Region {
	/** The chunks the area touches. */
	Set<Vector2D> getChunks();

	boolean contains(Vector pt);
}
