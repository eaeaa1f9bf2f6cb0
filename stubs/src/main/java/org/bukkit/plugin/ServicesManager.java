// Stand-in for the game server's API: services registered by class.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServicesManager {
	private final List<RegisteredServiceProvider<?>> registrations = new ArrayList<RegisteredServiceProvider<?>>();

	public <T> void register(Class<T> service, T provider, Plugin plugin) {
		registrations.add(new RegisteredServiceProvider<T>(service, provider, plugin));
	}

	/** The first provider registered for that class, or null. */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		// The first registration wins here; Bukkit picks the one with the highest ServicePriority.
		for (RegisteredServiceProvider<?> registration : registrations)
			if (registration.getService() == service)
				return (RegisteredServiceProvider<T>) registration;
		return null;
	}

	public void unregisterAll(Plugin plugin) {
		for (Iterator<RegisteredServiceProvider<?>> it = registrations.iterator(); it.hasNext();)
			if (it.next().getPlugin() == plugin)
				it.remove();
	}
}
