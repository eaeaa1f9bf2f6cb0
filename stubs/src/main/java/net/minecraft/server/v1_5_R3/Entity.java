// Stand-in for the 1.5.2 game server's internals (v1_5_R3): the handle behind an entity.
package net.minecraft.server.v1_5_R3;

public class Entity {
}
