package hope.proto.ui.beans;

import hope.common.service.api.Component;
import hope.common.service.api.Service;

import java.util.Map;

/**
 * The shape of apihug.json; components and services are keyed by class name.
 */
public record ApiHugCollector(ProjectView project, Map<String, Component> components, Map<String, Service> services) {
}
