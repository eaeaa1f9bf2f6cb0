// Stand-in for the game server's API: a player's items; stacks of the same id and data are merged.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> contents = new ArrayList<ItemStack>();

	/** Returns what did not fit: nothing, as this inventory has no size limit. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		for (ItemStack item : items) {
			ItemStack same = find(item.getTypeId(), item.getDurability());
			// One stack of any amount per id and data; Bukkit caps stack size.
			if (same != null)
				same.setAmount(same.getAmount() + item.getAmount());
			else
				contents.add(new ItemStack(item.getTypeId(), item.getAmount(), item.getDurability()));
		}
		return new HashMap<Integer, ItemStack>();
	}

	/** How many items of that id and data the inventory holds. */
	public int count(int typeId, int durability) {
		ItemStack same = find(typeId, durability);
		return same == null ? 0 : same.getAmount();
	}

	/** Takes one item of that id and data; false when there is none. */
	public boolean takeOne(int typeId, int durability) {
		ItemStack same = find(typeId, durability);
		if (same == null)
			return false;
		same.setAmount(same.getAmount() - 1);
		if (same.getAmount() <= 0)
			contents.remove(same);
		return true;
	}

	public ItemStack[] getContents() {
		return contents.toArray(new ItemStack[0]);
	}

	private ItemStack find(int typeId, int durability) {
		for (ItemStack stack : contents)
			if (stack.getTypeId() == typeId && stack.getDurability() == durability)
				return stack;
		return null;
	}
}
