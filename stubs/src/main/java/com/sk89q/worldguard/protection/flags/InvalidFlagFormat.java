// Stand-in for WorldGuard (plug-in named WorldGuard): input that a flag cannot take.
package com.sk89q.worldguard.protection.flags;

public class InvalidFlagFormat extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidFlagFormat(String message) {
		super(message);
	}
}
