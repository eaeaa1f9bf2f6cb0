// Stand-in for the 1.5.2 game server's internals (v1_5_R3): a thrown splash potion.
package org.bukkit.craftbukkit.v1_5_R3.entity;

import net.minecraft.server.v1_5_R3.EntityPotion;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

/**
 * Unlike the server's thrown potion, this one has no potion effects or item, and its location
 * never moves.
 */
public class CraftThrownPotion extends CraftEntity implements Projectile {
	private final LivingEntity shooter;

	public CraftThrownPotion(EntityPotion entity, Location location, LivingEntity shooter) {
		super(entity, location);
		this.shooter = shooter;
	}

	public LivingEntity getShooter() {
		return shooter;
	}

	public EntityType getType() {
		return EntityType.SPLASH_POTION;
	}
}
