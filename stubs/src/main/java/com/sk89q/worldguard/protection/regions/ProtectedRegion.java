// Stand-in for WorldGuard (plug-in named WorldGuard): a protected area with an id (matched whatever
// its case), owners, members and flags.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
	private final String id;
	private DefaultDomain owners = new DefaultDomain();
	private DefaultDomain members = new DefaultDomain();
	private final Map<Flag<?>, Object> flags = new HashMap<Flag<?>, Object>();

	public ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public abstract BlockVector getMinimumPoint();

	public abstract BlockVector getMaximumPoint();

	/** The corners of the area on the X/Z plane, in order around it. */
	public abstract List<BlockVector2D> getPoints();

	/** Whether the point lies in one of the region's blocks. */
	public abstract boolean contains(Vector pt);

	public DefaultDomain getOwners() {
		return owners;
	}

	public void setOwners(DefaultDomain owners) {
		this.owners = owners;
	}

	public DefaultDomain getMembers() {
		return members;
	}

	public void setMembers(DefaultDomain members) {
		this.members = members;
	}

	public boolean isOwner(String name) {
		return owners.contains(name);
	}

	public boolean isOwner(LocalPlayer player) {
		return owners.contains(player);
	}

	public Map<Flag<?>, Object> getFlags() {
		return flags;
	}

	@SuppressWarnings("unchecked")
	public <T> T getFlag(Flag<T> flag) {
		return (T) flags.get(flag);
	}

	/** A null value removes the flag. */
	public <T> void setFlag(Flag<T> flag, T value) {
		if (value == null)
			flags.remove(flag);
		else
			flags.put(flag, value);
	}

	/** Whether the two regions' boxes share a block. */
	public boolean intersects(ProtectedRegion other) {
		BlockVector min = getMinimumPoint(), max = getMaximumPoint();
		BlockVector otherMin = other.getMinimumPoint(), otherMax = other.getMaximumPoint();
		return min.getBlockX() <= otherMax.getBlockX() && otherMin.getBlockX() <= max.getBlockX()
				&& min.getBlockY() <= otherMax.getBlockY() && otherMin.getBlockY() <= max.getBlockY()
				&& min.getBlockZ() <= otherMax.getBlockZ() && otherMin.getBlockZ() <= max.getBlockZ();
	}
}
