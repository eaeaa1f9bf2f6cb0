// Stand-in for another server version's internals (v1_4_R1), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package net.minecraft.server.v1_4_R1;

public class ItemStack {
	public int id, count, damage;
}
