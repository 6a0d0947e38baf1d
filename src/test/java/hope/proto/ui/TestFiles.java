/*
 * Sets up and runs the tests' temporary projects: copy mirrors a directory tree, write and read
 * handle single files, and run hands the engine the same argument list the example runner takes.
 */
package hope.proto.ui;

import example.GenerateExample;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Files of the temporary projects the tests run on.
 */
public final class TestFiles {

    /**
     * Relative, so it resolves against the working directory the tests start in.
     */
    public static final Path SAMPLE = Path.of("example/sample");

    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path each : walk.toList()) {
                // The root itself relativizes to an empty path, so it maps onto to; going through
                // toString lets the two trees sit on different file systems.
                Path target = to.resolve(from.relativize(each).toString());
                if (Files.isDirectory(each)) Files.createDirectories(target);
                else Files.copy(each, target);
            }
        }
    }

    public static void write(Path file, String body) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, body);
    }

    public static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    /** Runs the engine on the project as the host does, through the example's runner. */
    public static void run(Path project, String resourceName, String... uiFroms) throws IOException {
        GenerateExample.main(Stream.concat(Stream.of(project.toString(), resourceName), Stream.of(uiFroms)).toArray(String[]::new));
    }
}
