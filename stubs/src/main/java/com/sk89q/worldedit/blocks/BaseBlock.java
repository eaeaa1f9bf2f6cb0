// Stand-in for WorldEdit (plug-in named WorldEdit): a block type with its data value.
package com.sk89q.worldedit.blocks;

public class BaseBlock {
	private final int type, data;

	public BaseBlock(int type, int data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public int getData() {
		return data;
	}
}
