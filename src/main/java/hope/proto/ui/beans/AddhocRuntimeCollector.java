/*
 * Pairs one loaded module's components and services, each map keyed by a string.
 */
package hope.proto.ui.beans;

import hope.common.service.api.Component;
import hope.common.service.api.Service;

import java.util.Map;

public record AddhocRuntimeCollector(Map<String, Component> components, Map<String, Service> services) {
}
