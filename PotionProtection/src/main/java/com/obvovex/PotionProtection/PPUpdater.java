package com.obvovex.PotionProtection;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Checks the plugin's file feed, an RSS list at <base><slug>/files.rss with the newest file first,
 * and downloads a newer version into the server's update folder. The base is the system property
 * potionprotection.feed; by default the plugin's page.
 */
public class PPUpdater {
	Logger log = Logger.getLogger("Minecraft");
	public static final String FEED_PROPERTY = "potionprotection.feed";

	public enum UpdateType {
		DEFAULT
	}

	/**
	 * The newest item's title ends in its version and its link is the file. A failed check is only
	 * logged, so the plugin goes on.
	 */
	public PPUpdater(Plugin plugin, String slug, File file, UpdateType type, boolean announce) {
		// The base is joined to the slug with no separator, so it must end in a slash. Base "B/"
		// and slug "s" give "B/s/files.rss".
		String feed = System.getProperty(FEED_PROPERTY, "http://plugins.example/server-mods/") + slug + "/files.rss";
		try {
			Element item;
			try (InputStream in = open(feed)) {
				// A feed with no item leaves item null. The next line then throws, and the outer
				// catch logs it.
				item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
			}
			String title = item.getElementsByTagName("title").item(0).getTextContent().trim();
			// The version is the text after the last space, so a title "PotionProtection 0.4.1b"
			// gives "0.4.1b". A title with no space is taken whole.
			String version = title.substring(title.lastIndexOf(' ') + 1);
			if (calVer(version) > calVer(plugin.getDescription().getVersion())) {
				// The file has the same name as the running jar, so the download replaces it when
				// the server restarts.
				File target = new File(plugin.getServer().getUpdateFolderFile(), file.getName());
				target.getParentFile().mkdirs();
				try (InputStream in = open(item.getElementsByTagName("link").item(0).getTextContent().trim())) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				if (announce)
					log.info("[PotionProtection] Downloaded version " + version + " to " + target + "! It is installed when the server restarts.");
			} else if (announce) {
				log.info("[PotionProtection] No update found, running the newest version.");
			}
		} catch (Exception e) {
			log.info("[PotionProtection] Failed to check for updates at " + feed + ": " + e);
		}
	}

	private InputStream open(String address) throws Exception {
		URLConnection connection = new URL(address).openConnection();
		// This runs inside onEnable, so the timeouts cap how long startup waits on a slow feed.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection.getInputStream();
	}

	/**
	 * Turns a version such as "0.4.1b" into a number that orders the plugin's versions: up to three
	 * numbers of below 1000 each, and a trailing "b" counts after the plain number, so
	 * 0.1 < 0.1b < 0.2b < 0.4b < 0.4.1b < 0.5b.
	 */
	public static long calVer(String version) {
		// For example, "0.4.1b" keeps "0.4.1", giving parts 0, 4, 1 and the number 4001, then
		// 40011 with the b. A part of 1000 or more spills into the next place, and a fourth part
		// is ignored.
		String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
		long result = 0;
		for (int i = 0; i < 3; i++)
			result = result * 1000 + (i < parts.length && parts[i].length() > 0 ? Long.parseLong(parts[i]) : 0);
		return result * 10 + (version.endsWith("b") ? 1 : 0);
	}
}
