// Stand-in for an outside installation-utils class, which no registry serves.
package com.teamscale.commons;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/**
 * Locates files of the installation. The installation root is the directory named by the system property
 * {@value #INSTALLATION_ROOT_PROPERTY}; without it, nothing is found.
 */
public final class TeamscaleInstallationUtils {

	/** The system property naming the installation root. */
	private static final String INSTALLATION_ROOT_PROPERTY = "solmerio.installation.root";

	private TeamscaleInstallationUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** Returns the given relative path under the installation root. */
	public static Optional<Path> locateRootPath(String relativePath) {
		return Optional.ofNullable(System.getProperty(INSTALLATION_ROOT_PROPERTY))
				.map(root -> Path.of(root, relativePath));
	}

	/** Returns the file of the given name in the installation's config directory, if it exists. */
	public static Optional<Path> locateConfigFile(String name) {
		return locateRootPath("config").map(config -> config.resolve(name)).filter(Files::exists);
	}
}
