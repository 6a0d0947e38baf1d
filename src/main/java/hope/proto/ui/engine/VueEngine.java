/*
 * Loads API module descriptors from the project's UI sources, turns each one into a runtime module
 * keyed by its module class, and bundles them with the UI configuration and the Gradle project
 * view into a Context. Construction does all the work. modules() runs first and also fills
 * projectViews. start() then hands the Context to VuePoet and RouterBuilder and, when any project
 * view was loaded, writes the updated configuration back to its resource file as JSON or YAML.
 */
package hope.proto.ui.engine;

import hope.common.meta.project.Project;
import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.AddhocRuntimeCollector;
import hope.proto.ui.beans.AddhocRuntimeModule;
import hope.proto.ui.beans.ApiHugCollector;
import hope.proto.ui.beans.GradleProjectView;
import hope.proto.ui.beans.ProjectDomainView;
import hope.proto.ui.beans.ProjectView;
import hope.proto.ui.beans.UIConfiguration;
import hope.proto.ui.router.RouterBuilder;
import hope.proto.ui.utils.ModulesLoader;
import hope.proto.ui.vue3.Utils;
import hope.proto.ui.vue3.VuePoet;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VueEngine {


    protected static final Logger logger = LoggerFactory.getLogger(VueEngine.class);

    protected final UIConfiguration uiConfiguration;
    protected final GradleProjectView gradleProjectView;
    protected final Context context;

    /**
     * Descriptors of the parsed modules, appended by modules() in load order; start() uses them to
     * decide whether to write the configuration back and to build the protos list.
     */
    List<ProjectView> projectViews = new ArrayList<>();

    public VueEngine(UIConfiguration uiConfiguration, GradleProjectView gradleProjectView) {
        this.uiConfiguration = uiConfiguration;
        this.gradleProjectView = gradleProjectView;
        // gradleProjectView must be assigned before this line because modules() reads it through
        // isDebugEnabled(); modules() also replaces projectViews, so start() must come after it.
        this.context = new Context(uiConfiguration, gradleProjectView, modules(gradleProjectView));
        start();
    }

    boolean isDebugEnabled() {
        return gradleProjectView.isVerbose() && logger.isDebugEnabled();
    }

    void start() {
        new VuePoet(context);
        new RouterBuilder(uiConfiguration, gradleProjectView, context);

        // The generators above run in every case, but the configuration is written back only when
        // at least one module descriptor was loaded.
        if (Utils.isNotEmpty(projectViews)) {
            uiConfiguration.buildTime = hope.proto.ui.router.build.Utils.now();
            uiConfiguration.setProtos(projectViews.stream().map(it -> ProjectDomainView.from(it)).collect(Collectors.toUnmodifiableList()));
            try {
                final String body;
                // A resource name ending in .json is written back as pretty JSON; any other name,
                // including null, takes the YAML branch.
                if (uiConfiguration._resourceName != null && uiConfiguration._resourceName.endsWith(".json")) {
                    // write back json and pretty
                    body = JsonParser.INSTANCE.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(uiConfiguration);
                } else {
                    // write back yaml in default
                    body = JsonParser.INSTANCE.YAML.writerWithDefaultPrettyPrinter().writeValueAsString(uiConfiguration);
                }
                if (isDebugEnabled()) logger.debug("prepare to merger the update ui configuration to  {}",
                        Paths.get(gradleProjectView.getProjectBuilder().getDir(), uiConfiguration._resourceName)
                );
                // The target is resolved against the project builder's directory and overwritten
                // with the serialized configuration, which now carries buildTime and protos.
                Files.writeString(Paths.get(gradleProjectView.getProjectBuilder().getDir(), uiConfiguration._resourceName), body);
            } catch (Throwable e) {
                // Any failure in serializing or writing only logs the resource name and the cause;
                // generation is not aborted.
                logger.warn("fail flush back the {}", uiConfiguration._resourceName, e);
            }
        } else {
            logger.warn("no project views {}", context.modules);
        }
    }

    /**
     * Duplicate moduleClz values keep only the last module in the map, while projectViews still
     * gets one entry per descriptor; a descriptor that fails to parse is logged and skipped
     * without stopping the loop.
     */
    Map<String, AddhocRuntimeModule> modules(GradleProjectView gradleProjectView) {
        projectViews = new ArrayList<>();
        final Map<String, AddhocRuntimeModule> modules = new LinkedHashMap<>();
        final List<String> uiFroms = gradleProjectView.getUiFroms();
        if (isDebugEnabled()) logger.debug("Load UI from {}", uiFroms);
        final List<ModulesLoader.ApiHugResource> thirdPartyApiHugs = ModulesLoader.load(uiFroms);
        for (ModulesLoader.ApiHugResource apiHugResource : thirdPartyApiHugs) {
            try {
                final ApiHugCollector apihugMeta = JsonParser.INSTANCE.parser(apiHugResource.resource().body(), ApiHugCollector.class);
                // Without a project or its moduleClz the module has no map key, so the descriptor
                // is skipped.
                if (apihugMeta.project() == null || apihugMeta.project().moduleClz() == null) {
                    logger.warn("Apihug resource file corrupt, no project or no project moduleClz settings {}, from file {}", apiHugResource.resource().body(), apiHugResource.path());
                    continue;
                }
                AddhocRuntimeModule addhocRuntimeModule = selfRuntimeModule(apiHugResource.resource().body(), apihugMeta);
                modules.put(addhocRuntimeModule.moduleClz(), addhocRuntimeModule);
                projectViews.add(apihugMeta.project());
            } catch (Throwable e) {
                logger.error("fail path the apihug.json from file: {}, path: {}", apiHugResource.path(), apiHugResource.resource().path(), e);
            }
        }

        if (isDebugEnabled()) logger.debug("Load modules: {}", this.projectViews);
        return modules;
    }

    /**
     * Copies the project view's settings into a Project and pairs it with the raw JSON, the
     * moduleClz key and a collector over the descriptor's components and services.
     */
    AddhocRuntimeModule selfRuntimeModule(final String json, ApiHugCollector apihugMeta) {
        final AddhocRuntimeCollector collector = new AddhocRuntimeCollector(apihugMeta.components(), apihugMeta.services());
        final Project project = new Project();
        final ProjectView projectView = apihugMeta.project();
        project.setApiRoot(projectView.apiRoot());
        project.setPackageName(projectView.packageName());
        project.setName(projectView.name());
        project.setApplication(projectView.application());
        project.setArtifact(projectView.artifact());
        project.setDomain(projectView.domain());
        project.setModule(projectView.module());
        project.setPersistence(projectView.persistence());
        project.setAuthority(projectView.authority());
        return new AddhocRuntimeModule(json, projectView.moduleClz(), collector, project);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Shared input for VuePoet and RouterBuilder; modules is the insertion-ordered map built by
     * modules(), keyed by moduleClz.
     */
    public record Context(
            UIConfiguration uiConfiguration,
            GradleProjectView gradleProjectView,
            Map<String, AddhocRuntimeModule> modules
    ) {}
}
