/*
 * Generates the TypeScript source for one service method of a Vue client as a list of lines in
 * methodBody. The constructor resolves the request and response type names, adds their refs to the
 * parent's import sets and picks the ajax helper. build() must then run its steps in a fixed
 * order: init classifies the call as WebSocket, SSE or plain HTTP and sets the parent's has*
 * flags; handleRequestAndResponse sorts parameters into query, path and header records; handleAuth
 * collects permission entries; composite emits the method text. composite reads the state the
 * earlier steps leave behind, so calling it alone yields a method with no parameters.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.swagger.Authorization;
import hope.common.proto.swagger.JSONSchema;
import hope.common.proto.swagger.Operation;
import hope.common.proto.swagger.Parameter;
import hope.common.proto.swagger.RBAC;
import hope.common.service.api.Service;
import hope.common.service.api.ServiceMethod;
import hope.proto.ui.vue3.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VueServiceMethodTemplate {
	
	static final Logger logger = LoggerFactory.getLogger(VueServiceMethodTemplate.class);
	
	final ServiceMethod pathInfo;
	final Service service;
	/**
	 * Maps each HTTP method to the helper the generated code calls; the constructor falls back to
	 * useGet for any method not listed here.
	 */
	private static final Map<ServiceMethod.HttpMethod, String> METHOD_MAPPER = Map.of(
			ServiceMethod.HttpMethod.GET,"useGet",
			ServiceMethod.HttpMethod.POST,"usePost",
			ServiceMethod.HttpMethod.DELETE,"useDelete",
			ServiceMethod.HttpMethod.PUT,"usePut",
			ServiceMethod.HttpMethod.PATCH,"usePatch"
	);
	
	/**
	 * Used both as the generated method's name and as its key under the service's Permission
	 * object, so the two always match.
	 */
	public final String lowerCaseMethod;
	
	public List<String> getMethodBody() {
		return methodBody;
	}

	/**
	 * One entry per generated line or block; VueServiceTemplate joins the entries with a newline
	 * and a tab.
	 */
	final List<String> methodBody = new ArrayList<>();

	/**
	 * When blank, reqClz becomes "string" and no request argument is emitted.
	 */
	final boolean requestEmpty;
	final boolean responseEmpty;
	/**
	 * simple class name of the response, or "string" when there is none
	 */
	final String respClz;
	final String reqClz;
	
	/**
	 * Filled by handleRequestAndResponse in schema order; composite emits arguments in that order,
	 * path first, then query, then header.
	 */
	final List<ParameterRecord> queryParameters = new ArrayList<>();
	final List<ParameterRecord> headerParameters = new ArrayList<>();
	final List<ParameterRecord> pathParameters = new ArrayList<>();
	
	final VueServiceTemplate parent;
	
	final List<String> auths = new ArrayList<>();
	/**
	 * True when the operation carries an Authorization; it selects the Permission reference in
	 * composite and enables handleAuth.
	 */
	final boolean hasAuth;
	/** useGet、usePost */
	final String ajaxMethod;
	
	/**
	 * hasMultiple is settled before ajaxMethod is chosen, so a multipart request uses useUpload
	 * whatever its HTTP method. A method missing from METHOD_MAPPER, or none as a stream may have,
	 * falls back to useGet.
	 */
	public VueServiceMethodTemplate(ServiceMethod pathInfo, Service service, VueServiceTemplate parent) {
		this.service = service;
		this.pathInfo = pathInfo;
		this.parent = parent;
		lowerCaseMethod = Utils.lowerCaseFirst(pathInfo.getName());
		requestEmpty = Utils.isBlankClass(pathInfo.getRequestRef());
		responseEmpty = Utils.isBlankClass(pathInfo.getResponseRef());
		if(!responseEmpty){
			respClz = Utils.clzNamePick(pathInfo.getResponseRef());
			parent.responseToImport.add(pathInfo.getResponseRef());
		}else{
			respClz = "string";
		}
		// Multipart is detected on the method itself, and below also on the request type through
		// the module processor.
		hasMultiple = Utils.hasMultiple(pathInfo);
		
		if(!requestEmpty){
			reqClz = Utils.clzNamePick(pathInfo.getRequestRef());
			parent.requestToImport.add(pathInfo.getRequestRef());
			hasMultiple = hasMultiple || parent.getParent().hasMultiple(pathInfo.getRequestRef());
		}else{
			reqClz = "string";
		}
		this.ajaxMethod = hasMultiple ? "useUpload" : pathInfo.getHttpMethod() == null ? "useGet" : METHOD_MAPPER.getOrDefault(pathInfo.getHttpMethod(), "useGet");
		Authorization authorization = pathInfo.getSchema().getAuthorization();
		// Only presence is kept here; handleAuth reads the Authorization again to build the
		// entries.
		hasAuth = authorization != null;
	}
	
	
	/**
	 * The order matters: composite depends on isGet and the streaming flags from init and on the
	 * parameter lists from handleRequestAndResponse.
	 */
	public void build() {
		init();
		handleRequestAndResponse();
		handleAuth();
		composite();
	}
	
	public boolean hasPath() {
		return !this.pathParameters.isEmpty();
	}
	boolean hasMultiple;
	
	
	/**
	 * Set only by init for GET; it puts the request into the query params and drops the body slot
	 * from the helper call.
	 */
	boolean isGet = false;
	boolean isPageable;
	boolean hasSSE;
	boolean hasWS;
	
	/**
	 * Emits an async generator that streams parsed messages of respClz. The inline parser splits
	 * its buffer on blank lines, joins the data: lines of each block and JSON-parses them, keeping
	 * an incomplete tail for the next chunk. For example, the chunk "data: {\"a\":1}" followed by
	 * two newlines and "da" yields one message and leaves "da" buffered. The doubled backslashes
	 * put \n escape sequences into the TypeScript source.
	 */
	private void compositeSSE(){
		this.parent.hasSSE = true;
		methodBody.add("async *" + lowerCaseMethod + "(");
		methodBody.add("     request: "+reqClz+",");
		methodBody.add("     options?: SSECallOptions");
		methodBody.add(") : AsyncIterable<"+respClz+"> {");
		String body =
				"""
						    const client = new SSEClient(`%s`, {
						      method: '%s',
						      format: 'sse',
						      ...options?.clientOptions,
						    })
						
						    const parser = options?.parser ?? (() => {
						      let __buffer = ''
						
						      return (chunk: string) => {
						        __buffer += chunk
						        const messages: %s[] = []
						
						        let __blockEnd: number
						        while ((__blockEnd = __buffer.indexOf('\\n\\n')) >= 0) {
						          const __block = __buffer.slice(0, __blockEnd)
						          __buffer = __buffer.slice(__blockEnd + 2)
						
						          let __data = ''
						          for (const __line of __block.split('\\n')) {
						            if (__line.startsWith('data:')) {
						              __data += __line.slice(5).trim()
						            }
						          }
						
						          if (!__data) {
						            continue
						          }
						
						          try {
						            messages.push(JSON.parse(__data) as %s)
						          } catch (error) {
						            console.error('[sdk stream] SSE parse error:', __data, error)
						          }
						        }
						
						        return messages
						      }
						    })()
						
						    try {
						      for await (const message of client.stream(request, {
						        signal: options?.signal,
						        onError: options?.onError,
						        parser,
						      })) {
						        yield message
						
						        if (options?.isStreamEnd?.(message)) {
						          break
						        }
						      }
						    } finally {
						      client.close()
						    }
						"""
							.formatted(pathInfo.getPath(), pathInfo.getHttpMethod() != null ? pathInfo.getHttpMethod().name() : "GET",
							respClz, respClz, respClz);
		methodBody.add(body);
		methodBody.add("}");
		
	}
	/**
	 * Emits a method whose url argument defaults to the operation path and which returns the
	 * connected channel typed by request and response class.
	 */
	private void compositeWS(){
		this.parent.hasWS = true;
		methodBody.add("async " + lowerCaseMethod + "(");
		methodBody.add("    url: string = `" + pathInfo.getPath() + "`,");
		methodBody.add("    options?: WebSocketCallOptions");
		methodBody.add("): Promise<RealtimeChannel<%s, %s>> {".formatted(reqClz, respClz));
		methodBody.add("""
						    const client = new WebSocketClient(url, {
						      format: 'json',
						      ...options?.clientOptions,
						    })

						    return await client.connect<%s, %s>()
						""".formatted(reqClz, respClz));
		methodBody.add("}");
	}
	
	/**
	 * Streaming methods return early with their own shape. Otherwise the argument list is required
	 * parameters, then optional ones, then __request, __pageRequest and finally __config. Example:
	 * a GET with required path id, optional query q and a request yields "id: …, q?: …,
	 * __request?: Req, __config?: ServiceRequestConfig". Here _params holds the q entry and
	 * "...__request", so two entries produce a const _params object.
	 */
	private void composite() {
		if(hasSSE){
			compositeSSE();
			return;
		}
		if(hasWS){
			compositeWS();
			return;
		}
		Operation operation = pathInfo.getSchema();
		boolean hasQuery =  !queryParameters.isEmpty();
		boolean hasPath = !pathParameters.isEmpty();
		boolean hasHeader = !headerParameters.isEmpty();
		boolean hasRequest = !requestEmpty;
		boolean hasPage =operation.isPageable();
		if(hasPage){
			parent.hasPage=true;
		}
		List<String> requiredArguments =new ArrayList<>();
		List<String> optionalArguments =new ArrayList<>();
		List<String> _params = new ArrayList<>();
		String url = "`"+pathInfo.getPath()+"`";
		if(hasPath){
			for (ParameterRecord p : pathParameters) {
				if(p.required){
					requiredArguments.add(buildArg(p));
				}else{
					optionalArguments.add(buildArg(p));
				}
				
			}
			// Wraps the template path in pathToUrl, passing the local names of the path parameters
			// in list order.
			url = "pathToUrl("+url+","+pathParameters.stream().map(it-> it.name).collect(Collectors.joining(", "))+")";
		}
		if(hasQuery){
			for (ParameterRecord q : queryParameters) {
				if(q.required){
					requiredArguments.add(buildArg(q));
				}else{
					optionalArguments.add(buildArg(q));
				}
				// Complex query parameters (object refs that are not enums) are spread so their
				// fields become individual query keys; the rest are sent as key: value pairs.
				if(q.complex){
					_params.add("..."+q.name);
				}else {
					_params.add(queryParameterExpression(q));
				}
			}
		}
		if(hasHeader){
			for (ParameterRecord p : headerParameters) {
				if(p.required){
					requiredArguments.add(buildArg(p));
				}else{
					optionalArguments.add(buildArg(p));
				}
			}
		}
		// The request is always an optional argument; on GET it is spread into the query params,
		// and otherwise it becomes the body slot of the helper call.
		if(hasRequest){
			optionalArguments.add("__request?: "+ reqClz) ;
			if (isGet) {
				_params.add("...__request"); 
			}
		}
		if(hasPage){
			optionalArguments.add("__pageRequest?: PageRequest") ;
			_params.add("...__pageRequest");
		}
		List<String> arguments = new ArrayList<>();
		arguments.addAll(requiredArguments);
		arguments.addAll(optionalArguments);
		arguments.add("__config?: ServiceRequestConfig");
		
		int paramSize = _params.size();
		String paramName = null;
		List<String> _paramsDefinition = new ArrayList<>();
		// With a single entry on a GET with a request, that entry must be "...__request", so the
		// request is passed directly instead of being re-wrapped.
		if(paramSize > 1 ){
			paramName = "_params";
			_paramsDefinition.add("\n\t\tconst _params = { ");
			_paramsDefinition.add("\t\t\t"+String.join(", ", _params));
			_paramsDefinition.add("\t\t}");
		}else if(paramSize == 1 ){
			if (hasRequest && isGet) {
				paramName = "__request";
			} else {
				paramName = "{ "+ _params.get(0) + " }";
			}
		}
		StringBuilder methodDefine =new StringBuilder();
		methodDefine.append("async " + lowerCaseMethod +"(");
		if (!arguments.isEmpty()) {
			methodDefine.append(String.join(", ", arguments));
		}
		methodDefine.append(") {");
		
		methodBody.add(methodDefine.toString());
		if(!_paramsDefinition.isEmpty()){
			methodBody.addAll(_paramsDefinition);
		}
		// Refers to the Permission entry that VueServiceTemplate emits under the same
		// lowerCaseMethod key.
		String permissionConfig = hasAuth ? parent.serviceName + ".Permission."+ lowerCaseMethod : "undefined";
		methodBody.add("\t\tconst __mergedConfig = mergeServiceConfig("+permissionConfig+", __config)");
		String configVarName ;
		// Header values are layered over any headers already in the merged config. The key is the
		// parameter's own name and the value is the local variable; optional headers default to an
		// empty string.
		if (hasHeader) {
			configVarName = "__finalConfig";
			methodBody.add("\t\tconst __finalConfig = {");
			methodBody.add("\t\t\t...__mergedConfig,");
			methodBody.add("\t\t\theaders: {");
			methodBody.add("\t\t\t\t...__mergedConfig?.headers,");
			methodBody.add("\t\t\t\t" + headerParameters.stream()
					.map(it -> "'" + it.parameter.getName() + "': " + it.name + (it.required ? "" : " ?? ''"))
					.collect(Collectors.joining(", ")));
			methodBody.add("\t\t\t},");
			methodBody.add("\t\t}");
		} else {
			configVarName = "__mergedConfig";
		}

		StringBuilder returnStatement = new StringBuilder();
		// For example, a pageable GET returning User gives "return await
		// useGet<PageableResult<User>>(url, params, config)".
		returnStatement.append("\t\treturn await " + ajaxMethod + returnType(pathInfo, respClz) + "(" + url);
		List<String> bodyParameters = new ArrayList<>();
		// GET helpers take (url, params, config); the others take (url, body, params, config), and
		// a missing slot is passed as undefined.
		if (isGet) {
			bodyParameters.add(paramName != null ? paramName : "undefined");
			bodyParameters.add(configVarName);
		} else {
			bodyParameters.add(hasRequest ? "__request" : "undefined");
			bodyParameters.add(paramName != null ? paramName : "undefined");
			bodyParameters.add(configVarName);
		}
		if (!bodyParameters.isEmpty()) {
			returnStatement.append(", " + String.join(", ", bodyParameters));
		}
		returnStatement.append(")");
		methodBody.add(returnStatement.toString());
		methodBody.add("}");
	}

	/**
	 * Builds a TypeScript parameter declaration; an optional plural one reads "name?: Clz[]".
	 */
	private String buildArg(final ParameterRecord parameterRecord) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(parameterRecord.name);
		if(parameterRecord.required){
			stringBuffer.append(": ");
		}else {
			stringBuffer.append("?: ");
		}
		stringBuffer.append(parameterRecord.clz);
		if (parameterRecord.plural) {
			stringBuffer.append("[]");
		}
		return stringBuffer.toString();
	}

	/**
	 * The query key is the wire name when present, otherwise the local name; the value is always
	 * the local variable.
	 */
	static String queryParameterExpression(final ParameterRecord parameter) {
		return Utils.tsStringLiteral(parameter.wireName != null ? parameter.wireName : parameter.name) + ": " + parameter.name;
	}

	/**
	 * Turns each schema parameter into a ParameterRecord. A ref parameter is marked complex,
	 * imported and named by its picked class name, unless the ref is an enum, which then stays a
	 * plain value. Parameters whose location is not query, path or header are dropped.
	 */
	public void handleRequestAndResponse(){
		Operation schema = pathInfo.getSchema();
		if(schema.isPageable()){
			isPageable = schema.isPageable();
		}
		if(Utils.isNotEmpty(schema.getParameters())){
			for (Parameter payload : schema.getParameters()) {
				JSONSchema parSchema = payload.getSchema();
				String payloadName = payload.getName();
				boolean complex = false;
				String classType;
				boolean enumRef = false;
				if(StringUtils.isNotBlank(parSchema.getRef())){
					complex = true;
					parent.requestToImport.add(parSchema.getRef());
					classType = Utils.clzNamePick(parSchema.getRef());
					enumRef = parent.getParent().isEnum(parSchema.getRef());
				}else{
					classType = Utils.typeMapping(parSchema);
				}
				// The local name may come from the field configuration's path param name instead
				// of the parameter name, which is why wireName is kept separately.
				String fieldName = Utils.parameterName(parSchema.getFieldConfiguration() != null ? parSchema.getFieldConfiguration().getPathParamName() : null, payloadName);
				boolean required = Utils.isRequired(parSchema);
				
				boolean plural = payload.isPlural();
				ParameterRecord parameterRecord = new ParameterRecord();
				parameterRecord.complex = complex;
				if (parameterRecord.complex && enumRef) {
					parameterRecord.complex = false;
				}
				parameterRecord.parameter = payload;
				parameterRecord.clz = classType;
				parameterRecord.name=fieldName;
				parameterRecord.wireName = payloadName;
				parameterRecord.required = required;
				parameterRecord.plural = plural;
				switch (payload.getIn()) {
				case QUERY:
					queryParameters.add(parameterRecord);
					break;
				case PATH:
					pathParameters.add(parameterRecord);
					break;
				case HEADER:
					headerParameters.add(parameterRecord);
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	
	/**
	 * An anonymous authorization yields only the anonymous entry. Otherwise the entries come from
	 * whichever RBAC fields are set, plus the risky mode. Each entry ends with a comma so the
	 * parent can join them straight into an object literal.
	 */
	private void handleAuth() {
		if (!hasAuth) {
			return;
		}
		Authorization authorization = pathInfo.getSchema().getAuthorization();
		if(authorization.isAnonymous()) {
			auths.add("anonymous: true,");
		}
		else {
			RBAC rbac = authorization.getRbac();
			if(rbac != null) {
				if(Utils.isNotEmpty(rbac.getAuthorities())) {
					auths.add("authorities: ['" + String.join("', '", rbac.getAuthorities())+"'],");
				}
				if(rbac.getCombinator() != null) {
					auths.add("combinator: '"+rbac.getCombinator().name()+"',");
				}
				if(rbac.getPredefinedRoleChecker() != null) {
					auths.add("predefinedRoleCheckerType: '"+rbac.getPredefinedRoleChecker().name()+"',");
				}
				if(Utils.isNotEmpty(rbac.getRoles())) {
					auths.add("roles: [" + rbac.getRoles().stream().map(it->"'"+it+"'").collect(Collectors.joining(", ")) + "],");
				}
			}
			if(authorization.getLowLimitRiskyMode()!=null) {
				auths.add("lowLimitRiskyMode: '"+authorization.getLowLimitRiskyMode().name() +"',");
			}
		}
	}
	
	/**
	 * A streaming response with a streaming request becomes WebSocket, and a streaming response
	 * alone becomes SSE. Only non-streaming methods set the parent's HTTP flags and get the
	 * description as a doc comment, which is then the first line of methodBody.
	 */
	private void init(){
		//GET POST PUT
		//SSE WS
		if (pathInfo.isResponseStreaming()) {
			if (pathInfo.isRequestStreaming()) {
				hasWS =true;
			}else{
				hasSSE =true;
			}
		}
		if (!hasSSE && !hasWS) {
			switch (pathInfo.getHttpMethod()) {
			case GET:
				parent.hasGet = true;
				isGet = true;
				break;
			case PUT:
				parent.hasPut = true;
				break;
			case POST:
				// A multipart POST calls useUpload, flagged below, instead of usePost.
				if (!hasMultiple) {
					parent.hasPost = true;
				}
				break;
			case PATCH:
				parent.hasPatch = true;
				break;
			case DELETE:
				parent.hasDelete = true;
				break;
			default:
				break;
			}
			// A multipart method of any HTTP method calls useUpload, which the service then imports.
			if (hasMultiple) {
				parent.hasMultiple = true;
			}
			if(StringUtils.isNotBlank(pathInfo.getDescription())){
				methodBody.add(withStep("/** "+pathInfo.getDescription() +" */",1));
			}
		}
	}
	
	private String withStep(final String given) {
		return this.withStep(given, 1);
	}
	
	/**
	 * Prefixes step tabs; a step of zero or less returns the text unchanged.
	 */
	private String withStep(final String given,int step){
		if(step > 0 ){
			StringBuffer stringBuffer = new StringBuffer();
			for(int i = 0; i < step; i++){
				stringBuffer.append("\t");
			}
			return stringBuffer.append(given).toString();
		} else{
			return given;
		}
	}
	
	/**
	 * Plural output takes precedence over pageable. For respClz User, plural gives "<User []>" and
	 * pageable gives "<PageableResult<User>>".
	 */
	private String returnType(final ServiceMethod pathInfo,final String respClz){
		String typeArgument = "<";
		Operation operation = pathInfo.getSchema();
		if(operation.isOutputPlural()){
			typeArgument+=respClz+ " []";
		}else if(operation.isPageable()){
			typeArgument+="PageableResult<"+respClz+">";
		}else{
			typeArgument+=respClz;
		}
		typeArgument+=">";
		return typeArgument;
	}

	
	/**
	 * One parameter as composite needs it: local name, wire name, TypeScript type and the flags
	 * that shape its declaration and query entry.
	 */
	public static class ParameterRecord {
		public String name;
		/**
		 * Parameter name as sent on the wire; may differ from {@link #name} when a path param name is configured.
		 */
		public String wireName;
		public String clz;
		public boolean plural;
		public boolean required;
		/** object but not enum*/
		public boolean complex;
		public Parameter parameter;
	}
}
