/*
 * Covers start and stop instead of play: migrating config from an older stored version, the
 * updater fetching a newer jar from a local feed, and regions written when the server stops. The
 * starts within a test share the same temporary folder, so a later start reads what the earlier
 * one left. The feed property is cleared after each test, so any other test's updater goes back to
 * the default address.
 */
package com.obvovex.PotionProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsAndStopTest {
	/**
	 * This is a worlds.yml in its older form, holding only Replace Border On Delete for world.
	 */
	static final String OLD_WORLDS = "Enabled Worlds:\n  world:\n    Replace Border On Delete: true\n";

	@TempDir
	File folder;

	@AfterEach
	void clearFeed() {
		System.clearProperty(PPUpdater.FEED_PROPERTY);
	}

	/** The shipped settings at that version; below 0.7b config.yml has no Automatic Updates. */
	void writeSettings(String version, String worlds, boolean updates) throws Exception {
		ServerFixture.installSettings(folder);
		String config = Files.readString(ServerFixture.settings(folder, "config.yml").toPath());
		// The stored version is replaced, and the Automatic Updates line is set to true, kept as
		// false at 0.7b, or removed for any other version.
		Files.writeString(ServerFixture.settings(folder, "config.yml").toPath(), config.replace("DONOTCHANGEVersion: 0.7b",
				"DONOTCHANGEVersion: " + version).replace("Automatic Updates: false\n", updates ? "Automatic Updates: true\n" : version.equals("0.7b") ? "Automatic Updates: false\n" : ""));
		if (worlds != null)
			Files.writeString(ServerFixture.settings(folder, "worlds.yml").toPath(), worlds);
	}

	List<String> steps(ServerFixture fixture) {
		// Each migration step that runs logs one such line.
		return fixture.server.log.stream().filter(line -> line.contains("Updated config to")).toList();
	}

	@Test
	void migrationRunsTheStepsAboveTheStoredVersion() throws Exception {
		List<String> versions = List.of("0.1", "0.1b", "0.2b", "0.3b", "0.4b", "0.4.1b", "0.5b", "0.6b", "0.7b", "0.8b");
		// calVer orders the release list. For example, 0.4.1b becomes (4 × 1000 + 1) × 10 + 1 =
		// 40011, and 0.5b becomes 5000 × 10 + 1 = 50001.
		for (int i = 1; i < versions.size(); i++)
			assertTrue(PPUpdater.calVer(versions.get(i - 1)) < PPUpdater.calVer(versions.get(i)), versions.get(i));

		writeSettings("0.1", OLD_WORLDS, false);
		ServerFixture fixture = ServerFixture.start(folder);
		fixture.stop();
		// From 0.1, three migration steps run. They fill in Y Bottom 0, Y Top 256, Teleprompt true
		// and Allow Floating false, then store version 0.7b with Automatic Updates turned on.
		assertEquals(3, steps(fixture).size());
		YamlConfiguration worlds = YamlConfiguration.loadConfiguration(ServerFixture.settings(folder, "worlds.yml"));
		assertEquals("0 256 true false", worlds.getString("Enabled Worlds.world.Y Bottom") + " " + worlds.getString("Enabled Worlds.world.Y Top")
				+ " " + worlds.getBoolean("Enabled Worlds.world.Teleprompt") + " " + worlds.get("Enabled Worlds.world.Allow Floating"));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(ServerFixture.settings(folder, "config.yml"));
		assertEquals("0.7b", config.getString("DONOTCHANGEVersion"));
		assertTrue(config.getBoolean("Automatic Updates"));

		// From 0.4.1b, only the step to 0.7b runs, and worlds.yml is left exactly as it was
		// written.
		writeSettings("0.4.1b", OLD_WORLDS, false);
		fixture = ServerFixture.start(folder);
		fixture.stop();
		assertEquals(List.of("[INFO] [PotionProtection] Updated config to 0.7b!"), steps(fixture));
		assertEquals(OLD_WORLDS, Files.readString(ServerFixture.settings(folder, "worlds.yml").toPath()));

		// At the current version, neither the start nor a reload runs any step, and config.yml
		// stays unchanged byte for byte.
		writeSettings("0.7b", null, false);
		String before = Files.readString(ServerFixture.settings(folder, "config.yml").toPath());
		fixture = ServerFixture.start(folder);
		fixture.type(fixture.server.getConsoleSender(), "pp reload");
		fixture.stop();
		assertEquals(0, steps(fixture).size());
		assertEquals(before, Files.readString(ServerFixture.settings(folder, "config.yml").toPath()));
	}

	@Test
	void updateDownloadsOnlyANewerVersion() throws Exception {
		// The feed base is this folder as a file URI, with the slug as a subfolder that holds
		// files.rss.
		File feed = new File(folder, "feed");
		new File(feed, "potionprotectionbyauthor").mkdirs();
		Files.writeString(new File(feed, "PotionProtection-0.8b.jar").toPath(), "0.8b");
		File rss = new File(feed, "potionprotectionbyauthor/files.rss");
		// The first item is the newest. The second item's link is never followed, because only the
		// first item is read.
		String items = "<rss><channel><item><title>PotionProtection v%s</title><link>" + new File(feed, "PotionProtection-0.8b.jar").toURI()
				+ "</link></item><item><title>PotionProtection v0.6b</title><link>none</link></item></channel></rss>";
		System.setProperty(PPUpdater.FEED_PROPERTY, feed.toURI().toString());
		writeSettings("0.7b", null, true);
		File update = new File(folder, "plugins/update/PotionProtection.jar");

		// Because the feed version matches the stored 0.7b, nothing is downloaded.
		Files.writeString(rss.toPath(), String.format(items, "0.7b"));
		ServerFixture.start(folder).stop();
		assertFalse(update.exists());

		Files.writeString(rss.toPath(), String.format(items, "0.8b"));
		ServerFixture fixture = ServerFixture.start(folder);
		fixture.stop();
		// The version is the title's last word, v0.8b. calVer drops the v, so 80001 > 70001 and
		// the jar is downloaded.
		assertTrue(fixture.logged("Downloaded version v0.8b"));
		// The jar is written to plugins/update under the plugin file's name, and its content is
		// the feed file's "0.8b".
		assertEquals("0.8b", Files.readString(update.toPath()));
	}

	@Test
	void regionsAreSavedOnStop() throws Exception {
		ServerFixture.installSettings(folder);
		ServerFixture fixture = ServerFixture.start(folder);
		fixture.throwPotion(fixture.join("steve", ClaimTest.CLAIMER), 16388, 10, 10);
		// The member is added only in memory, so finding it after a restart proves that stop saved
		// the region.
		fixture.regions().getRegion("steve_1").getMembers().addPlayer("alex");
		fixture.stop();

		fixture = ServerFixture.start(folder);
		try {
			assertTrue(fixture.regions().getRegion("steve_1").isOwner("steve"));
			assertTrue(fixture.regions().getRegion("steve_1").getMembers().contains("alex"));
		} finally {
			fixture.stop();
		}
	}
}
