// Stand-in for WorldGuard (plug-in named WorldGuard): a player as WorldGuard sees one.
package com.sk89q.worldguard;

public abstract class LocalPlayer {
	public abstract String getName();
}
