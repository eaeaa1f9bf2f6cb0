/*
 * Loads the plugin's YAML settings: config.yml supplies the potion and permission lists, the
 * update switch and the stored config version, while worlds.yml, fence.yml and flags.yml each
 * supply one per-world ConfigurationSection kept in a public field for other classes to read.
 * loadConfig runs the steps in a fixed order: config.yml, then worlds, fences and flags, then the
 * version-driven migrations in updateConfigs. Worlds are mandatory, so a failure or an empty world
 * list disables the plugin and skips every later step, while fence and flag failures are only
 * logged. loadLang runs separately and fills the message section on its own.
 */
package com.obvovex.PotionProtection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

@SuppressWarnings("deprecation")
public class PPConfigManager {
	
	Logger log = Logger.getLogger("Minecraft");
	public PotionProtection plugin;
	
	/**
	 * Each section is null until its loader runs; a file without the expected top-level section
	 * sets the field to null, and the loader then throws NullPointerException from getKeys.
	 */
	public ConfigurationSection worldsCONFIG, flagsCONFIG, fenceCONFIG, langCONFIG;
	public List<String> potionsList = new ArrayList<String>();
	public List<String> permissionsList = new ArrayList<String>();
	
	/**
	 * Read from DONOTCHANGEVersion in config.yml and raised in memory by updateVersion after each
	 * migration step.
	 */
	public String configVersion;
	public boolean enableUpdates;

	PPConfigManager(PotionProtection instance) {
		plugin = instance;
	}
	
