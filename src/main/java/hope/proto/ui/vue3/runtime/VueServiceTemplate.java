/*
 * Assembles one exported TypeScript object for a service by building a VueServiceMethodTemplate
 * for each method and joining their lines. Each method template writes back into this object's
 * import sets and has* flags while it builds. Those public fields are therefore complete only
 * after build() has returned.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.service.api.Service;
import hope.common.service.api.ServiceMethod;
import hope.proto.ui.vue3.Utils;
import hope.proto.ui.vue3.VueModuleProcessor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VueServiceTemplate {
	protected final Service service;
	protected final VueModuleProcessor parent;

	public String serviceClzName;
	/** 默认于serviceClzName  */
	public String serviceName;
	/**
	 * Insertion-ordered sets keep first-seen order and drop refs that several methods share.
	 */
	public Set<String> requestToImport=new LinkedHashSet<>();
	public Set<String> responseToImport = new LinkedHashSet<>();
	
	public boolean hasGet;
	public boolean hasPost;
	public boolean hasDelete;
	public boolean hasPut;
	public boolean hasPatch;
	public boolean hasMultiple;
	public boolean hasPage;
	public boolean hasPath;
	public boolean hasSSE;
	public boolean hasWS;
	
	public VueServiceTemplate(Service service, VueModuleProcessor parent) {
		this.service = service;
		this.parent = parent;
	}
	public VueModuleProcessor getParent() {
		return parent;
	}
	
	
	/**
	 * The Permission block is emitted before the methods and only when at least one method has an
	 * authorization. Its keys match the ServiceName.Permission.method references in the generated
	 * calls. Each method's lines are joined with a newline and a tab and followed by a comma.
	 */
	public String build(){
		
		serviceClzName = this.service.getClzName();
		serviceName = Utils.clzNamePick(this.serviceClzName);
		List<ServiceMethod> methods = service.getItems();
		List<String> segments = new ArrayList<>();
		segments.add("export const " + serviceName + " = {\n");
		boolean hasAuth = false;
		StringBuffer authSegments = new StringBuffer();
		StringBuffer allMethods = new StringBuffer();
		for (ServiceMethod method : methods) {
			VueServiceMethodTemplate methodTemplate = new VueServiceMethodTemplate(method, service, this);
			methodTemplate.build();
			// path parameters
			if(methodTemplate.hasPath()) {
				hasPath = true;
			}
			// permission
			if(methodTemplate.hasAuth) {
				hasAuth = true;
				authSegments.append("\n\t\t" + methodTemplate.lowerCaseMethod).append(": {\n\t\t\t");
				authSegments.append(String.join("\n\t\t\t", methodTemplate.auths));
				authSegments.append("\n\t\t},\n");
			}
			allMethods.append("\n");
			allMethods.append(String.join("\n\t", methodTemplate.getMethodBody()));
			allMethods.append(",");
		}
		if(hasAuth) {
			segments.add("\t Permission: {" + authSegments + "\t} ,");
		}
		segments.add(allMethods.toString());
		segments.add("}\n");
		return String.join("\n", segments);
	}
}
