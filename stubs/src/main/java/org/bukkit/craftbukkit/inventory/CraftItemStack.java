// Stand-in for another server version's internals (unversioned, before 1.4.5), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.server.ItemStack;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {
	public CraftItemStack(ItemStack item) {
		super(item.id, item.count, (short) item.damage);
	}
}
