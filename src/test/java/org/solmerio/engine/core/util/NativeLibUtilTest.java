/*
 * Checks that NativeLibUtil.getNative finds a native lib either from the installation root or by
 * extracting it from a jar on the class path. It also checks that a second call returns the same
 * directory and that an unknown name throws. The two lookup tests run main in a separate JVM,
 * which takes the written jar and the lib name, and compare its printed lines. main prints the
 * directory, whether a second call matches it, every file under it with its content, and a further
 * jar resource.
 */
package org.solmerio.engine.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solmerio.engine.core.ForkedJvm;

/** Tests {@link NativeLibUtil}. */
class NativeLibUtilTest {

	/**
	 * JUnit supplies a fresh directory for each test and removes it afterward.
	 */
	@TempDir
	Path directory;

	/**
	 * Prints the directory of the native lib named by the argument, whether a second call gives the same, and each of
	 * its files with its content, and then another resource of the jar, opened before, in a forked JVM.
	 */
	public static void main(String[] args) throws IOException {
		// Opened before getNative runs and read only at the end, so the output shows the stream
		// still works after extraction.
		InputStream other = NativeLibUtilTest.class.getClassLoader().getResourceAsStream("other/file");
		File lib = NativeLibUtil.getNative(args[0]);
		System.out.println(lib);
		System.out.println(lib.equals(NativeLibUtil.getNative(args[0])));
		try (Stream<Path> files = Files.walk(lib.toPath())) {
			// Sorted so the printed file order is fixed and the expected list can compare it line
			// by line.
			for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
				// Each file prints as its path relative to the lib directory, then "=", then its
				// content.
				System.out.println(lib.toPath().relativize(file) + "=" + Files.readString(file));
			}
		}
		System.out.println(new String(other.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Writes a jar that bundles the native lib "libdemo" beside another resource. */
	private Path writeJar() throws IOException {
		Path jar = directory.resolve("natives.jar");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
			for (String name : List.of("libdemo/.bundled-native", "libdemo/linux/libdemo.so", "other/file")) {
				out.putNextEntry(new ZipEntry(name));
				// ".bundled-native" ends in "native" and is written empty; the other two entries
				// get the text "binary".
				out.write(name.endsWith("native") ? new byte[0] : "binary".getBytes(StandardCharsets.UTF_8));
			}
		}
		return jar;
	}

	@Test
	void extractsBundledLibOnce() throws Exception {
		ForkedJvm.Result result = ForkedJvm.run(NativeLibUtilTest.class, Map.of(), List.of(), writeJar().toString(),
				"libdemo");

		List<String> lines = result.output().lines().toList();
		// The output is the failure message, so a failing run shows what the separate JVM printed.
		assertEquals(0, result.exitCode(), result.output());
		// The extracted copy lands under the temp directory; its exact path varies, so only the
		// prefix is checked.
		assertTrue(lines.get(0).startsWith(System.getProperty("java.io.tmpdir")), lines.get(0));
		// Second call matches, the empty marker and the library come out of the jar, and the other
		// resource is still readable.
		assertEquals(List.of("true", ".bundled-native=", "linux/libdemo.so=binary", "binary"), lines.subList(1, 5));
	}

	@Test
	void installationNativesComeFirst() throws Exception {
		// The property set below points the installation root here, so getNative should use this
		// directory, not the jar.
		Path installed = Files.createDirectories(directory.resolve("root/lib/natives/libdemo"));
		Files.writeString(installed.resolve("libdemo.so"), "installed");

		ForkedJvm.Result result = ForkedJvm.run(NativeLibUtilTest.class, Map.of(),
				List.of("-Dsolmerio.installation.root=" + directory.resolve("root")), writeJar().toString(), "libdemo");

		// The installed path is returned as is, and only the installed file is listed, with its
		// own content.
		assertEquals(List.of(installed.toString(), "true", "libdemo.so=installed", "binary"),
				result.output().lines().toList());
	}

	@Test
	void unknownLibIsRefused() {
		// Called in this JVM, where no lib of that name is found.
		assertThrows(NoSuchElementException.class, () -> NativeLibUtil.getNative("no-such-lib"));
	}
}
