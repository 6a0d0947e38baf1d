/*
 * Turns one runtime module's collected components and services into generated TypeScript source
 * segments, grouped by kind into insertion-ordered maps keyed by class name. process is the entry
 * point and runs in a fixed order. It first marks every polymorphic subtype, then renders each
 * component through a template chosen by its kind. Next it renders services, which record the
 * request and response types they use, and last it builds form and response item lists for just
 * those types. Templates receive this processor and call back into its lookup methods and shared
 * sets while they build.
 */
package hope.proto.ui.vue3;

import hope.common.meta.project.ProjectAuthority;
import hope.common.service.api.Component;
import hope.common.service.api.ComponentItem;
import hope.common.service.api.Service;
import hope.proto.ui.beans.AddhocRuntimeModule;
import hope.proto.ui.vue3.runtime.VueBeanTemplate;
import hope.proto.ui.vue3.runtime.VueEnumAuthorityTemplate;
import hope.proto.ui.vue3.runtime.VueEnumErrorTemplate;
import hope.proto.ui.vue3.runtime.VueEnumTemplate;
import hope.proto.ui.vue3.runtime.VueFormTemplate;
import hope.proto.ui.vue3.runtime.VueResponseTemplate;
import hope.proto.ui.vue3.runtime.VueServiceTemplate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VueModuleProcessor {

    static final Logger LOG = LoggerFactory.getLogger(VueModuleProcessor.class);

    /**
     * Class names that appear as targets in any field's polymorphic mapping; filled before
     * components are rendered so those subtypes get no bean of their own.
     */
    final public Set<String> polymorphicComponents = new LinkedHashSet<>();

    final public Map<String, ServiceArtifact> services = new LinkedHashMap<>();
    final public Map<String, ErrorArtifact> errors = new LinkedHashMap<>();
    final public Map<String, EnumArtifact> enums = new LinkedHashMap<>();
    final public Map<String, ComponentArtifact> components = new LinkedHashMap<>();
    final public Map<String, ComponentArtifact> requestComponents = new LinkedHashMap<>();
    final public Map<String, ComponentArtifact> responseComponents = new LinkedHashMap<>();
    /**
     * Maps a polymorphic child class to the bean that lists it; a child listed by several beans
     * keeps the last one processed.
     */
    final public Map<String, String> polyMorphicParentMapping = new HashMap<>();

    /**
     * Names of beans whose template reported hasMultiple, queried through hasMultiple().
     */
    final public Set<String> multipleComponents = new LinkedHashSet<>();
    final AddhocRuntimeModule module;

    /**
     * Request and response type names gathered from every service; the insertion-ordered sets drop
     * duplicates, so each type yields one item list.
     */
    public Set<String> requests;

    public Set<String> responses;

    /**
     * Set by processEnumAuthorityClz; with several authority enums, the last one processed wins.
     */
    protected Component authorityComponent;

    protected AuthorityArtifact authorityArtifact;

    public VueModuleProcessor(AddhocRuntimeModule module) {
        this.module = module;
        this.requests = new LinkedHashSet<>();
        this.responses = new LinkedHashSet<>();
    }

    public String getDomain() {
        return module.project().getDomain();
    }

    /**
     * The polymorphic pass has to finish before any component is processed, and the request and
     * response passes depend on the requests and responses sets that processService fills.
     */
    protected void process() {
        Map<String, Component> components = module.collector().components();
        if (!Utils.isEmpty(components)) {
            for (Component component : components.values()) {
                if (Utils.isNotEmpty(component.getItems())) {
                    for (ComponentItem field : component.getItems()) {
                        // Example: a field mapping {"cat": "Cat", "dog": "Dog"} adds Cat and Dog,
                        // which processNormalComponent then skips.
                        if (Utils.isNotEmpty(field.getPolymorphicMapping())) {
                            this.polymorphicComponents.addAll(field.getPolymorphicMapping().values());
                        }
                    }
                }
            }
            for (Component component : components.values()) {
                processComponent(component);
            }
        }

        Map<String, Service> services = module.collector().services();
        if (!Utils.isEmpty(services)) {
            for (Service service : services.values()) {
                processService(service);
            }
        }

        // Only types referenced by some service get a RequestItem list; the template body is
        // wrapped as "export const <picked name>: RequestItem[] = [ ... ]".
        if (!Utils.isEmpty(this.requests)) {
            for (String request : this.requests) {
                Component component = components.get(request);
                VueFormTemplate template = new VueFormTemplate(component, this);
                String body = template.build();
                body = "export const " + Utils.clzNamePick(request) + ": RequestItem[] = [\n" + body + "\n]\n";
                ComponentArtifact artifact = new ComponentArtifact(component, body, template.getEnums());
                // Keyed by the component's own class name rather than by the request string used
                // for the lookup.
                this.requestComponents.put(component.getClzName(), artifact);
            }
        }
        // Mirrors the request pass, but renders with VueResponseTemplate and wraps the body as a
        // ResponseItem[] export.
        if (!Utils.isEmpty(this.responses)) {
            for (String response : this.responses) {
                Component component = components.get(response);
                VueResponseTemplate template = new VueResponseTemplate(component, this);
                String body = template.build();
                body = "export const " + Utils.clzNamePick(response) + ": ResponseItem[] = [\n" + body + "\n]\n";
                ComponentArtifact artifact = new ComponentArtifact(component, body, template.getEnums());
                this.responseComponents.put(component.getClzName(), artifact);
            }
        }
    }

    protected void processService(Service service) {
        VueServiceTemplate serviceTemplate = new VueServiceTemplate(service, this);

        // build runs first so the template's import sets and has* flags are populated before they
        // are read below.
        String segment = serviceTemplate.build();
        // References list response types before request types with duplicates dropped; the same
        // names also feed the module-wide requests and responses sets.
        final Set<String> typesNeedToImport = new LinkedHashSet<>();
        typesNeedToImport.addAll(serviceTemplate.responseToImport);
        typesNeedToImport.addAll(serviceTemplate.requestToImport);
        this.requests.addAll(serviceTemplate.requestToImport);
        this.responses.addAll(serviceTemplate.responseToImport);
        services.put(service.getClzName(), new ServiceArtifact(service, segment, typesNeedToImport, serviceTemplate.hasGet, serviceTemplate.hasPost, serviceTemplate.hasDelete, serviceTemplate.hasPut, serviceTemplate.hasPatch, serviceTemplate.hasMultiple, serviceTemplate.hasPage, serviceTemplate.hasPath, serviceTemplate.hasSSE, serviceTemplate.hasWS));
    }

    /**
     * Reflects only beans processed so far, so a template asking about a component that comes
     * later in the map gets false.
     */
    public boolean hasMultiple(final String componentName) {
        return this.multipleComponents.contains(componentName);
    }

    /**
     * Polymorphic subtypes are skipped here, so they never get their own entry in components,
     * multipleComponents or as parents in polyMorphicParentMapping.
     */
    void processNormalComponent(Component component) {
        // A normal component
        if (!polymorphicComponents.contains(component.getClzName())) {
            VueBeanTemplate beanTemplate = new VueBeanTemplate(component, this);
            String beanSegment = beanTemplate.build();
            final Set<String> parsedPolymorphicList = beanTemplate.polymorphicList();
            this.components.put(component.getClzName(), new ComponentArtifact(component, beanSegment, beanTemplate.references()));
            if (beanTemplate.hasMultiple()) {
                multipleComponents.add(component.getClzName());
            }
            for (String child : parsedPolymorphicList) {
                polyMorphicParentMapping.put(child, component.getClzName());
            }
        }
    }

    public boolean isComponentExist(final String name) {
        return this.module.collector().components().containsKey(name);
    }

    public Optional<Component> component(final String name) {
        return Optional.ofNullable(this.module.collector().components().get(name));
    }

    /**
     * These checks read the collector's components directly, not the generated maps, so they work
     * before or during processing and return false for unknown names.
     */
    public boolean isEnumClz(final String name) {
        Component component = this.module.collector().components().get(name);
        return (component != null && component.isEnumClz());
    }

    public boolean isEnum(final String name) {
        Component component = this.module.collector().components().get(name);
        return (component != null && component.isEnum());
    }

    public boolean isEnumErrorClz(final String name) {
        Component component = this.module.collector().components().get(name);
        return (component != null && component.isEnumErrorClz());
    }

    public boolean isEnumAuthorityClz(final String name) {
        Component component = this.module.collector().components().get(name);
        return (component != null && component.isEnumAuthorityClz());
    }

    public AddhocRuntimeModule module() {
        return module;
    }

    public Set<String> polymorphicComponents() {
        return polymorphicComponents;
    }

    void processEnumAuthorityClz(Component component) {
        authorityComponent = component;

        ProjectAuthority projectAuthority = module.project().getAuthority();
        // Authority codes are offset by the project's code prefix, or by 0 when the project
        // defines no authority settings.
        long offset = 0;
        if (projectAuthority != null) {
            offset = projectAuthority.getCodePrefix();
        }
        VueEnumAuthorityTemplate builder = new VueEnumAuthorityTemplate(component, offset, this);
        authorityArtifact = new AuthorityArtifact(component, builder.build());
        // The authority body is also registered in enums under the component's class name,
        // alongside ordinary enums.
        enums.put(component.getClzName(), new EnumArtifact(component, authorityArtifact.body()));
    }

    void processEnumErrorClz(Component component) {
        VueEnumErrorTemplate builder = new VueEnumErrorTemplate(component);
        this.errors.put(component.getClzName(), new ErrorArtifact(component, builder.build()));
    }

    void processEnumClz(Component component) {
        VueEnumTemplate builder = new VueEnumTemplate(component);
        this.enums.put(component.getClzName(), new EnumArtifact(component, builder.build()));
    }

    void processComponent(Component component) {
        // Checks run in this order, so a component flagged both as an error enum and as a plain
        // enum is handled only as an error enum.
        if (component.isEnumErrorClz()) {
            processEnumErrorClz(component);
        } else if (component.isEnumAuthorityClz()) {
            processEnumAuthorityClz(component);
        } else if (component.isEnum()) {
            processEnumClz(component);
        } else {
            processNormalComponent(component);
        }
    }

    /**
     * Carries the rendered service code, the request and response types it imports, and flags
     * copied from the template recording which HTTP verbs and features the service uses.
     */
    public record ServiceArtifact(Service service, String body, Set<String> references, boolean hasGet,
                                  boolean hasPost, boolean hasDelete, boolean hasPut, boolean hasPatch,
                                  boolean hasMultiple, boolean hasPage, boolean hasPath, boolean hasSSE,
                                  boolean hasWS) {
    }

    public record ErrorArtifact(Component component, String body) {
    }

    public record EnumArtifact(Component component, String body) {
    }

    public record AuthorityArtifact(Component component, String body) {
    }

    /**
     * references holds names the body depends on: the bean template's references, or the
     * template's enums for request and response lists.
     */
    public record ComponentArtifact(Component component, String body, Set<String> references) {
    }


}
