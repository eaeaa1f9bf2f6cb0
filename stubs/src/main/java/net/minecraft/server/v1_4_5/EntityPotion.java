// Stand-in for another server version's internals (v1_4_5), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package net.minecraft.server.v1_4_5;

public class EntityPotion extends Entity {
	private ItemStack c;
}
