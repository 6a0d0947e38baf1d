package hope.proto.ui.router.build;

import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.GradleProjectView;
import hope.proto.ui.beans.MenuView;
import hope.proto.ui.beans.RouterView;
import hope.proto.ui.beans.UIConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.ObjectMapper;

public class MenuGenerator {

    private static final Logger logger = LoggerFactory.getLogger(MenuGenerator.class);
    private static final ObjectMapper jsonMapper = JsonParser.INSTANCE.MAPPER;

    final GradleProjectView gradleProjectView;
    private final UIConfiguration.App app;
    private final List<RouterView> routerViews;
    private final Path menuDir;

    private List<MenuView> generatedMenus;

    public MenuGenerator(UIConfiguration.App app, List<RouterView> routerViews, Path menuDir, GradleProjectView gradleProjectView) {
        this.app = app;
        this.routerViews = routerViews;
        this.menuDir = menuDir;
        this.gradleProjectView = gradleProjectView;
    }

    public List<MenuView> generate() {
        if (routerViews == null || routerViews.isEmpty()) {
            return new ArrayList<>();
        }

        List<MenuView> menus = new ArrayList<>();
        for (RouterView route : routerViews) {
            MenuView menu = convertToMenu(route);
            if (menu != null) {
                menus.add(menu);
            }
        }

        sortMenusByOrder(menus);
        applyHideChildren(menus);

        this.generatedMenus = menus;
        return menus;
    }

    private MenuView convertToMenu(RouterView route) {
        if (!shouldIncludeInMenu(route)) {
            return null;
        }

        MenuView menu = new MenuView();
        menu.setName(route.getName());
        menu.setPath(route.getPath());

        RouterView.Meta meta = route.getMeta();
        if (meta != null) {
            menu.setTitle(meta.getTitle());
            menu.setIcon(meta.getIcon());
            menu.setActiveIcon(meta.getActiveIcon());
            menu.setActivePath(meta.getActivePath());
            menu.setHidden(meta.isHidden());
            menu.setHideChildrenInMenu(meta.getHideChildrenInMenu());
            menu.setAuthority(meta.getAuthority());
            menu.setBadge(meta.getBadge());
            menu.setBadgeType(meta.getBadgeType());
            menu.setBadgeVariants(meta.getBadgeVariants());
            menu.setLink(meta.getLink());
            menu.setOpenInNewWindow(meta.getOpenInNewWindow());
            menu.setIframeSrc(meta.getIframeSrc());
            menu.setMenuVisibleWithForbidden(meta.getMenuVisibleWithForbidden());
            menu.setQuery(meta.getQuery());
            menu.setDisplayOrder(meta.getDisplayOrder());
            menu.setLevel(meta.getLevel());
            menu.setType(meta.getType());
        }

        menu.setI18key(ViewProcessMapperHelper.resolveI18key(route, app.getI18nPrefix()));

        if (route.getChildren() != null && !route.getChildren().isEmpty()) {
            for (RouterView child : route.getChildren()) {
                MenuView childMenu = convertToMenu(child);
                if (childMenu != null) {
                    childMenu.setParentPath(menu.getPath());
                    menu.addChild(childMenu);
                }
            }
        }

        return menu;
    }

    /**
     * Determines if a route should be included in the menu.
     * Excludes routes with hideInMenu, hidden, or noBasicLayout.
     */
    private boolean shouldIncludeInMenu(RouterView route) {
        if (route.getMeta() == null) {
            return true;
        }
        RouterView.Meta meta = route.getMeta();

        if (Boolean.TRUE.equals(meta.getHideInMenu())) {
            return false;
        }
        if (Boolean.TRUE.equals(meta.isHidden())) {
            return false;
        }
        if (Boolean.TRUE.equals(meta.getNoBasicLayout())) {
            return false;
        }
        return true;
    }

    private void sortMenusByOrder(List<MenuView> menus) {
        menus.sort(Comparator.comparingInt(m -> m.getDisplayOrder() != 0 ? m.getDisplayOrder() : Integer.MAX_VALUE));

        for (MenuView menu : menus) {
            if (menu.getChildren() != null && !menu.getChildren().isEmpty()) {
                sortMenusByOrder(menu.getChildren());
            }
        }
    }

    private void applyHideChildren(List<MenuView> menus) {
        for (MenuView menu : menus) {
            if (Boolean.TRUE.equals(menu.getHideChildrenInMenu())) {
                menu.setChildren(null);
            } else if (menu.getChildren() != null && !menu.getChildren().isEmpty()) {
                applyHideChildren(menu.getChildren());
            }
        }
    }

    public void writeOutput() throws IOException {
        if (generatedMenus == null || generatedMenus.isEmpty()) {
            logger.info("No menus to write");
            return;
        }

        // Ensure the target directory exists
        Files.createDirectories(menuDir);

        writeMenuTs();
        writeMenuJson();
    }

    private void writeMenuTs() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("// @Generated by hope UI\n");
        sb.append("import { $t } from '#/locales';\n");
        sb.append("import type { MenuRecordRaw } from '@vben-core/typings';\n\n");
        sb.append("export const menus: MenuRecordRaw[] = ");

        String json = jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(generatedMenus);

        // Transform JSON to TS format with $t() for i18n
        json = wrapTitlesWithI18n(json);

        sb.append(json);
        sb.append(";\n\nexport default menus;\n");

        Path outFile = menuDir.resolve("index.ts");
        Files.writeString(outFile, sb.toString(), StandardCharsets.UTF_8);

        logger.info("Generated menu TS: {}", outFile);

    }

    private void writeMenuJson() throws IOException {
        MenuJsonWrapper wrapper = new MenuJsonWrapper();
        wrapper.version = "1.0.0";
        wrapper.generatedAt = Utils.now();
        wrapper.menus = generatedMenus;

        String json = jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(wrapper);

        Path outFile = menuDir.resolve("menu.json");
        Files.writeString(outFile, json, StandardCharsets.UTF_8);

        logger.info("Generated menu JSON: {}", outFile);

        Path appRootMenuJson = resolveAppRootMenuJson();
        if (appRootMenuJson != null && !appRootMenuJson.equals(outFile)) {
            Files.writeString(appRootMenuJson, json, StandardCharsets.UTF_8);
            logger.info("Generated app root menu JSON: {}", appRootMenuJson);
        }

    }

    private Path resolveAppRootMenuJson() {
        if (gradleProjectView == null || gradleProjectView.getProjectBuilder() == null
                || app == null || app.getDir() == null || app.getDir().isBlank()) {
            return null;
        }
        return Path.of(gradleProjectView.getProjectBuilder().getDir())
                .resolve(app.getDir())
                .toAbsolutePath()
                .resolve("menu.json");
    }

    /**
     * Cleans menu TS fields for i18n.
     * Literal names and titles are removed in favor of i18key-based resolution.
     */
    private String wrapTitlesWithI18n(String json) {
        // Remove literal name/title fields.
        json = json.replaceAll("\\s*\"title\"\\s*:\\s*\"[^\"]*\",?\\s*\n?", "\n");
        json = json.replaceAll("\\s*\"name\"\\s*:\\s*\"[^\"]*\",?\\s*\n?", "\n");
        // Turn i18key into a name resolved via $t(i18key).
        json = json.replaceAll("\"i18key\"\\s*:\\s*\"([^\"]+)\"", "\"name\" : \\$t('$1')");
        return json;
    }

    public List<MenuView> getGeneratedMenus() {
        return generatedMenus;
    }

    static class MenuJsonWrapper {
        public String version;
        public String generatedAt;
        public List<MenuView> menus;
    }
}
