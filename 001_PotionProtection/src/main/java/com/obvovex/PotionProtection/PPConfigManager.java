/*
 * Loads the plugin's YAML settings: config.yml through the plugin's own config, and worlds.yml,
 * fence.yml, flags.yml and lang.yml from the data folder, writing the bundled copy of each when
 * the file check fails. loadConfig reads the version string and the potion and permission lists.
 * It then needs loadWorlds to find at least one world before it loads fences and flags and runs
 * updateConfigs; with no worlds it disables the plugin. The sections kept in worldsCONFIG,
 * fenceCONFIG, flagsCONFIG and langCONFIG are read directly by the fence and language classes, so
 * they must be loaded before those classes use them.
 */
package com.obvovex.PotionProtection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PPConfigManager {
	Logger log = Logger.getLogger("Minecraft");
	
	public PotionProtection plugin;
	
	//CONFIG FILES!
	ConfigurationSection worldsCONFIG, flagsCONFIG, fenceCONFIG, langCONFIG;
	
	//LISTS
	public List<String> potionsList = new ArrayList<String>();
	public List<String> permissionsList = new ArrayList<String>();
	
	/**
	 * Version string read from DONOTCHANGEVersion; updateConfigs moves it forward step by step and
	 * writes it back.
	 */
	public String configVersion;
	
	//Constructor method!
	PPConfigManager(PotionProtection plugin)
	{
		this.plugin = plugin;
	}
	
	public void loadConfig()
	{
		int c;
		// When checkFile reports the file absent, the bundled config.yml is written with replace
		// set to true; otherwise saveDefaultConfig is called, which in Bukkit leaves an existing
		// file as it is.
		if(!plugin.fileIO.checkFile(plugin.getDataFolder() + File.separator + "config.yml"))
		{
			plugin.saveResource("config.yml", true);
		} else {
			plugin.saveDefaultConfig();
		}
		
		FileConfiguration config = plugin.getConfig();
		
		configVersion = config.getString("DONOTCHANGEVersion");
		
		// getStringList yields an empty list when the key is missing, so the loop below then logs
		// nothing.
		potionsList = config.getStringList("Potions");
		permissionsList = config.getStringList("Permissions");
		
		// Each Potions entry must be "id:size". For example, "373:5" logs ID 373 with size 5; an
		// entry without a colon is not logged.
		for(String line : potionsList) {
			String[] part = line.split(":");
			if(part.length > 1)
				log.info("[PotionProtection] Using potion ID " + part[0] + " with size " + part[1] + "!");
		}
		
		// c is reused for each count. Fences, flags and the updater run only when at least one
		// world is enabled.
		if((c = this.loadWorlds()) > 0) { //Sets WORLDS config!
			log.info("[PotionProtection] Plugin found " + c + " enabled world(s) in config!");
			
			if((c = this.loadFences()) > 0) //Sets FENCES config!
			{
				log.info("[PotionProtection] Enabled border in " + c + " world(s)!");
			}
			
			if((c = this.loadFlags()) > 0) //Sets FLAGS config!
			{
				log.info("[PotionProtection] Enabled automatic flags on " + c + " world(s)!");
			}
			
			try {
				// When updateConfigs rewrote anything, a reload is started through the command
				// handler with a null sender, in place of the completion log line.
				if(this.updateConfigs())
				{
					plugin.commandHandler.cmdReload(null);
				} else {
					log.info("[PotionProtection] Finished loading configs!");
				}
			} catch (Exception e) {
				log.info("[PotionProtection] Exception trying to update config!");
				e.printStackTrace();
			}
			return;
		} else {
			log.info("[PotionProtection] WARNING: No worlds enabled in worlds.yml!!!");
			plugin.getServer().getPluginManager().disablePlugin(plugin);
			return;
		}
	}
	
	/**
	 * Reads the Messages section of lang.yml into langCONFIG and returns its number of top-level
	 * keys. Any failure, including a missing section that makes getKeys throw, is logged and gives
	 * 0.
	 */
	public int loadLang()
	{
		int count = 0;
		try {
			File configFile = new File(plugin.getDataFolder() + File.separator + "lang.yml");
			if(!plugin.fileIO.checkFile(configFile.getAbsolutePath()))
			{
				plugin.saveResource("lang.yml", true);
			}
			// loadConfiguration already parses the file. load parses it again and, unlike
			// loadConfiguration, throws on a read or syntax error, which sends control to the
			// catch.
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			config.load(configFile);
			langCONFIG = config.getConfigurationSection("Messages");
			if(langCONFIG.getKeys(false).size() > 0)
			{
				for(String key : langCONFIG.getKeys(false))
				{
					count++;
				} 
			} else {
				count = 0;
			}
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to load lang.yml - is it empty?");
		}
		return count;
	}
	
	/**
	 * Same steps as loadLang, applied to the Enabled Worlds section of worlds.yml. loadConfig uses
	 * this count to decide whether the plugin stays enabled.
	 */
	public int loadWorlds()
	{
		int count = 0;
		try {
			File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
			if(!plugin.fileIO.checkFile(configFile.getAbsolutePath()))
			{
				plugin.saveResource("worlds.yml", true);
			}
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			config.load(configFile);
			worldsCONFIG = config.getConfigurationSection("Enabled Worlds");
			// The loop counts the same keys that size() reports, so with three worlds under the
			// section count ends at 3.
			if(worldsCONFIG.getKeys(false).size() > 0)
			{
				for(String key : worldsCONFIG.getKeys(false))
				{
					count++;
				} 
			} else {
				count = 0;
			}
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to load worlds.yml - is it empty?");
		}
		return count;
	}
	
	/**
	 * Same steps as loadWorlds, storing the Flag Worlds section of flags.yml in flagsCONFIG.
	 */
	public int loadFlags()
	{
		int count = 0;
		try {
			File configFile = new File(plugin.getDataFolder() + File.separator + "flags.yml");
			if(!plugin.fileIO.checkFile(configFile.getAbsolutePath()))
			{
				plugin.saveResource("flags.yml", true);
			}
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			config.load(configFile);
			flagsCONFIG = config.getConfigurationSection("Flag Worlds");
			if(flagsCONFIG.getKeys(false).size() > 0)
			{
				for(String key : flagsCONFIG.getKeys(false))
				{
					count++;
				} 
			} else {
				count = 0;
			}
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to load flags.yml - is it empty?");
		}
		return count;
	}
	
	/**
	 * Same steps, storing the Fence Worlds section of fence.yml in fenceCONFIG, which the fence
	 * border code reads for material, height, floating rule and cost.
	 */
	public int loadFences()
	{
		int count = 0;
		try {
			File configFile = new File(plugin.getDataFolder() + File.separator + "fence.yml");
			if(!plugin.fileIO.checkFile(configFile.getAbsolutePath()))
			{
				plugin.saveResource("fence.yml", true);
			}
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			config.load(configFile);
			fenceCONFIG = config.getConfigurationSection("Fence Worlds");
			if(fenceCONFIG.getKeys(false).size() > 0)
			{
				for(String key : fenceCONFIG.getKeys(false))
				{
					count++;
				} 
			} else {
				count = 0;
			}
		} catch (Exception e) {
			log.info("[PotionProtection] Exception trying to load fence.yml - is it empty?");
		}
		return count;
	}
	
	/**
	 * Applies version upgrades in sequence. Each block checks the current configVersion and, after
	 * its change, sets it to the next version, so a config at 0.1 passes through both the 0.1 and
	 * 0.1b blocks in one call and ends at 0.2b. Returns true only when one of those steps ran,
	 * after saving the new version into config.yml.
	 */
	public boolean updateConfigs() throws IOException, InvalidConfigurationException
	{
		boolean updated = false;
		String newVersion = "";
		log.info("[PotionProtection] Checking config for updates..");
		
		//UPDATE 0.1.
		if(plugin.configManager.configVersion.equals("0.1"))
		{
			// Adds Y Bottom "0" and Y Top "256", stored as strings, to every enabled world and
			// saves worlds.yml.
			newVersion = "0.1b";
			// FIX WORLDS.YML
			File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
			FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(configFile);
			fileConfig.load(configFile);
			ConfigurationSection config = fileConfig.getConfigurationSection("Enabled Worlds");
			if(config.getKeys(false).size() > 0)
			{
				for(String key : config.getKeys(false))
				{
					config.set(key+".Y Bottom", "0");
					config.set(key+".Y Top", "256");
				}
				fileConfig.save(configFile);
			} 
			updated = true;
			// The assignment inside the message updates configVersion, and that is what lets the
			// next block match in the same call.
			log.info("[PotionProtection] Updated config to v" + (plugin.configManager.configVersion = newVersion) + "!");
		}
		
		if(plugin.configManager.configVersion.equals("0.1b"))
		{
			// Adds Teleprompt true and Allow Floating false to every enabled world and saves
			// worlds.yml.
			newVersion = "0.2b";
			// FIX WORLDS.YML
			File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
			FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(configFile);
			fileConfig.load(configFile);
			ConfigurationSection config = fileConfig.getConfigurationSection("Enabled Worlds");
			if(config.getKeys(false).size() > 0)
			{
				for(String key : config.getKeys(false))
				{
					config.set(key+".Teleprompt", true);
					config.set(key+".Allow Floating", false);
				}
				fileConfig.save(configFile);
			} 
			updated = true;
			log.info("[PotionProtection] Updated config to v" + (plugin.configManager.configVersion = newVersion) + "!");
		}
		
		if(plugin.configManager.configVersion.equals("0.2b"))
		{
		}
		
		if(plugin.configManager.configVersion.equals("0.3b"))
		{
		}
		
		if(plugin.configManager.configVersion.equals("0.4b"))
		{
		}
		
		if(plugin.configManager.configVersion.equals("0.4.1b"))
		{
		}
		
		if(plugin.configManager.configVersion.equals("0.5b"))
		{
		}
		
		if(plugin.configManager.configVersion.equals("0.6b"))
		{
			newVersion = "0.7b";
		}
		
		if(updated)
		{
		// Writes the new version back so the next load starts from it and does not repeat these
		// upgrades.
		plugin.getConfig().set("DONOTCHANGEVersion", plugin.configManager.configVersion);
		plugin.saveConfig();
		return true;
		} else {
		return false;
		}
	}

}
