/*
 * For every configured app whose directory exists, generates Vue routes and menus with
 * VueAutoRouterGenerator. It then records in the app's apis.yml which loaded SDK modules its
 * package.json depends on. Finally it writes all collected menus to apps/app-menus.json. The
 * record's constructor runs process() at once, so building a RouterBuilder performs the whole
 * pass, reading the modules map from the shared VueEngine.Context.
 */
package hope.proto.ui.router;

import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.AddhocRuntimeModule;
import hope.proto.ui.beans.GradleProjectView;
import hope.proto.ui.beans.MenuView;
import hope.proto.ui.beans.UIConfiguration;
import hope.proto.ui.engine.VueEngine;
import hope.proto.ui.router.build.VueAutoRouterGenerator;
import hope.proto.ui.utils.Helper;
import hope.proto.ui.vue3.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.core.type.TypeReference;

public record RouterBuilder(
        UIConfiguration uiConfiguration,
        GradleProjectView gradleProjectView,
        VueEngine.Context context
) {

    static Logger logger = LoggerFactory.getLogger(RouterBuilder.class);

    public RouterBuilder(UIConfiguration uiConfiguration, GradleProjectView gradleProjectView, VueEngine.Context context) {
        this.uiConfiguration = uiConfiguration;
        this.gradleProjectView = gradleProjectView;
        this.context = context;
        process();
    }

    /**
     * Nothing happens when the configuration lists no apps.
     */
    void process() {
        List<UIConfiguration.App> apps = uiConfiguration.getApps();
        if (Utils.isNotEmpty(apps)) {
            // js module name -> domain package
            Map<String, DomainContext> domainContextMap = new HashMap<>();
            for (Map.Entry<String, AddhocRuntimeModule> each : context.modules().entrySet()) {
                AddhocRuntimeModule module = each.getValue();
                String domain = module.project().getDomain();
                String jsPkgName = Helper.jsPackageName(module.project());
                // For example, domain "shop" and package "shop-order" give key "@shop/shop-order"
                // and path "packages/@sdk/shop-order", where VuePoet writes it; a repeated key keeps
                // the last module.
                String moduleName = "@" + domain + "/" + jsPkgName;
                domainContextMap.put(moduleName, new DomainContext(domain, "packages/@sdk/" + jsPkgName, moduleName));
            }
            Map<String, List<MenuView>> appMenus = new LinkedHashMap<>();
            for (UIConfiguration.App app : apps) {
                // The app directory is resolved against the project builder's directory; a missing
                // path or a plain file is logged and skipped.
                Path appDir = Paths.get(gradleProjectView.getProjectBuilder().getDir()).resolve(app.getDir()).toAbsolutePath();
                if (Files.exists(appDir) && appDir.toFile().isDirectory()) {
                    Path viewDir = appDir.resolve(app.getViewDir()).toAbsolutePath();
                    Path routerDir = appDir.resolve(app.getRouterDir()).toAbsolutePath();
                    VueAutoRouterGenerator generator = new VueAutoRouterGenerator(gradleProjectView, app, viewDir, routerDir, uiConfiguration);
                    generator.build();
                    // Collect generated menus with app key
                    if (generator.generatedMenuViews != null && !generator.generatedMenuViews.isEmpty()) {
                        // Menus are keyed by the app's dir value, so two apps with the same dir
                        // keep the later app's menus, and apps without menus get no entry.
                        appMenus.put(app.getDir(), generator.generatedMenuViews);
                    }
                    try {
                        // write back apis.yml
                        Map<String, Object> jsPackages = JsonParser.INSTANCE.MAPPER.readValue(appDir.resolve("package.json").toFile(), new TypeReference<Map<String, Object>>() {
                        });
                        // Only the dependencies object of package.json is read; a missing or
                        // unreadable package.json, or any write error, is caught below and only
                        // logged.
                        Map dependencies = (Map) jsPackages.get("dependencies");
                        if (Utils.isNotEmpty(dependencies)) {
                            Set<DomainContext> domainDependencies = new LinkedHashSet<>();
                            // A module is listed when its "@domain/package" name appears as a
                            // dependency key; entries follow domainContextMap's iteration order,
                            // not the order in package.json.
                            for (String key : domainContextMap.keySet()) {
                                if (dependencies.containsKey(key)) domainDependencies.add(domainContextMap.get(key));
                            }
                            if (!domainDependencies.isEmpty()) {
                                // apis.yml is overwritten with one name/path/module entry per
                                // matched module, and is left untouched when nothing matches.
                                JsonParser.INSTANCE.YAML.writerWithDefaultPrettyPrinter().writeValue(appDir.resolve("apis.yml").toFile(), domainDependencies);
                            }
                        }
                    } catch (Throwable e) {
                        logger.warn("fail to record apis dependencies", e);
                    }
                } else {
                    logger.warn("app dir is not qualify: {}", appDir.toAbsolutePath());
                }
            }
            // write apps/app-menus.json under the project directory
            if (!appMenus.isEmpty()) {
                Path appMenusFile = Paths.get(gradleProjectView.getProjectBuilder().getDir()).resolve("apps/app-menus.json").toAbsolutePath();
                // A serialization failure here is not caught and propagates out of the
                // constructor.
                String json = JsonParser.INSTANCE.MAPPER.writerWithDefaultPrettyPrinter()
                        .writeValueAsString(new AppMenus(apps, appMenus));
                try {
                    logger.info("Generated app-menus JSON: {}", appMenusFile);
                    Files.createDirectories(appMenusFile.getParent());
                    Files.writeString(appMenusFile, json, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    // Unlike the apis.yml step, a write failure here aborts processing; the apps
                    // directory is created when missing.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Serialized into apis.yml: name is the domain, path is the SDK package folder and module is
     * the npm-style dependency key.
     */
    record DomainContext(String name, String path, String module) {
    }

    /**
     * Shape of app-menus.json: the full configured app list plus the menus keyed by app dir.
     */
    record AppMenus(List<UIConfiguration.App> apps, Map<String, List<MenuView>> menus) {}
}
