package com.obvovex.PotionProtection;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class FileIO {

	public static PotionProtection plugin;

	Logger log = Logger.getLogger("Minecraft");

	FileIO(PotionProtection instance) {

		plugin = instance;

	}

	/**
	 * Creates the file only when nothing exists at that path, and an existing file is never
	 * truncated.
	 */
	public void checkFileCreate(String theFile) {

		// check if file exists

		if (!checkFile(theFile)) {

			// if file does not exist, create it
			try {

				File file = new File(theFile);

				// Without this, createNewFile throws an IOException when the parent folders do not
				// exist yet; a bare file name has no parent folder to make.
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();

				file.createNewFile();

			} catch (IOException e) {

				log.info("[PotionProtection] IOException trying to create "
						+ theFile + "!");
				e.printStackTrace();

			}

		}

	}

	public boolean checkFile(String theFile) {

		File file = new File(theFile);

		if (file.exists()) {

			return true;

		} else {

			return false;

		}

	}

}
