// Stand-in for WorldGuard (plug-in named WorldGuard): the plug-in itself, which the server starts;
// it reads each world's saved regions when enabled.
package com.sk89q.worldguard.bukkit;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.GlobalRegionManager;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class WorldGuardPlugin extends JavaPlugin {
	private final GlobalRegionManager globalRegionManager = new GlobalRegionManager(this);

	@Override
	public void onEnable() {
		for (World world : getServer().getWorlds())
			globalRegionManager.get(world);
	}

	public GlobalRegionManager getGlobalRegionManager() {
		return globalRegionManager;
	}

	public RegionManager getRegionManager(World world) {
		return globalRegionManager.get(world);
	}

	public LocalPlayer wrapPlayer(Player player) {
		return new BukkitPlayer(player);
	}
}
