// Stand-in for the game server's API: loads, enables and disables plug-ins, hands events to their
// listeners and keeps the commands their plugin.yml declares.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's PluginManager is an interface that SimplePluginManager implements; here one concrete
 * class holds the plug-ins, commands and handlers itself and does no dependency handling.
 */
public class PluginManager {
	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler annotation;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.annotation = method.getAnnotation(EventHandler.class);
		}
	}

	private final Logger log = Logger.getLogger("Minecraft");
	private final Server server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	/** The command with that name or alias. */
	public Command getCommand(String label) {
		return commands.get(label.toLowerCase());
	}

	/** Adds a plug-in that the server itself holds, such as the stand-ins of WorldGuard, WorldEdit and Vault. */
	public void addPlugin(JavaPlugin plugin, String name) {
		plugin.init(server, new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName()),
				new File(server.getPluginsFolder(), name), null);
		plugins.put(name, plugin);
	}

	/** Loads a plug-in jar by its plugin.yml, as a server does for each jar in plugins/. */
	public Plugin loadPlugin(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null)
			throw new IllegalArgumentException(jar + " has no plugin.yml");
		try (InputStream in = yml.openStream()) {
			return loadPlugin(new PluginDescriptionFile(in), loader, jar);
		}
	}

	/** Loads a plug-in whose classes the given loader holds. */
	public Plugin loadPlugin(PluginDescriptionFile description, ClassLoader loader, File file) throws Exception {
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), file);
		plugins.put(description.getName(), plugin);
		// Commands are taken from plugin.yml here, at load time; Bukkit's manager adds a plug-in's
		// commands only when it enables that plug-in.
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			Object usage = entry.getValue().get("usage");
			List<String> aliases = new ArrayList<String>();
			Object alias = entry.getValue().get("aliases");
			if (alias instanceof List)
				for (Object a : (List<?>) alias)
					aliases.add(String.valueOf(a));
			else if (alias != null)
				aliases.add(String.valueOf(alias));
			Command command = new Command(entry.getKey(), usage == null ? "" : String.valueOf(usage), plugin);
			// Here a name or alias that is already taken is overwritten, so the plug-in loaded
			// last wins; Bukkit's command map keeps the first holder.
			commands.put(entry.getKey().toLowerCase(), command);
			for (String a : aliases)
				commands.put(a.toLowerCase(), command);
		}
		log.info("[" + description.getName() + "] Loading " + description.getName() + " " + description.getVersion());
		return plugin;
	}

	public void enablePlugins() {
		for (Plugin plugin : getPlugins())
			enablePlugin(plugin);
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled())
			return;
		log.info("[" + plugin.getDescription().getName() + "] Enabling " + plugin.getDescription().getName() + " "
				+ plugin.getDescription().getVersion());
		try {
			plugin.setEnabled(true);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getName() + ": " + t);
		}
	}

	public void disablePlugins() {
		List<Plugin> list = new ArrayList<Plugin>(plugins.values());
		Collections.reverse(list);
		for (Plugin plugin : list)
			disablePlugin(plugin);
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled())
			return;
		log.info("[" + plugin.getDescription().getName() + "] Disabling " + plugin.getDescription().getName() + " "
				+ plugin.getDescription().getVersion());
		try {
			plugin.setEnabled(false);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getName() + ": " + t);
		}
		server.getScheduler().cancelTasks(plugin);
		server.getServicesManager().unregisterAll(plugin);
		for (int i = handlers.size() - 1; i >= 0; i--)
			if (handlers.get(i).plugin == plugin)
				handlers.remove(i);
	}

	/** Registers the listener's @EventHandler methods; a disabled plug-in may not register. */
	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled())
			throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
		Set<Method> methods = new HashSet<Method>();
		Collections.addAll(methods, listener.getClass().getMethods());
		Collections.addAll(methods, listener.getClass().getDeclaredMethods());
		for (Method method : methods) {
			// Methods with the wrong signature are skipped silently here; Bukkit logs a severe
			// message for each one.
			if (method.getAnnotation(EventHandler.class) == null || method.getParameterTypes().length != 1
					|| !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				continue;
			method.setAccessible(true);
			handlers.add(new Handler(plugin, listener, method));
		}
	}

	/** Hands the event to each handler that takes it, by priority, lowest first. */
	public void callEvent(Event event) {
		List<Handler> matching = new ArrayList<Handler>();
		for (Handler handler : handlers)
			if (handler.method.getParameterTypes()[0].isInstance(event))
				matching.add(handler);
		matching.sort(Comparator.comparing(h -> h.annotation.priority()));
		for (Handler handler : matching) {
			if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (Throwable t) {
				log.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
						+ handler.plugin.getDescription().getName(), t);
			}
		}
	}
}
