/*
 * Reads the durability of a thrown potion's item from a projectile hit event through the 1.4.6
 * server and CraftBukkit packages, using reflection on the potion entity's private field.
 */
package com.obvovex.PotionProtection.Reflection;

import java.lang.reflect.Field;

import net.minecraft.server.v1_4_6.EntityPotion;

import org.bukkit.craftbukkit.v1_4_6.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_4_6.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GetPotID1_4_6 {

    public static int getPotID(ProjectileHitEvent event) throws Throwable {
        int result = 0;

        // A projectile that is not a potion entity fails this cast with ClassCastException.
        EntityPotion ent = (EntityPotion)((CraftEntity)event.getEntity()).getHandle();

        // Private field holding the item stack of the thrown potion
        Field field = EntityPotion.class.getDeclaredField("c");
        // A missing field or failed access propagates out through the Throwable clause.
        field.setAccessible(true);

        net.minecraft.server.v1_4_6.ItemStack nmsPotion = (net.minecraft.server.v1_4_6.ItemStack)field.get(ent);

        org.bukkit.inventory.ItemStack potion = CraftItemStack.asBukkitCopy(nmsPotion);
        // Keeps 0 if the Bukkit copy is null.
        if(potion != null) result = potion.getDurability();

        return result;
    }

}
