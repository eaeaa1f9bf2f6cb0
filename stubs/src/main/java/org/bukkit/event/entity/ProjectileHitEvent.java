// Stand-in for the game server's API: a projectile, such as a thrown splash potion, has landed.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;

public class ProjectileHitEvent extends EntityEvent {
	public ProjectileHitEvent(Projectile projectile) {
		super(projectile);
	}

	@Override
	public Projectile getEntity() {
		return (Projectile) entity;
	}
}
