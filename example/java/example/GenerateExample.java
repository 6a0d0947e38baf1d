package example;

import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.GradleProjectView;
import hope.proto.ui.beans.UIConfiguration;
import hope.proto.ui.engine.VueEngine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import tools.jackson.databind.ObjectMapper;

/**
 * Does the host build plugin's part: reads a project's UI configuration, names the API modules and
 * starts VueEngine.
 * Arguments: the project directory, the configuration file within it (YAML, or JSON when the name
 * ends in .json), then the module directories and jars.
 */
public class GenerateExample {

    public static void main(String[] args) throws IOException {
        Path projectDir = Path.of(args[0]);
        String resourceName = args[1];
        ObjectMapper mapper = resourceName.endsWith(".json") ? JsonParser.INSTANCE.MAPPER : JsonParser.INSTANCE.YAML;
        UIConfiguration configuration = mapper.readValue(Files.readString(projectDir.resolve(resourceName)), UIConfiguration.class);
        configuration._resourceName = resourceName;
        GradleProjectView view = new GradleProjectView(new GradleProjectView.ProjectBuilder(projectDir.toString()), false,
                Arrays.asList(args).subList(2, args.length));
        new VueEngine(configuration, view);
    }
}
