// Stand-in for another server version's internals (v1_4_5), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package org.bukkit.craftbukkit.v1_4_5.inventory;

import net.minecraft.server.v1_4_5.ItemStack;

public class CraftItemStack {
	public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item) {
		return item == null ? null : new org.bukkit.inventory.ItemStack(item.id, item.count, (short) item.damage);
	}
}
