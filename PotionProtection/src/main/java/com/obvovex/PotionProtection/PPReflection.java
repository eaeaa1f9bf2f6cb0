/*
 * Reads a thrown potion's durability from a projectile-hit event using reflection on the server
 * potion entity. It converts the reflected server item stack into a Bukkit copy and returns 0 if
 * that copy is null.
 */
package com.obvovex.PotionProtection;

import java.lang.reflect.Field;
import java.util.logging.Logger;

import net.minecraft.server.v1_4_5.EntityPotion;
import net.minecraft.server.v1_4_5.ItemStack;

import org.bukkit.craftbukkit.v1_4_5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_4_5.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;

public class PPReflection {
    static Logger log = Logger.getLogger("Minecraft");
    public PotionProtection plugin;

    PPReflection(PotionProtection instance){
        plugin = instance;
    }
    public static int getPotID(ProjectileHitEvent event) throws Throwable{
        int result = 0;
        // Throws ClassCastException unless the projectile's handle is an EntityPotion, and every
        // failure is passed on to the caller as Throwable.
        EntityPotion ent = (EntityPotion) ((CraftEntity)event.getEntity()).getHandle();
        Field field = EntityPotion.class.getDeclaredField("c");
        // Lifts access checks so the read below succeeds even if the field is private.
        field.setAccessible(true);
        ItemStack nmsPotion = (ItemStack) field.get(ent);
        org.bukkit.inventory.ItemStack potion = CraftItemStack.asBukkitCopy(nmsPotion);
        if(potion != null){
            result = potion.getDurability();
        }
        return result;
    }
}
