// Stand-in for WorldGuard (plug-in named WorldGuard): which players a group flag applies to.
package com.sk89q.worldguard.protection.flags;

public enum RegionGroup {
	MEMBERS, OWNERS, NON_MEMBERS, NON_OWNERS, ALL, NONE
}
