// Stand-in for WorldGuard (plug-in named WorldGuard): the region manager of each world, read from
// plugins/WorldGuard/worlds/<world>/regions.yml the first time it is asked for.
package com.sk89q.worldguard.protection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class GlobalRegionManager {
	private final WorldGuardPlugin plugin;
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	public GlobalRegionManager(WorldGuardPlugin plugin) {
		this.plugin = plugin;
	}

	public RegionManager get(World world) {
		RegionManager manager = managers.get(world.getName());
		if (manager == null) {
			manager = new RegionManager(new File(plugin.getDataFolder(), "worlds" + File.separator + world.getName()
					+ File.separator + "regions.yml"));
			manager.load();
			managers.put(world.getName(), manager);
		}
		return manager;
	}
}
