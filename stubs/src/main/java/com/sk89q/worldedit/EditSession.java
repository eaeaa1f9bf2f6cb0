// Stand-in for WorldEdit (plug-in named WorldEdit): reads and sets a world's blocks and remembers
// each change (position, block before, block after).
package com.sk89q.worldedit;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.blocks.BaseBlock;

public class EditSession {
	private final LocalWorld world;
	private final Map<Vector, BaseBlock[]> changes = new LinkedHashMap<Vector, BaseBlock[]>();

	/** maxBlocks bounds setBlock, which the plug-in does not call; smartSetBlock has no limit. */
	public EditSession(LocalWorld world, int maxBlocks) {
		this.world = world;
	}

	public BaseBlock getBlock(Vector pt) {
		return rawGetBlock(pt);
	}

	public BaseBlock rawGetBlock(Vector pt) {
		return world.getBlock(pt);
	}

	public boolean smartSetBlock(Vector pt, BaseBlock block) {
		rememberChange(pt, rawGetBlock(pt), block);
		world.setBlock(pt, block);
		return true;
	}

	/** Keeps the first block seen at that position as the one before. */
	public void rememberChange(Vector pt, BaseBlock existing, BaseBlock block) {
		BaseBlock[] change = changes.get(pt);
		changes.put(pt, new BaseBlock[] { change == null ? existing : change[0], block });
	}
}
