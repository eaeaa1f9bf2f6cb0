/*
 * Returns the durability value of a thrown potion's item stack when it hits something, read by
 * reflection from the v1_4_5 server entity, or 0 if no stack is found.
 */
package com.obvovex.PotionProtection.Reflection;

import java.lang.reflect.Field;

import net.minecraft.server.v1_4_5.EntityPotion;
import net.minecraft.server.v1_4_5.ItemStack;

import org.bukkit.craftbukkit.v1_4_5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_4_5.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GetPotID1_4_5 {
	public static int getPotID(ProjectileHitEvent event) throws Throwable {
		int result = 0;

		// Throws ClassCastException when the projectile is not a thrown potion.
		EntityPotion ent = (EntityPotion) ((CraftEntity) event.getEntity())
				.getHandle();
		// The thrown potion's item stack is kept in the private field "c"
		Field field = EntityPotion.class.getDeclaredField("c");
		// The field is private, so without this field.get throws IllegalAccessException.
		field.setAccessible(true);
		ItemStack nmsPotion = (ItemStack) field.get(ent);

		org.bukkit.inventory.ItemStack potion = CraftItemStack
				.asBukkitCopy(nmsPotion);

		// A null copy leaves the result at 0.
		if (potion != null) {
			result = potion.getDurability();
		}

		return result;
	}
}
