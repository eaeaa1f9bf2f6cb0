// Stand-in for the game server's API: a thrown or shot entity.
package org.bukkit.entity;

public interface Projectile extends Entity {
	LivingEntity getShooter();
}