	/*
	 * Loads primary config.yml file
	 */
	public void loadConfig() {
		// When checkFile reports true, saveDefaultConfig is used, which in Bukkit leaves an
		// existing file alone; otherwise the bundled config.yml is written with replace set to
		// true.
		if (plugin.fileIO.checkFile(plugin.getDataFolder() + File.separator + "config.yml")) {
			plugin.saveDefaultConfig();
		}
		else {
			plugin.saveResource("config.yml", true);
		}
		FileConfiguration config = plugin.getConfig();

		// Each entry is expected as "id:size"; an entry without a colon is not logged and gives no
		// region.
		potionsList = config.getStringList("Potions");
		permissionsList = config.getStringList("Permissions");				
		
		enableUpdates = config.getBoolean("Automatic Updates");
		// Must be read before updateConfigs runs, since every migration step compares against it.
		configVersion = config.getString("DONOTCHANGEVersion");
		
		for (String line : potionsList) {
			String[] part = line.split(":");
			if (part.length > 1)
				log.info("[PotionProtection] Using potion ID " + part[0] + " with size " + part[1] + "!");
		}
		
		try {
			int c = 0;
			// A count of 0 covers both an empty Enabled Worlds section and a first run where
			// worlds.yml was missing and has just been written from the bundled copy, so a fresh
			// install stops here until worlds are set up.
			if ((c = loadWorlds()) > 0) {
				log.info("[PotionProtection] Plugin found " + c + " enabled world(s) in config!");
			}
			else {
				log.info("[PotionProtection] WARNING: No worlds enabled in worlds.yml!!!");
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		} catch (FileNotFoundException e) { log.info("[PotionProtection] Exception trying to find worlds.yml"); 
										plugin.getServer().getPluginManager().disablePlugin(plugin); return;
		} catch (NullPointerException e) {  log.info("[PotionProtection] Exception: worlds.yml is invalid! Delete file and type /pp reload"); 
											plugin.getServer().getPluginManager().disablePlugin(plugin); return;
		} catch (IOException e) { 	log.info("[PotionProtection] Exception trying to read/write from worlds.yml"); 
									plugin.getServer().getPluginManager().disablePlugin(plugin); return;
		} catch (InvalidConfigurationException e) { log.info("[PotionProtection] No worlds enabled!"); 
											plugin.getServer().getPluginManager().disablePlugin(plugin); return;
		}
		
		// Fences and flags are optional: their failures are logged but neither disables the plugin
		// nor stops the later steps.
		try {
			int c = 0;
			if ((c = loadFences()) > 0) {
				log.info("[PotionProtection] Enabled border in " + c + " world(s)!");
			}
		} catch (FileNotFoundException e) { log.info("[PotionProtection] Exception trying to find fences.yml"); 
		} catch (NullPointerException e) {  log.info("[PotionProtection] Exception: fences.yml is invalid! Delete file and type /pp reload"); 
		} catch (IOException e) { 	log.info("[PotionProtection] Exception trying to read/write from fences.yml"); 
		} catch (InvalidConfigurationException e) { log.info("[PotionProtection] No fence/borders enabled!");
		}
		
		try {
			int c = 0;
			if ((c = loadFlags()) > 0) {
				log.info("[PotionProtection] Enabled automatic flags on " + c + " world(s)!");
			}
		} catch (FileNotFoundException e) { log.info("[PotionProtection] Exception trying to find flags.yml"); 
		} catch (NullPointerException e) {  log.info("[PotionProtection] Exception: flags.yml is invalid! Delete file and type /pp reload"); 
		} catch (IOException e) { 	log.info("[PotionProtection] Exception trying to read/write from flags.yml"); 
		} catch (InvalidConfigurationException e) { log.info("[PotionProtection] No automatic flags enabled!");
		}
		
		/* SELF UPDATER */
		try {
			// Runs last because it needs configVersion and a readable worlds.yml; an exception
			// from a migration step is logged with its stack trace and leaves the plugin enabled.
			updateConfigs();
		} catch (Exception e) { log.info("[PotionProtection] Exception trying to update config!"); e.printStackTrace(); }
	}
	
	/*/
	 * Loads special configurations
	/*/
	public int loadLang() {
		// Returns the number of keys under Messages, or 0 when the file was missing (the bundled
		// copy is written but not read on this call), when the section is empty, or when loading
		// fails.
		int count = 0;
		
		File configFile = new File(plugin.getDataFolder() + File.separator + "lang.yml");
		if (plugin.fileIO.checkFile(configFile.getAbsolutePath())) {
			try {
				FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
			    // loadConfiguration swallows read and syntax errors, so this second load on the
			    // same file is what lets a bad file throw.
			    config.load(configFile);

				langCONFIG = config.getConfigurationSection("Messages");
				if (langCONFIG.getKeys(false).size() > 0) {
					for (@SuppressWarnings("unused") String w : langCONFIG.getKeys(false)) {
						count++;
					}
					return count;
				}
			} catch (Exception e) { log.info("[PotionProtection] Exception trying to load lang.yml - is it empty?"); }
		}
		else {
			plugin.saveResource("lang.yml", true);
		}
		return count;
	}
	
	/**
	 * When the file is absent it writes the bundled worlds.yml and returns 0 without reading it;
	 * exceptions propagate so loadConfig decides whether to disable the plugin or only log.
	 */
	public int loadWorlds() throws FileNotFoundException, IOException, InvalidConfigurationException, NullPointerException {
		File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
		if (plugin.fileIO.checkFile(configFile.getAbsolutePath())) {
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		    config.load(configFile);

			worldsCONFIG = config.getConfigurationSection("Enabled Worlds");
			return worldsCONFIG.getKeys(false).size();
		}
		else {
			plugin.saveResource("worlds.yml", true);
			return 0;
		}
	}
	
	/**
	 * Same pattern as loadWorlds, for flags.yml and its Flag Worlds section.
	 */
	public int loadFlags() throws FileNotFoundException, IOException, InvalidConfigurationException, NullPointerException {
		File configFile = new File(plugin.getDataFolder() + File.separator + "flags.yml");
		if (plugin.fileIO.checkFile(configFile.getAbsolutePath())) {
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		    config.load(configFile);

			flagsCONFIG = config.getConfigurationSection("Flag Worlds");
			return flagsCONFIG.getKeys(false).size();
		}
		else {
			plugin.saveResource("flags.yml", true);
			return 0;
		}
	}
	
	/**
	 * Same pattern as loadWorlds, for fence.yml and its Fence Worlds section.
	 */
	public int loadFences() throws FileNotFoundException, IOException, InvalidConfigurationException, NullPointerException {
		File configFile = new File(plugin.getDataFolder() + File.separator + "fence.yml");
		if (plugin.fileIO.checkFile(configFile.getAbsolutePath())) {
			FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		    config.load(configFile);

			fenceCONFIG = config.getConfigurationSection("Fence Worlds");
			return fenceCONFIG.getKeys(false).size();
		}
		else {
			plugin.saveResource("fence.yml", true);
			return 0;
		}
	}
	
	/**
	 * Steps run in ascending version order, each only when PPUpdater.calVer ranks the stored
	 * version below its target; updateVersion after each step raises configVersion for the next
	 * check. Example: a config stored at 0.1b skips the first step and gets the 0.2b and 0.7b
	 * steps.
	 */
	public void updateConfigs() throws IOException {
		String newVersion = "";
		log.info("[PotionProtection] Checking config for updates..");
		
		/* Add new top/bottom configs to worlds.yml */
		newVersion = "0.1b";
		if ((PPUpdater.calVer(configVersion))
				<
				PPUpdater.calVer(newVersion)) {
			
			// Reloads worlds.yml from disk, so the worldsCONFIG loaded earlier lacks the added
			// keys until worlds are loaded again.
			File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
			FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(configFile);
			ConfigurationSection config = fileConfig.getConfigurationSection("Enabled Worlds");
				
			// Worlds that already have these keys are overwritten with the defaults.
			if (config.getKeys(false).size() > 0) {
				for (String w : config.getKeys(false)) {
					config.set(w + ".Y Bottom", "0");
					config.set(w + ".Y Top", "256");
				}
				fileConfig.save(configFile);
			}
			log.info("[PotionProtection] Updated config to v" + newVersion + "!");
			updateVersion(newVersion);
		}
		
		/* Add teleport prompt and floating fence config */
		newVersion = "0.2b";
		if ((PPUpdater.calVer(configVersion))
				<
				PPUpdater.calVer(newVersion)) {
			
			File configFile = new File(plugin.getDataFolder() + File.separator + "worlds.yml");
			FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(configFile);
			ConfigurationSection config = fileConfig.getConfigurationSection("Enabled Worlds");
				
			if (config.getKeys(false).size() > 0) {
				for (String w : config.getKeys(false)) {
					config.set(w + ".Teleprompt", true);
					config.set(w + ".Allow Floating", false);
				}
				fileConfig.save(configFile);
			}
			log.info("[PotionProtection] Updated config to v" + newVersion + "!");
			updateVersion(newVersion);
		}
		
		/* Add automatic update checks */
		newVersion = "0.7b";
		if ((PPUpdater.calVer(configVersion))
				<
				PPUpdater.calVer(newVersion)) {
			
			// enableUpdates was already read in loadConfig, so this value takes effect only on the
			// next load.
			plugin.getConfig().set("Automatic Updates", true);
			plugin.saveConfig();
			
			log.info("[PotionProtection] Updated config to " + newVersion + "!");
			updateVersion(newVersion);
		}
	}
	
	/**
	 * Saves config.yml right after each step, so if a later step throws, the steps already done
	 * are not repeated on the next load.
	 */
	private void updateVersion(String newVersion) {
		configVersion = newVersion;
		plugin.getConfig().set("DONOTCHANGEVersion", newVersion);
		plugin.saveConfig();
	}
}
