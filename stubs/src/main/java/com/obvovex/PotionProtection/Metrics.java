// Stand-in for the plug-in statistics client (Metrics), which would report to a statistics service
// that cannot be reached here: it contacts nothing.
package com.obvovex.PotionProtection;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	/** Reports nothing; false, as nothing was started. */
	public boolean start() {
		return false;
	}
}
