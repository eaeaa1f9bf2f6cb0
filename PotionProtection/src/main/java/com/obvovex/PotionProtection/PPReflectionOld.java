/*
 * Reads a thrown potion's durability from a projectile-hit event using reflection on the server
 * potion entity. It wraps the reflected server item stack in a new CraftItemStack rather than
 * copying it, and 0 is the default result.
 */
package com.obvovex.PotionProtection;

import java.lang.reflect.Field;
import java.util.logging.Logger;

import net.minecraft.server.EntityPotion;

import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;

public class PPReflectionOld {
    static Logger log = Logger.getLogger("Minecraft");
    public PotionProtection plugin;

    PPReflectionOld(PotionProtection instance){
        plugin = instance;
    }
    public static int getPotID(ProjectileHitEvent event) throws Throwable{
        int result = 0;
        EntityPotion ent = (EntityPotion) ((CraftEntity)event.getEntity()).getHandle();
        // Throws NoSuchFieldException if EntityPotion declares no field named c, and the method
        // passes it on.
        Field field = EntityPotion.class.getDeclaredField("c");
        field.setAccessible(true);
        ItemStack potion = new CraftItemStack((net.minecraft.server.ItemStack) field.get(ent));
        if(potion != null){
            result = potion.getDurability();
        }
        return result;
    }
}
