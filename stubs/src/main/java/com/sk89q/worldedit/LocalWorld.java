// Stand-in for WorldEdit (plug-in named WorldEdit): a world as WorldEdit edits it.
package com.sk89q.worldedit;

import com.sk89q.worldedit.blocks.BaseBlock;

public abstract class LocalWorld {
	public abstract String getName();

	public abstract BaseBlock getBlock(Vector pt);

	public abstract void setBlock(Vector pt, BaseBlock block);
}
