// Stand-in for WorldEdit (plug-in named WorldEdit): the plug-in itself, which the server starts.
package com.sk89q.worldedit.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {
}
