/*
 * Reads the durability of a thrown potion's item from a projectile hit event through the
 * unversioned server and CraftBukkit packages.
 */
package com.obvovex.PotionProtection.Reflection;

import java.lang.reflect.Field;

import net.minecraft.server.EntityPotion;

import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GetPotIDPRE1_4_5 {

    public static int getPotID(ProjectileHitEvent event) throws Throwable {
        int result = 0;

        EntityPotion ent = (EntityPotion)((CraftEntity)event.getEntity()).getHandle();

        // Private field holding the item stack of the thrown potion
        Field field = EntityPotion.class.getDeclaredField("c");
        // Required because the field is private; lookup or access failures reach the caller.
        field.setAccessible(true);

        // Builds the Bukkit stack with the CraftItemStack constructor from the raw field value
        // cast to the server ItemStack.
        org.bukkit.inventory.ItemStack potion = new CraftItemStack((net.minecraft.server.ItemStack)field.get(ent));

        if(potion != null) result = potion.getDurability();

        return result;
    }

}
