package org.solmerio.engine.core.util;

import com.teamscale.commons.TeamscaleInstallationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.solmerio.lib.commons.filesystem.FileSystemUtils;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Resolves platform-specific native libraries (e.g. {@code libt4py/{platform}/libt4py.so}) to a single {@link File}
 * suitable for {@link System#load(String)} or to hand to a third-party lib that expects a file path.
 * <p>
 * In both cases, natives are <b>read-only</b>: the returned {@link File}s must not be mutated by the caller. Writes
 * are the responsibility of the caller into a separate, caller-owned directory.
 * <ul>
 * <li>If the Teamscale installation has a {@code lib/natives/} directory containing the library, returns a path inside
 * it without any extraction.</li>
 * <li>Otherwise, extracts the bundled {@code {libName}/} tree from the jar on the classpath into a temporary directory
 * that is deleted on shutdown, and returns the path there.</li>
 * </ul>
 * Callers always work with a {@code File}; the underlying strategy changes transparently based on where the code is
 * running.
 */
public final class NativeLibUtil {

	/** Name of the marker resource that identifies a native library bundled on the classpath. */
	private static final String BUNDLED_NATIVE_MARKER = ".bundled-native";

	/**
	 * Looked up once at class initialisation and null if the installation has no such directory.
	 * The per-library existence check still runs on every call.
	 */
	private static final @Nullable Path DISTRIBUTION_NATIVES_DIRECTORY = locateDistributionNativesDirectory();

	/**
	 * Caches the temp dir we copy from classpath for each {@code libName} so repeated calls don't extract twice.
	 */
	private static final ConcurrentHashMap<String, File> EXTRACTED_FROM_CLASSPATH = new ConcurrentHashMap<>();

	private NativeLibUtil() {
		throw new UtilsInstantiationNotSupportedException();
	}

	private static @Nullable Path locateDistributionNativesDirectory() {
		return TeamscaleInstallationUtils.locateRootPath("lib/natives")
				.map(Path::toAbsolutePath)
				.filter(Files::isDirectory)
				.orElse(null);
	}

	/**
	 * Returns the native library tree rooted at {@code libName}, e.g. {@code libt4py} will resolve to a directory that
	 * contains {@code libt4py/{platform}/libt4py.so}. The directory is <b>read-only</b>: do not write to it.
	 *
	 * @throws NoSuchElementException if the native lib can neither be found alongside the distribution nor on the
	 * classpath. Indicates a bug in the setup of the solmerio-engine, i.e. a missing native binary.
	 */
	public static @NonNull File getNative(String libName) {
		if (DISTRIBUTION_NATIVES_DIRECTORY != null) {
			Path libPath = DISTRIBUTION_NATIVES_DIRECTORY.resolve(libName);
			if (Files.exists(libPath)) {
				return libPath.toFile();
			}
		}
		// computeIfAbsent extracts at most once per libName. If extraction throws, nothing is
		// cached and the next call tries again.
		return EXTRACTED_FROM_CLASSPATH.computeIfAbsent(libName, NativeLibUtil::extractNow);
	}

	private static File extractNow(String libName) {
		// The classloader resolves this relative to the classpath root, e.g.
		// "libt4py/.bundled-native".
		String markerPath = libName + "/" + BUNDLED_NATIVE_MARKER;
		URL markerUrl = NativeLibUtil.class.getClassLoader().getResource(markerPath);
		if (markerUrl == null) {
			throw new NoSuchElementException("Native lib '%s' is not bundled on the classpath (no '%s' resource)."
					.formatted(libName, markerPath));
		}

		try {
			// Only markers packaged in a jar or zip are supported. Any other URL kind ends in an
			// IllegalStateException.
			if (!(markerUrl.openConnection() instanceof JarURLConnection connection)) {
				throw new IOException("Native lib marker '%s' is not inside a jar/zip.".formatted(markerUrl));
			}
			Path targetDir = FileSystemUtils.getTemporaryDirectoryDeletedOnShutdown("teamscale-natives-" + libName + "-")
					.getPath();
			// An own, uncached JarFile: closing the cached one would break every other user of the jar.
			connection.setUseCaches(false);
			try (JarFile jarFile = connection.getJarFile()) {
				copyEntriesUnder(jarFile, libName + "/", targetDir);
			}
			// Entries keep their full names, so "libt4py/linux/libt4py.so" lands at
			// targetDir/libt4py/linux/libt4py.so, and the returned directory is targetDir/libt4py.
			return targetDir.resolve(libName).toFile();
		} catch (IOException e) {
			throw new IllegalStateException("Failed to extract native lib '%s' from classpath".formatted(libName), e);
		}
	}

	private static void copyEntriesUnder(JarFile jarFile, String prefix, Path targetDir) throws IOException {
		Enumeration<JarEntry> entries = jarFile.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			// Directory entries are skipped because the parents of each file are created on demand
			// below.
			if (!entry.getName().startsWith(prefix) || entry.isDirectory()) {
				continue;
			}
			Path destination = targetDir.resolve(entry.getName()).normalize();
			Files.createDirectories(destination.getParent());
			try (InputStream in = jarFile.getInputStream(entry)) {
				// Replacing means an entry name seen twice ends with the last copy's content.
				Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
