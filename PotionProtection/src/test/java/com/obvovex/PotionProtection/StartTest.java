/*
 * Starts a server through ServerFixture in a fresh temporary folder and checks, from the plug-in's
 * state and from what the fixture logged, how the plug-in starts up. The first test installs
 * settings before starting. It expects the plug-in to be enabled, to have found WorldGuard,
 * WorldEdit and Vault, and to have filled its econ and perms links. The second test starts twice
 * without installing settings and expects the plug-in to end up disabled both times.
 */
package com.obvovex.PotionProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	File folder;

	@Test
	void enablesWithWorldGuardWorldEditAndVault() throws Exception {
		ServerFixture.installSettings(folder);
		ServerFixture fixture = ServerFixture.start(folder);
		try {
			assertTrue(fixture.plugin.isEnabled());
			// All three log lines must appear, so the plug-in has to have looked up each of the
			// three plug-ins during this one start.
			assertTrue(fixture.logged("Found WorldGuard!") && fixture.logged("Found WorldEdit!") && fixture.logged("Found Vault!"));
			assertNotNull(fixture.plugin.econ);
			assertNotNull(fixture.plugin.perms);
			assertEquals(15, fixture.plugin.getPotSize(16421));
			assertTrue(fixture.plugin.isWorldListed("world", fixture.plugin.configManager.fenceCONFIG));
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails, so the next
			// test can start its own.
			fixture.stop();
		}
	}

	@Test
	void disablesOnFirstRunAndWithoutWorldGuard() throws Exception {
		// Nothing is installed first, so this start writes config.yml and worlds.yml into the
		// folder and then disables, because no world is enabled yet.
		ServerFixture first = ServerFixture.start(folder);
		first.stop();
		assertTrue(ServerFixture.settings(folder, "config.yml").isFile());
		assertTrue(ServerFixture.settings(folder, "worlds.yml").isFile());
		assertFalse(first.plugin.isEnabled());
		assertTrue(first.logged("No worlds enabled in worlds.yml"));

		// This start reuses the same folder, which now holds the files the first run wrote;
		// passing false gives a start in which WorldGuard is not found, as the expected log line
		// shows.
		ServerFixture noWorldGuard = ServerFixture.start(folder, false);
		noWorldGuard.stop();
		assertFalse(noWorldGuard.plugin.isEnabled());
		assertTrue(noWorldGuard.logged("Unable to find WorldGuard plugin! Stopping.."));
	}
}
