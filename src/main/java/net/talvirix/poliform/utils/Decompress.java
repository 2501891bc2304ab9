package net.talvirix.poliform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, creating the folder and the entries' sub folders.
 */
public class Decompress {
	private String zipFile;
	private String targetDir;

	public Decompress(String zipFile, String targetDir) {
		this.zipFile = zipFile;
		this.targetDir = targetDir;
	}

	/**
	 * Errors are traced, not thrown: the callers look for the unpacked files afterwards.
	 */
	public void unzipFile() {
		File target = new File(targetDir);
		target.mkdirs();
		try {
			String targetPath = target.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry entry;
				byte[] buffer = new byte[4096];
				while ((entry = zin.getNextEntry()) != null) {
					File out = new File(target, entry.getName());
					// entries that would land outside the target folder are skipped
					if (!out.getCanonicalPath().startsWith(targetPath))
						continue;
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						int count;
						while ((count = zin.read(buffer)) != -1)
							os.write(buffer, 0, count);
					} finally {
						os.close();
					}
				}
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			Utils.getInstance().Trace("Errore decompressione " + zipFile + ": " + e.getMessage());
		}
	}
}
