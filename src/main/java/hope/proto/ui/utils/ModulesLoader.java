/*
 * Finds apihug.json descriptors in extra module directories or jar files and returns each one's
 * text with the folder it sits in. load classifies each input path. It hands a directory's
 * src/main/resources subfolder to scanDirectory and a jar to scanJar, and keeps a module only when
 * its scan yields exactly one descriptor. Both scanners log and swallow read errors, so a bad
 * input adds nothing rather than failing the whole load.
 */
package hope.proto.ui.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModulesLoader {

    public static final String APIHUG_JSON = "apihug.json";

    public record JsonResource(String name, String path, String body) {
        /**
         * Explicit canonical constructor that fills defaults so callers never see null: a missing
         * path becomes "." (the scan root) and a missing body becomes an empty string.
         */
        public JsonResource(String name, String path, String body) {
            this.name = name;
            this.path = (path != null) ? path : ".";
            this.body = (body != null) ? body : "";
        }
    }

    /**
     * Pairs the caller's original input string, not the normalized absolute path, with the single
     * descriptor found in it.
     */
    public record ApiHugResource(String path, JsonResource resource) {
    }

    static Logger logger = LoggerFactory.getLogger(ModulesLoader.class);

    public static List<ApiHugResource> load(final List<String> extraResources) {
        if (extraResources == null) {
            return Collections.emptyList();
        }
        final List<ApiHugResource> resources = new ArrayList<>();
        for (String resource : extraResources) {
            // Resolved against the working directory and normalized only for the file-type checks;
            // the untouched input string is what gets stored in the result.
            final Path path = Paths.get(resource).toAbsolutePath().normalize();
            if (Files.isDirectory(path)) {
                final Path resourceDir = path.resolve("src/main/resources");
                final List<JsonResource> jsonResources = scanDirectory(resourceDir);
                // Zero descriptors or more than one are both skipped without any log message, so a
                // module with two apihug.json files is silently dropped.
                if (jsonResources.size() == 1) {
                    resources.add(new ApiHugResource(resource, jsonResources.get(0)));
                }
            } else if (Files.isRegularFile(path) && resource.endsWith(".jar")) {
                final List<JsonResource> jsonResources = scanJar(path);
                if (jsonResources.size() == 1) {
                    resources.add(new ApiHugResource(resource, jsonResources.get(0)));
                }
            }
        }
        return resources;
    }

    public static List<JsonResource> scanDirectory(Path rootDir) {
        List<JsonResource> results = new ArrayList<>();

        // The walk stream must be closed to release directory handles; a missing rootDir throws
        // here, is caught below and yields an empty list.
        try (Stream<Path> walk = Files.walk(rootDir)) {
            walk.filter(Files::isRegularFile)
                    .filter(path -> APIHUG_JSON.equals(path.getFileName().toString()))
                    .forEach(jsonPath -> {
                        try {
                            String body = Files.readString(jsonPath, StandardCharsets.UTF_8);

                            // 相对路径：例如 "com/example" 或 "example" 或 "."
                            Path relPath = rootDir.relativize(jsonPath.getParent());
                            String modulePath = relPath.toString();
                            if (modulePath.isEmpty()) {
                                modulePath = ".";  // 根目录
                            }

                            JsonResource res = new JsonResource(
                                    jsonPath.getFileName().toString(),
                                    modulePath,
                                    body
                            );
                            results.add(res);
                        } catch (IOException e) {
                            logger.warn("Failed to read file: {} - {}", jsonPath, e.getMessage());
                        }
                    });
        } catch (Throwable e) {
            logger.warn("Error scanning directory: {} - {}", rootDir, e.getMessage());
        }

        return results;
    }

    public static List<JsonResource> scanJar(Path jarPath) {
        List<JsonResource> results = new ArrayList<>();

        try (JarFile jarFile = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();

            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory()) continue;

                String name = entry.getName();
                // Jar entry names use '/', so Paths.get splits "META-INF/api/apihug.json" into
                // file name "apihug.json" and parent "META-INF/api".
                String fileName = Paths.get(name).getFileName().toString(); // 提取文件名部分

                if (APIHUG_JSON.equals(fileName)) {
                    try (InputStream is = jarFile.getInputStream(entry)) {
                        String body = new String(is.readAllBytes(), StandardCharsets.UTF_8);

                        // 从 entry 路径解析 module path（相对于 JAR 根）
                        Path entryPath = Paths.get(name);
                        Path parent = entryPath.getParent();
                        // A descriptor at the jar root has no parent and is reported with path
                        // ".", matching what scanDirectory reports for its root.
                        String modulePath = (parent != null) ? parent.toString() : ".";

                        JsonResource res = new JsonResource(fileName, modulePath, body);
                        results.add(res);
                    } catch (Throwable e) {
                        // One unreadable entry is logged and skipped; the loop carries on with the
                        // remaining entries.
                        logger.warn("Failed to read JAR entry: {} - {}", name, e.getMessage());
                    }
                }
            }
        } catch (Throwable e) {
            logger.warn("Error scanning JAR: {} - {}", jarPath, e.getMessage());
        }

        return results;
    }

}
