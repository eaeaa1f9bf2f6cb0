// Stand-in for WorldEdit (plug-in named WorldEdit): a game server world for WorldEdit.
package com.sk89q.worldedit.bukkit;

import org.bukkit.World;

import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;

public class BukkitWorld extends LocalWorld {
	private final World world;

	public BukkitWorld(World world) {
		this.world = world;
	}

	public String getName() {
		return world.getName();
	}

	public BaseBlock getBlock(Vector pt) {
		return new BaseBlock(world.getTypeId(pt.getBlockX(), pt.getBlockY(), pt.getBlockZ()),
				world.getData(pt.getBlockX(), pt.getBlockY(), pt.getBlockZ()));
	}

	public void setBlock(Vector pt, BaseBlock block) {
		world.setTypeIdAndData(pt.getBlockX(), pt.getBlockY(), pt.getBlockZ(), block.getType(), (byte) block.getData());
	}
}
