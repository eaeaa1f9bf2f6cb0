/*
 * Reads a thrown potion's data value from a projectile-hit event by unwrapping the server entity
 * and reading its item stack through reflection.
 */
package com.obvovex.PotionProtection.Reflection;

import java.lang.reflect.Field;

import net.minecraft.server.v1_4_R1.EntityPotion;
import net.minecraft.server.v1_4_R1.ItemStack;

import org.bukkit.craftbukkit.v1_4_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_4_R1.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GetPotID1_4_7 {
	
	public GetPotID1_4_7() {
	}
	
	/**
	 * Any cast or reflection failure propagates to the caller.
	 */
	public static int getPotID(ProjectileHitEvent event) throws Throwable {
		net.minecraft.server.v1_4_R1.EntityPotion ep = (net.minecraft.server.v1_4_R1.EntityPotion) ((CraftEntity) event.getEntity()).getHandle();
		// The private field "c" holds the thrown potion's item stack
		Field field = net.minecraft.server.v1_4_R1.EntityPotion.class.getDeclaredField("c");
		// Without this, reading the private field throws IllegalAccessException.
		field.setAccessible(true);
		net.minecraft.server.v1_4_R1.ItemStack thePotItem = (net.minecraft.server.v1_4_R1.ItemStack) field.get(ep);
		// Copied into a Bukkit stack so its short durability can be read and widened to int.
		org.bukkit.inventory.ItemStack potion = CraftItemStack.asBukkitCopy(thePotItem);
		// Stays 0 when the copy is null.
		int potID = 0;
		if(potion != null)
			potID = potion.getDurability();
		return potID;
	}
}
