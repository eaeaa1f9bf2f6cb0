// Stand-in for another server version's internals (v1_4_5), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package org.bukkit.craftbukkit.v1_4_5.entity;

import net.minecraft.server.v1_4_5.Entity;

public abstract class CraftEntity {
	public abstract Entity getHandle();
}
