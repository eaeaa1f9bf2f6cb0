// Stand-in for the game server's API: a stack of items of one id and data (durability) value.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Unlike Bukkit's ItemStack, this one defines no equals or hashCode, so two stacks compare only by
 * identity.
 */
public class ItemStack {
	private int typeId, amount;
	private short durability;

	public ItemStack(int typeId, int amount, short durability) {
		this.typeId = typeId;
		this.amount = amount;
		this.durability = durability;
	}

	public ItemStack(Material type, int amount, short durability) {
		this(type.getId(), amount, durability);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public int getTypeId() {
		return typeId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	@Override
	public String toString() {
		return typeId + ":" + durability + " x " + amount;
	}
}
