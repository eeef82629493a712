package io.util;

import java.io.File;

public final class FileDeleter {
	/** Deletes a file, or a directory with everything under it. */
	public static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children)
			deleteRecursively(child);
		file.delete();
	}
}
