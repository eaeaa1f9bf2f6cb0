// Stand-in for the 1.5.2 game server's internals (v1_5_R3): an item stack by id, count and data.
package net.minecraft.server.v1_5_R3;

public class ItemStack {
	public int id, count;
	private int damage;

	public ItemStack(int id, int count, int damage) {
		this.id = id;
		this.count = count;
		this.damage = damage;
	}

	public int getData() {
		return damage;
	}
}
