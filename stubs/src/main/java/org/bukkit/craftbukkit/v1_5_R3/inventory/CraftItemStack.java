// Stand-in for the 1.5.2 game server's internals (v1_5_R3): turns an internal item stack into the API's.
package org.bukkit.craftbukkit.v1_5_R3.inventory;

import net.minecraft.server.v1_5_R3.ItemStack;

public class CraftItemStack {
	public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack original) {
		// Null gives null here, unlike CraftBukkit, which gives a stack of air.
		return original == null ? null
				: new org.bukkit.inventory.ItemStack(original.id, original.count, (short) original.getData());
	}
}
