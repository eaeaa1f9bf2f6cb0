/*
 * Returns the durability value of the item stack held by a thrown potion on impact, read by
 * reflection from the v1_5_R3 server entity, or 0 if there is none.
 */
package com.obvovex.PotionProtection.Reflection;

import java.lang.reflect.Field;

import net.minecraft.server.v1_5_R3.EntityPotion;
import net.minecraft.server.v1_5_R3.ItemStack;

import org.bukkit.craftbukkit.v1_5_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_5_R3.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GetPotID1_5_2 {
	public static int getPotID(ProjectileHitEvent event) throws Throwable {
		int result = 0;
		
		
		// Throws ClassCastException if the projectile is not a thrown potion.
		EntityPotion ent = (EntityPotion) ((CraftEntity) event.getEntity()).getHandle();
		// The thrown potion's item stack is kept in the private field "c"
		Field field = EntityPotion.class.getDeclaredField("c");
		// The field is private; without this, field.get throws IllegalAccessException.
		field.setAccessible(true);
		ItemStack nmsPotion = (ItemStack) field.get(ent);
		
		org.bukkit.inventory.ItemStack potion = CraftItemStack.asBukkitCopy(nmsPotion);

		// A null copy keeps the result at 0.
		if (potion != null) {
			result = potion.getDurability();
		}
		
		return result;
	}
}
