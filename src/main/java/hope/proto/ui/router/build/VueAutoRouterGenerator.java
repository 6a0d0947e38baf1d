package hope.proto.ui.router.build;

import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.GradleProjectView;
import hope.proto.ui.beans.MenuView;
import hope.proto.ui.beans.RouterView;
import hope.proto.ui.beans.UIConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.ObjectMapper;

/**
 * Turns the .vue files under an app's view dir into routerDir/routes.ts, then hands the routes to
 * MenuGenerator for the app's menus.
 */
public class VueAutoRouterGenerator {

    private static final Logger logger = LoggerFactory.getLogger(VueAutoRouterGenerator.class);
    private static final ObjectMapper jsonMapper = JsonParser.INSTANCE.MAPPER;
    private static final Pattern ROUTE_BLOCK = Pattern.compile("(?s)<route(?:\\s[^>]*)?>(.*?)</route>");

    final GradleProjectView gradleProjectView;
    final UIConfiguration.App app;
    final Path viewDir;
    final Path routerDir;
    final UIConfiguration uiConfiguration;

    public List<MenuView> generatedMenuViews = new ArrayList<>();

    public VueAutoRouterGenerator(GradleProjectView gradleProjectView, UIConfiguration.App app, Path viewDir, Path routerDir, UIConfiguration uiConfiguration) {
        this.gradleProjectView = gradleProjectView;
        this.app = app;
        this.viewDir = viewDir;
        this.routerDir = routerDir;
        this.uiConfiguration = uiConfiguration;
    }

    public void build() {
        if (!Files.isDirectory(viewDir)) {
            logger.warn("view dir is not a directory: {}", viewDir);
            return;
        }
        try {
            // route -> its view file, in sorted file order
            Map<RouterView, Path> views = new LinkedHashMap<>();
            try (Stream<Path> walk = Files.walk(viewDir)) {
                for (Path file : walk.filter(it -> Files.isRegularFile(it) && it.toString().endsWith(".vue")).sorted().toList()) {
                    views.put(route(file), file);
                }
            }
            List<RouterView> routes = nest(new ArrayList<>(views.keySet()));
            writeRoutes(routes, views);

            MenuGenerator menuGenerator = new MenuGenerator(app, routes, routerDir.resolve("menus"), gradleProjectView);
            generatedMenuViews = menuGenerator.generate();
            menuGenerator.writeOutput();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The route of one view: name and path derived from the file's place under viewDir, unless its
     * route block sets them.
     */
    private RouterView route(final Path file) throws IOException {
        String relative = viewDir.relativize(file).toString().replace('\\', '/');
        List<String> segments = new ArrayList<>(Arrays.asList(relative.substring(0, relative.length() - ".vue".length()).split("/")));
        String name = segments.stream().map(StringUtils::capitalize).collect(Collectors.joining());
        if ("index".equals(segments.get(segments.size() - 1))) {
            segments.remove(segments.size() - 1);
        }
        RouterView route = null;
        Matcher block = ROUTE_BLOCK.matcher(Files.readString(file, StandardCharsets.UTF_8));
        if (block.find()) {
            try {
                route = JsonParser.INSTANCE.parser(block.group(1).trim(), RouterView.class);
            } catch (RuntimeException e) {
                logger.warn("route block of {} is not valid JSON: {}", file, e.getMessage());
            }
        }
        if (route == null) {
            route = new RouterView();
        }
        if (route.getName() == null) {
            route.setName(name);
        }
        if (route.getPath() == null) {
            route.setPath("/" + String.join("/", segments));
        }
        return route;
    }

    /**
     * A route whose path starts with another route's path and "/" becomes a child of the longest
     * such route.
     */
    private static List<RouterView> nest(final List<RouterView> all) {
        List<RouterView> topLevel = new ArrayList<>();
        for (RouterView route : all) {
            RouterView parent = null;
            for (RouterView candidate : all) {
                if (candidate != route && route.getPath().startsWith(candidate.getPath() + "/")
                        && (parent == null || candidate.getPath().length() > parent.getPath().length())) {
                    parent = candidate;
                }
            }
            if (parent == null) {
                topLevel.add(route);
            } else {
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<>());
                }
                parent.getChildren().add(route);
            }
        }
        return topLevel;
    }

    private void writeRoutes(final List<RouterView> routes, final Map<RouterView, Path> views) throws IOException {
        Path routesFile = routerDir.resolve("routes.ts");
        if (Files.exists(routesFile) && Files.readAllLines(routesFile, StandardCharsets.UTF_8).stream().anyMatch(it -> it.startsWith(Utils.HOPE_NO_MERGER))) {
            logger.info("routes kept, it carries {}: {}", Utils.HOPE_NO_MERGER, routesFile);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("// @Generated by hope UI\n");
        sb.append("import type { RouteRecordRaw } from 'vue-router'\n\n");
        sb.append("export const routes: RouteRecordRaw[] = [\n");
        appendRoutes(sb, routes, views, "  ");
        sb.append("]\n\nexport default routes\n");
        Files.createDirectories(routerDir);
        Files.writeString(routesFile, sb.toString(), StandardCharsets.UTF_8);
        logger.info("Generated routes: {}", routesFile);
    }

    private void appendRoutes(final StringBuilder sb, final List<RouterView> routes, final Map<RouterView, Path> views, final String indent) {
        for (RouterView route : routes) {
            String component = routerDir.relativize(views.get(route)).toString().replace('\\', '/');
            sb.append(indent).append("{\n");
            sb.append(indent).append("  name: ").append(jsonMapper.writeValueAsString(route.getName())).append(",\n");
            sb.append(indent).append("  path: ").append(jsonMapper.writeValueAsString(route.getPath())).append(",\n");
            sb.append(indent).append("  component: () => import('").append(component.startsWith(".") ? "" : "./").append(component).append("'),\n");
            if (route.getMeta() != null) {
                sb.append(indent).append("  meta: ").append(jsonMapper.writeValueAsString(route.getMeta())).append(",\n");
            }
            if (route.getChildren() != null && !route.getChildren().isEmpty()) {
                sb.append(indent).append("  children: [\n");
                appendRoutes(sb, route.getChildren(), views, indent + "    ");
                sb.append(indent).append("  ],\n");
            }
            sb.append(indent).append("},\n");
        }
    }
}
