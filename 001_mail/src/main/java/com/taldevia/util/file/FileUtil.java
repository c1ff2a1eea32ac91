package com.taldevia.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

	public static String getSystemTempDirPath() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Deletes the directory and all it holds; nothing to do when it is absent.
	 */
	public static void deleteDirectory(final String aPath) throws IOException {
		deleteFile(new File(aPath));
	}

	private static void deleteFile(final File aFile) throws IOException {
		final File[] aChildList = aFile.listFiles();
		if (aChildList != null) {
			for (final File aChild : aChildList) {
				deleteFile(aChild);
			}
		}
		Files.deleteIfExists(aFile.toPath());
	}

	public static void createDirectory(final String aPath) throws IOException {
		Files.createDirectories(new File(aPath).toPath());
	}

	public static void createFile(final String aPath) throws IOException {
		Files.createFile(new File(aPath).toPath());
	}

	public static byte[] getData(final File aFile) throws IOException {
		return Files.readAllBytes(aFile.toPath());
	}

	/**
	 * Writes the text to the file, making its missing parent directories.
	 */
	public static void setContent(final String aPath, final String aContent) throws IOException {
		final File aFile = new File(aPath).getAbsoluteFile();
		createDirectory(aFile.getParent());
		Files.write(aFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
	}

}
