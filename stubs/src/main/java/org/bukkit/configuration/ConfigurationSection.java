// Stand-in for the game server's API: a section of settings addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	Object get(String path);

	void set(String path, Object value);

	String getString(String path);

	boolean getBoolean(String path);

	int getInt(String path);

	double getDouble(String path);

	List<String> getStringList(String path);

	ConfigurationSection getConfigurationSection(String path);
}
