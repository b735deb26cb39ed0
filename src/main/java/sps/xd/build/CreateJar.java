package sps.xd.build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

/**
 * Packs compiled Xtencil classes and their .xtl files into a jar.
 */
public class CreateJar {

	/**
	 * @param files the files to pack; those under baseDir keep their path below it (package
	 *            folders), the others (.xtl files) go to the root of the jar
	 * @param includeManifest add META-INF/MANIFEST.MF
	 * @param useCompression deflate the entries, else store them
	 * @param verbose print each entry on the console
	 */
	public void create(List<File> files, File baseDir, File jarFile, boolean includeManifest, boolean useCompression,
			boolean verbose) throws IOException {
		String base = baseDir == null ? null : baseDir.getCanonicalPath() + File.separator;
		File dir = jarFile.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Set<String> names = new HashSet<String>();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile));
		try {
			if (includeManifest) {
				Manifest manifest = new Manifest();
				manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				manifest.write(bytes);
				names.add(JarFile.MANIFEST_NAME);
				put(out, JarFile.MANIFEST_NAME, bytes.toByteArray(), System.currentTimeMillis(), useCompression);
			}
			for (File f : files) {
				String path = f.getCanonicalPath();
				String name = base != null && path.startsWith(base)
						? path.substring(base.length()).replace(File.separatorChar, '/') : f.getName();
				if (!names.add(name)) {
					continue;
				}
				if (verbose) {
					System.out.println("adding " + name);
				}
				put(out, name, Files.readAllBytes(f.toPath()), f.lastModified(), useCompression);
			}
		} finally {
			out.close();
		}
	}

	private static void put(JarOutputStream out, String name, byte[] data, long time, boolean compress)
			throws IOException {
		JarEntry e = new JarEntry(name);
		e.setTime(time);
		if (!compress) {
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCompressedSize(data.length);
			e.setCrc(crc.getValue());
		}
		out.putNextEntry(e);
		out.write(data);
		out.closeEntry();
	}
}
