// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utility methods for the file system. */
public final class FileSystemUtils {

	private FileSystemUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/**
	 * Creates a new temporary directory whose name starts with the prefix. It is deleted with all its content when the
	 * JVM shuts down.
	 */
	public static TemporaryDirectory getTemporaryDirectoryDeletedOnShutdown(String prefix) throws IOException {
		Path path = Files.createTempDirectory(prefix);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (Stream<Path> paths = Files.walk(path)) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				// Nothing is left to report to at shutdown.
			}
		}));
		return new TemporaryDirectory(path);
	}

	/** A temporary directory. */
	public static final class TemporaryDirectory {

		/** The directory's path. */
		private final Path path;

		private TemporaryDirectory(Path path) {
			this.path = path;
		}

		/** Returns the directory's path. */
		public Path getPath() {
			return path;
		}
	}
}
