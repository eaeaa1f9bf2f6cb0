// Stand-in for WorldGuard (plug-in named WorldGuard): one world's regions, written by save() to a
// YAML file (ids, bounds, owners, members, flags) and read back by load().
package com.sk89q.worldguard.protection.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final File file;
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public RegionManager(File file) {
		this.file = file;
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	/**
	 * This removes only the region with that id, while WorldGuard's manager also removes the
	 * regions whose parent it was.
	 */
	public void removeRegion(String id) {
		regions.remove(id.toLowerCase());
	}

	public ApplicableRegionSet getApplicableRegions(Vector pt) {
		List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
		// Only the regions that contain the point are collected here, while WorldGuard also adds
		// the parents of each such region.
		for (ProtectedRegion region : regions.values())
			if (region.contains(pt))
				found.add(region);
		return new ApplicableRegionSet(found);
	}

	public ApplicableRegionSet getApplicableRegions(Location location) {
		return getApplicableRegions(new Vector(location.getX(), location.getY(), location.getZ()));
	}

	/** Whether the region shares a block with a region that the player does not own. */
	public boolean overlapsUnownedRegion(ProtectedRegion region, LocalPlayer player) {
		for (ProtectedRegion other : regions.values())
			if (!other.getOwners().contains(player) && other.intersects(region))
				return true;
		return false;
	}

	public void save() throws IOException {
		YamlConfiguration config = new YamlConfiguration();
		for (ProtectedRegion region : regions.values()) {
			String path = "regions." + region.getId();
			config.set(path + ".min", point(region.getMinimumPoint()));
			config.set(path + ".max", point(region.getMaximumPoint()));
			config.set(path + ".owners", new ArrayList<String>(region.getOwners().getPlayers()));
			config.set(path + ".members", new ArrayList<String>(region.getMembers().getPlayers()));
			Map<String, Object> flags = new LinkedHashMap<String, Object>();
			for (Map.Entry<Flag<?>, Object> flag : region.getFlags().entrySet())
				flags.put(flag.getKey().getName(), marshal(flag.getKey(), flag.getValue()));
			config.set(path + ".flags", flags);
		}
		config.save(file);
	}

	/** Reads the saved regions; a file that cannot be read is logged and leaves none. */
	public void load() {
		regions.clear();
		if (!file.exists())
			return;
		try {
			YamlConfiguration config = new YamlConfiguration();
			config.load(file);
			ConfigurationSection section = config.getConfigurationSection("regions");
			for (String id : section == null ? new ArrayList<String>() : section.getKeys(false)) {
				ConfigurationSection saved = section.getConfigurationSection(id);
				ProtectedRegion region = new ProtectedCuboidRegion(id, point(saved.getConfigurationSection("min")),
						point(saved.getConfigurationSection("max")));
				DefaultDomain owners = new DefaultDomain(), members = new DefaultDomain();
				for (String name : saved.getStringList("owners"))
					owners.addPlayer(name);
				for (String name : saved.getStringList("members"))
					members.addPlayer(name);
				region.setOwners(owners);
				region.setMembers(members);
				ConfigurationSection flags = saved.getConfigurationSection("flags");
				for (String name : flags == null ? new ArrayList<String>() : flags.getKeys(false)) {
					Flag<?> flag = DefaultFlag.fuzzyMatchFlag(name);
					Object value = flags.get(name);
					if (flag != null)
						region.getFlags().put(flag, flag.unmarshal(value instanceof ConfigurationSection
								? ((org.bukkit.configuration.MemorySection) value).toMap() : value));
				}
				addRegion(region);
			}
		} catch (Exception e) {
			Logger.getLogger("Minecraft").severe("[WorldGuard] Could not read " + file + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Object marshal(Flag<T> flag, Object value) {
		return flag.marshal((T) value);
	}

	private static Map<String, Object> point(BlockVector point) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("x", point.getBlockX());
		map.put("y", point.getBlockY());
		map.put("z", point.getBlockZ());
		return map;
	}

	private static BlockVector point(ConfigurationSection section) {
		return new BlockVector(section.getInt("x"), section.getInt("y"), section.getInt("z"));
	}
}
