// Stand-in for another server version's internals (unversioned, before 1.4.5), only so that the plug-in's helper for
// that version compiles; this server is a 1.5.2 one (v1_5_R3), so none of it runs.
package net.minecraft.server;

public class Entity {
}
