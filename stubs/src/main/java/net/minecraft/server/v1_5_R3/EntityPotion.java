// Stand-in for the 1.5.2 game server's internals (v1_5_R3): a thrown potion, whose item is the
// private field c.
package net.minecraft.server.v1_5_R3;

public class EntityPotion extends Entity {
	private ItemStack c;

	public EntityPotion(ItemStack item) {
		c = item;
	}
}
