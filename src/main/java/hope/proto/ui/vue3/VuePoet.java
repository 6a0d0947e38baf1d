package hope.proto.ui.vue3;

import hope.common.service.api.Component;
import hope.proto.ui.beans.AddhocRuntimeModule;
import hope.proto.ui.engine.VueEngine;
import hope.proto.ui.utils.Helper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TypeScript code generator from Protocol Buffer definitions.
 * 
 * This class generates TypeScript code from the parsed Protocol Buffer definitions.
 * It produces TypeScript interfaces, enums, and service classes that implement the
 * service definitions.
 */
public class VuePoet
{
  
  /**
   * Marker comment to prevent merging with existing files.
   * When this marker is found in an existing TypeScript file, the existing file
   * is left untouched and the new content is not written.
   */
  public static final String HOPE_NO_MERGER = "// hope-no-merger";

  /**
   * Pattern to match ApiErrors constant blocks in TypeScript files.
   * Matches: export const EnumName = [ ... ] as ApiErrors
   * Uses (?s) DOTALL flag to allow .*? to match newlines
   */
  private static final Pattern API_ERRORS_BLOCK_PATTERN =
      Pattern.compile(
          "(?s)export const\\s+[A-Za-z0-9_]+\\s*=\\s*\\[.*?]\\s*as ApiErrors\\s*"
      );

  public final Map<String, String> beanReverseMap = new HashMap<>();
  public final Set<String> enumClassSet = new HashSet<>();
  protected final Logger logger = LoggerFactory.getLogger(getClass());
  protected final VueEngine.Context context;
  protected final Set<String> fileBeanSet = new LinkedHashSet<>();
  public Map<String, String> _protoTsCache = new HashMap<>();
  /**
   * Tracks whether SSE or WebSocket client usage was emitted in generated APIs.
   * Used to conditionally add @hope/realtime dependency to package.json.
   */
  protected boolean hasSSE = false;
  protected boolean hasWS = false;

  public VuePoet(final VueEngine.Context context) {
    this.context = context;

    var allModules = context.modules();
    for (var row : allModules.entrySet())
    {
      var module = row.getValue();
      // the realtime flags are per module, for its package.json
      hasSSE = false;
      hasWS = false;
      VueModuleProcessor vueModuleProcessor = new VueModuleProcessor(module);
      vueModuleProcessor.process();

      var services = vueModuleProcessor.services;
      var errors = vueModuleProcessor.errors;
      var enums = vueModuleProcessor.enums;
      var components = vueModuleProcessor.components;

      // Generate TypeScript file content
      final String targetProjectDir = context.gradleProjectView().getProjectBuilder().getDir();
      final String domainService = Helper.jsPackageName(module.project());
      final Path outputBaseDir = Path.of(targetProjectDir, "packages", "@sdk", domainService);
      final String packageName = module.project().getPackageName();

      // Initialize TypeScript element list for index.csv generation
      List<TypeScriptElement> typeScriptElements = new ArrayList<>();
      
      try {
        if (Files.exists(outputBaseDir)) {
          cleanDirectory(outputBaseDir);
        }
      
        Files.createDirectories(outputBaseDir);
        
        // Generate by directory structure
        generateApiFiles(outputBaseDir, services, packageName, typeScriptElements);
        generateTypeFiles(outputBaseDir, components, packageName, vueModuleProcessor, typeScriptElements);
        generateEnumFiles(outputBaseDir, enums, packageName, typeScriptElements);
        generateErrorFiles(outputBaseDir, errors, packageName, typeScriptElements);
        // Generate schema files for dynamic form/table metadata
        generateRequestFiles(outputBaseDir, vueModuleProcessor.requestComponents, packageName);
        generateResponseFiles(outputBaseDir, vueModuleProcessor.responseComponents, packageName);
        generateIndexFiles(outputBaseDir, services, components, enums, errors, packageName);
        pruneGeneratedFiles(outputBaseDir, services, components, enums, errors,
                            vueModuleProcessor.requestComponents, vueModuleProcessor.responseComponents,
                            packageName);
        
        // Copy template files
        copyTemplateFiles(outputBaseDir, domainService, vueModuleProcessor, module.project().getDomain());

        try {
          Files.write(
              outputBaseDir.resolve("apihug.json"),
              module.json().getBytes(StandardCharsets.UTF_8)
              );
        }catch (final Throwable ex) {
          logger.error("fail flush the Apihug.json", ex);
        }
      
        // Generate index.csv file with TypeScript elements
        writeIndexCsv(outputBaseDir, typeScriptElements);
        
        logger.info("Successfully generated TypeScript files to: {}", outputBaseDir);
        
      } catch (IOException e) {
        logger.error("Failed to generate TypeScript files", e);
        throw new RuntimeException("TypeScript generation failed", e);
      }
    }
  
  }

  /**
   * Clean a directory while preserving node_modules contents and files carrying the HOPE_NO_MERGER marker.
   * All other files and the subdirectories left empty are removed; the root directory itself is kept.
   */
  private static void cleanDirectory(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) {
      return;
    }

    Files.walkFileTree(dir, new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult preVisitDirectory(Path current, BasicFileAttributes attrs) throws IOException {
        // Root folder itself: keep and continue
        if (current.equals(dir)) {
          return FileVisitResult.CONTINUE;
        }

        // Delete socket/device-like entries without descending into them
        if (attrs.isOther()) {
          Files.deleteIfExists(current);
          return FileVisitResult.SKIP_SUBTREE;
        }

        // Keep node_modules directory and its whole subtree
        if ("node_modules".equals(String.valueOf(current.getFileName()))) {
          return FileVisitResult.SKIP_SUBTREE;
        }

        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (!carriesNoMergerMarker(file)) {
          Files.deleteIfExists(file);
        }
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path current, IOException exc) throws IOException {
        if (exc != null) {
          throw exc;
        }

        // Keep root directory itself, and directories still holding kept files
        if (!current.equals(dir) && isEmptyDirectory(current)) {
          Files.deleteIfExists(current);
        }
        return FileVisitResult.CONTINUE;
      }
    });
  }

  private static boolean isEmptyDirectory(Path dir) throws IOException {
    try (var entries = Files.list(dir)) {
      return entries.findAny().isEmpty();
    }
  }

  /**
   * True when the file exists and one of its lines starts with the HOPE_NO_MERGER marker.
   */
  private static boolean carriesNoMergerMarker(Path file) throws IOException {
    if (!Files.isRegularFile(file)) {
      return false;
    }
    // Read byte for byte, so that a file that is not UTF-8 text is checked too
    for (var line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
      if (line.trim().startsWith(HOPE_NO_MERGER)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if the path string represents an absolute path.
   * Handles both Unix (/) and Windows (C:) paths.
   *
   * @param pathStr The path string to check
   * @return true if the path is absolute, false otherwise
   */
  public static boolean isAbsolutePath(String pathStr) {
    if (pathStr == null || pathStr.isEmpty()) {
      return false;
    }

    // Use Java's File class which handles both Unix and Windows paths correctly
    File file = new File(pathStr);
    return file.isAbsolute();
  }

  /**
   * Write content to a file within the specified directory.
   * If the target .ts/js file already exists and contains the HOPE_NO_MERGER marker,
   * the existing file is kept unchanged and nothing is written.
   * 
   * @param directory The output directory path
   * @param packageName The package name (will be converted to directory structure)
   * @param name The file name (e.g., "User.ts", "index.ts")
   * @param body The file content
   * @return The path to the target file
   * @throws IOException If file operations fail
   */
  public static Path writeToPath(final Path directory, final String packageName, final String name,
                                  final String body) throws IOException {
    assert Files.notExists(directory) || Files.isDirectory(directory) :
      "path " + directory.toAbsolutePath() + " exists but is not a directory.";

    Path outputDirectory = directory;
    // Create package directory structure if needed
    if (StringUtils.isNotBlank(packageName)) {
      for (String packageComponent : packageName.split("\\.")) {
        outputDirectory = outputDirectory.resolve(packageComponent);
      }
      Files.createDirectories(outputDirectory);
    }else{
      Files.createDirectories(outputDirectory);
    }

    Path outputPath = outputDirectory.resolve(name);
    
    // If the file already exists and contains the hope-no-merger marker, leave it untouched
    if ((name.endsWith(".ts") || name.endsWith("js")) && carriesNoMergerMarker(outputPath)) {
        return outputPath;
    }
    
    // Write content to file
    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(outputPath), StandardCharsets.UTF_8)) {
      writer.write(body);
    }
    
    return outputPath;
  }

  
  /**
   * Convert protoFrom to TypeScript file name with hyphen-formatted path.
   * Removes .proto extension, removes package prefix, replaces / with -.
   * 
   * Example:
   *   "com/example/shop/bg/shop-order.proto" -> 
   *     remove package: "com/example/shop/"
   *     remove .proto: "bg/shop-order"
   *     replace / with -: "bg-shop-order"
   *     final: "bg-shop-order.ts"
   * 
   * @param protoFrom The protoFrom value (e.g., "com/example/shop/.../shop-order.proto")
   * @param packageName The package name (e.g., "com.example.shop")
   * @return The TypeScript file name, or null if protoFrom is empty
   */
  private String protoFromToFileName(String protoFrom, String packageName) {
    if (protoFrom == null || protoFrom.isEmpty()) {
      return null;
    }
    
    // Convert package name to path: "com.example.shop" -> "com/example/shop/"
    String packagePath = packageName.replace('.', '/') + "/";
    
    // Remove package prefix if present
    String relativePath = protoFrom;
    if (protoFrom.startsWith(packagePath)) {
      relativePath = protoFrom.substring(packagePath.length());
    }
    
    // Remove .proto extension
    relativePath = relativePath.replaceAll("\\.proto$", "");
    
    // Replace path separators with hyphens
    String fileName = relativePath.replace('/', '-');
    
    return fileName + ".ts";
  }

  /**
   * Generate API service files: src/api/
   * Files are grouped by protoFrom path converted to hyphen-separated names.
   * 
   * Example: protoFrom "com/example/shop/bg/shop-order.proto" 
   *   -> remove package: "bg/shop-order"
   *   -> replace / with -: "bg-shop-order"
   *   -> file: "bg-shop-order.ts"
   */
  private void generateApiFiles(Path outputBaseDir, 
                                Map<String, VueModuleProcessor.ServiceArtifact> services,
                                String packageName,
                                List<TypeScriptElement> typeScriptElements) throws IOException {
    Path apiDir = outputBaseDir.resolve("src").resolve("api");
    Files.createDirectories(apiDir);
    
    // Group services by protoFrom file name (hyphen format)
    Map<String, List<VueModuleProcessor.ServiceArtifact>> grouped = new LinkedHashMap<>();
    for (VueModuleProcessor.ServiceArtifact artifact : services.values()) {
      String protoFrom = artifact.service().getProtoFrom();
      
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        // Fallback: use service name without "Service" suffix
        String serviceName = artifact.service().getName();
        String cleanName = serviceName.endsWith("Service") 
            ? serviceName.substring(0, serviceName.length() - 7)
            : serviceName;
        fileName = "api-" + toKebabCase(cleanName) + ".ts";
      }
      grouped.computeIfAbsent(fileName, k -> new ArrayList<>()).add(artifact);
    }
    
    // Generate file for each group
    for (var entry : grouped.entrySet()) {
      String fileName = entry.getKey();
      List<VueModuleProcessor.ServiceArtifact> artifacts = entry.getValue();
      
      // Collect all imports and method helpers for this file
      Set<String> httpMethods = new LinkedHashSet<>();
      Set<String> typeNames = new LinkedHashSet<>();
      boolean hasPageType = false;
      boolean groupHasSSE = false;
      boolean groupHasWS = false;
      
      for (VueModuleProcessor.ServiceArtifact artifact : artifacts) {
        // merge config on all services
        httpMethods.add("mergeServiceConfig");

        if (artifact.hasGet()) {
          httpMethods.add("useGet");
        }
        if (artifact.hasPost()) {
          httpMethods.add("usePost");
        }
        if (artifact.hasDelete()) {
          httpMethods.add("useDelete");
        }
        if (artifact.hasPut()) {
          httpMethods.add("usePut");
        }
        if (artifact.hasPatch()) {
          httpMethods.add("usePatch");
        }
        if (artifact.hasMultiple()) {
          httpMethods.add("useUpload");
        }
        if (artifact.hasPath()) {
          httpMethods.add("pathToUrl");
        }

        // Collect referenced types
        for (String ref : artifact.references()) {
          typeNames.add(Utils.clzNamePick(ref));
        }
        
        if (artifact.hasPage()) {
          hasPageType = true;
        }
        // Collect realtime stream flags
        if (artifact.hasSSE()) {
          groupHasSSE = true;
        }
        if (artifact.hasWS()) {
          groupHasWS = true;
        }
      }
      
      // Build imports
      List<String> imports = new ArrayList<>();
      if (!httpMethods.isEmpty()) {
        imports.add("import { " + String.join(", ", httpMethods) + " } from '../http'");
      }
      imports.add("import type { ServiceRequestConfig } from '../http'");
      if (!typeNames.isEmpty()) {
        imports.add("import type { " + String.join(", ", typeNames) + " } from '../types'");
      }
      if (hasPageType) {
        imports.add("import type { PageableResult, PageRequest } from '@hope/api'");
      }
      // Add SSE/WebSocket client imports and types from @hope/realtime when needed
      List<String> realtimeModules = new ArrayList<>();
      List<String> realtimeTypes = new ArrayList<>();
      if (groupHasSSE) {
        realtimeModules.add("SSEClient");
        realtimeTypes.add("SSECallOptions");
      }
      if (groupHasWS) {
        realtimeModules.add("WebSocketClient");
        realtimeTypes.add("RealtimeChannel");
        realtimeTypes.add("WebSocketCallOptions");
      }
      if (!realtimeModules.isEmpty()) {
        imports.add("import { " + String.join(", ", realtimeModules) + " } from '@hope/realtime'");
        imports.add("import type { " + String.join(", ", realtimeTypes) + " } from '@hope/realtime'");
      }
      
      // Update the module's flags for package.json conditional dependency
      hasSSE = hasSSE || groupHasSSE;
      hasWS = hasWS || groupHasWS;
      
      // Collect all bodies
      List<String> bodies = new ArrayList<>();
      for (VueModuleProcessor.ServiceArtifact artifact : artifacts) {
        bodies.add(artifact.body());
      }
      
      // Build file content with @Generated marker and source comment
      String protoFrom = artifacts.isEmpty() ? null : artifacts.get(0).service().getProtoFrom();
      String fileContent = buildFileContent(imports, String.join("\n\n", bodies), protoFrom);

      // Write single file for all services in this group
      writeToPath(apiDir, "", fileName, fileContent);
      String filePath = "src/api/" + fileName;
      
      // Add to TypeScript element list for each service (Service type)
      for (VueModuleProcessor.ServiceArtifact artifact : artifacts) {
        TypeScriptElement element = new TypeScriptElement();
        element.type = "Service";
        element.name = Utils.clzNamePick(artifact.service().getClzName());
        // Use description if available, otherwise use service name
        String desc = artifact.service().getDescription();
        if (desc == null || desc.isEmpty()) {
          desc = artifact.service().getName();
        }
        element.description = desc;
        element.file = filePath;
        typeScriptElements.add(element);
      }

      logger.debug("Generated service file: {}", fileName);
    }
  }

  /**
   * Generate type files: src/types/
   * Files are grouped by protoFrom path converted to hyphen-separated names.
   * 
   * Example: protoFrom "com/example/shop/bg/shop-order.proto" 
   *   -> remove package: "bg/shop-order"
   *   -> replace / with -: "bg-shop-order"
   *   -> file: "bg-shop-order.ts"
   */
  private void generateTypeFiles(Path outputBaseDir, 
                                  Map<String, VueModuleProcessor.ComponentArtifact> components,
                                  String packageName,
                                  VueModuleProcessor processor,
                                  List<TypeScriptElement> typeScriptElements) throws IOException {
    Path typesDir = outputBaseDir.resolve("src").resolve("types");
    Files.createDirectories(typesDir);
    
    // Group components by protoFrom file name (hyphen format)
    Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped = new LinkedHashMap<>();
    for (VueModuleProcessor.ComponentArtifact artifact : components.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        // Fallback: extract domain module key
        String clzName = artifact.component().getClzName();
        String domainKey = extractDomainModuleKey(clzName, packageName);
        fileName = domainKey + ".ts";
      }
      grouped.computeIfAbsent(fileName, k -> new ArrayList<>()).add(artifact);
    }
    
    // Generate file for each group
    for (var entry : grouped.entrySet()) {
      String fileName = entry.getKey();
      List<VueModuleProcessor.ComponentArtifact> artifacts = entry.getValue();
      
      // Build imports
      List<String> imports = buildComponentGroupImports(artifacts, processor);
      
      // Collect all bodies
      List<String> bodies = new ArrayList<>();
      for (VueModuleProcessor.ComponentArtifact artifact : artifacts) {
        bodies.add(artifact.body());
      }
      
      // Build file content with @Generated marker and source comment
      String protoFrom = artifacts.isEmpty() ? null : artifacts.get(0).component().getProtoFrom();
      String fileContent = buildFileContent(imports, String.join("\n\n", bodies), protoFrom);

      // Write single file for all components in this group
      writeToPath(typesDir, "", fileName, fileContent);
      String filePath = "src/types/" + fileName;
      
      // Add to TypeScript element list for each component (Message type)
      for (VueModuleProcessor.ComponentArtifact artifact : artifacts) {
        TypeScriptElement element = new TypeScriptElement();
        element.type = "Message";
        element.name = Utils.clzNamePick(artifact.component().getClzName());
        // Description fallback chain: description -> title -> name
        String desc = artifact.component().getDescription();
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getTitle();
        }
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getName();
        }
        element.description = desc;
        element.file = filePath;
        typeScriptElements.add(element);
      }
      
      logger.debug("Generated type file: {}", fileName);
    }
  }

  /**
   * Generate enum files: src/model/
   * Files are grouped by protoFrom path converted to hyphen-separated names.
   * 
   * Example: protoFrom "com/example/shop/bg/shop-order.proto" 
   *   -> remove package: "bg/shop-order"
   *   -> replace / with -: "bg-shop-order"
   *   -> file: "bg-shop-order.ts"
   */
  private void generateEnumFiles(Path outputBaseDir, 
                                  Map<String, VueModuleProcessor.EnumArtifact> enums,
                                  String packageName,
                                  List<TypeScriptElement> typeScriptElements) throws IOException {
    Path modelDir = outputBaseDir.resolve("src").resolve("model");
    Files.createDirectories(modelDir);
    
    // Group enums by protoFrom file name (hyphen format)
    Map<String, List<VueModuleProcessor.EnumArtifact>> grouped = new LinkedHashMap<>();
    for (VueModuleProcessor.EnumArtifact artifact : enums.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        // Fallback: extract package path from class name
        String clzName = artifact.component().getClzName();
        String packagePath = extractPackagePath(clzName, packageName);
        fileName = toKebabCase(packagePath.replace('/', '-')) + ".ts";
      }
      grouped.computeIfAbsent(fileName, k -> new ArrayList<>()).add(artifact);
    }
    
    // Generate file for each group
    for (var entry : grouped.entrySet()) {
      String fileName = entry.getKey();
      List<VueModuleProcessor.EnumArtifact> artifacts = entry.getValue();
      
      // Collect all bodies (enums need no imports)
      List<String> bodies = new ArrayList<>();
      for (VueModuleProcessor.EnumArtifact artifact : artifacts) {
        bodies.add(artifact.body());
      }
      
      // Build file content with @Generated marker and source comment
      String protoFrom = artifacts.isEmpty() ? null : artifacts.get(0).component().getProtoFrom();
      String fileContent = buildFileContent(Collections.emptyList(), String.join("\n\n", bodies), protoFrom);

      // Write single file for all enums in this group
      writeToPath(modelDir, "", fileName, fileContent);
      String filePath = "src/model/" + fileName;
      
      // Add to TypeScript element list for each enum (Enum or Authority type)
      for (VueModuleProcessor.EnumArtifact artifact : artifacts) {
        TypeScriptElement element = new TypeScriptElement();
        // Mark authority enums with "Authority" type, others as "Enum"
        element.type = artifact.component().isEnumAuthorityClz() ? "Authority" : "Enum";
        element.name = Utils.clzNamePick(artifact.component().getClzName());
        // Description fallback chain: description -> title -> name
        String desc = artifact.component().getDescription();
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getTitle();
        }
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getName();
        }
        element.description = desc;
        element.file = filePath;
        typeScriptElements.add(element);
      }
      
      logger.debug("Generated enum file: {}", fileName);
    }
  }

  /**
   * Generate request files: src/schema/request/
   * Similar to type files but for request metadata.
   */
  private void generateRequestFiles(Path outputBaseDir, 
                                    Map<String, VueModuleProcessor.ComponentArtifact> components,
                                    String packageName) throws IOException {
    Path requestDir = outputBaseDir.resolve("src/schema/request");
    Files.createDirectories(requestDir);
    
    // Group components by protoFrom file name
    Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped = 
            groupComponentsByProtoFrom(components, packageName);
    
    // Generate file for each group
    generateComponentFiles(requestDir, grouped, true);
    
    // Generate index.ts
    generateDirectoryIndexFile(requestDir, grouped.keySet());
  }

  /**
   * Generate response files: src/schema/response/
   * Similar to type files but for response metadata.
   */
  private void generateResponseFiles(Path outputBaseDir,
                                     Map<String, VueModuleProcessor.ComponentArtifact> components,
                                     String packageName) throws IOException {
    Path responseDir = outputBaseDir.resolve("src/schema/response");
    Files.createDirectories(responseDir);
    
    // Group components by protoFrom file name
    Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped =
            groupComponentsByProtoFrom(components, packageName);
    
    // Generate file for each group
    generateComponentFiles(responseDir, grouped, false);
    
    // Generate index.ts
    generateDirectoryIndexFile(responseDir, grouped.keySet());
  }

  /**
   * Generate error files: src/model/
   * Generates individual error files with constants, plus an aggregated _error.ts for lookup.
   * 
   * Example: protoFrom "com/example/shop/bg/shop-order.proto" 
   *   -> remove package: "bg/shop-order"
   *   -> replace / with -: "bg-shop-order"
   *   -> file: "bg-shop-order.ts" (merged with enums)
   *   -> errors are appended to model files, preserving existing enum content
   *   -> also generates "_error.ts" with imports for all error constants and errorInfo() function
   */
  private void generateErrorFiles(Path outputBaseDir, 
                                   Map<String, VueModuleProcessor.ErrorArtifact> errors,
                                   String packageName,
                                   List<TypeScriptElement> typeScriptElements) throws IOException {
    Path modelDir = outputBaseDir.resolve("src").resolve("model");
    Files.createDirectories(modelDir);
    
    // Group errors by protoFrom file name (hyphen format)
    Map<String, List<VueModuleProcessor.ErrorArtifact>> grouped = new LinkedHashMap<>();
    List<String> errorConstantNames = new ArrayList<>();
    
    for (VueModuleProcessor.ErrorArtifact artifact : errors.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        // Fallback: extract package path from class name
        String clzName = artifact.component().getClzName();
        String packagePath = extractPackagePath(clzName, packageName);
        fileName = toKebabCase(packagePath.replace('/', '-')) + ".ts";
      }
      grouped.computeIfAbsent(fileName, k -> new ArrayList<>()).add(artifact);
    }
    
    // Generate file for each group - merge with existing enum files if present
    for (var entry : grouped.entrySet()) {
      String fileName = entry.getKey();
      List<VueModuleProcessor.ErrorArtifact> artifacts = entry.getValue();
      
      // Collect error constant names for aggregated _error.ts
      for (VueModuleProcessor.ErrorArtifact artifact : artifacts) {
        String constantName = Utils.clzNamePick(artifact.component().getClzName());
        errorConstantNames.add(constantName);
      }
      
      // Collect all bodies for this file
      List<String> bodies = new ArrayList<>();
      for (VueModuleProcessor.ErrorArtifact artifact : artifacts) {
        bodies.add(artifact.body());
      }
      
      String protoFrom = artifacts.isEmpty() ? null : artifacts.get(0).component().getProtoFrom();
      
      // Merge error bodies into the existing model file, preserving its other content
      String errorBody = String.join("\n\n", bodies);
      Path targetFile = modelDir.resolve(fileName);
      String fileContent = mergeModelFileWithErrorBlocks(targetFile, protoFrom, errorBody);

      // Write error constants to model/ directory (merged with enums)
      writeToPath(modelDir, "", fileName, fileContent);
      String filePath = "src/model/" + fileName;
      
      // Add to TypeScript element list for each error (Error type)
      for (VueModuleProcessor.ErrorArtifact artifact : artifacts) {
        TypeScriptElement element = new TypeScriptElement();
        element.type = "Error";
        element.name = Utils.clzNamePick(artifact.component().getClzName());
        // Description fallback chain: description -> title -> name
        String desc = artifact.component().getDescription();
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getTitle();
        }
        if (desc == null || desc.isEmpty()) {
          desc = artifact.component().getName();
        }
        element.description = desc;
        element.file = filePath;
        typeScriptElements.add(element);
      }
      
      logger.debug("Generated error file: {}", fileName);
    }
    
    // Generate aggregated _error.ts file with imports for all error constants
    generateAggregatedErrorFile(modelDir, grouped, errorConstantNames);
  }

  /**
   * Generate aggregated _error.ts file containing imports for all error constant files
   * and the _ErrorMap with all errors.
   */
  private void generateAggregatedErrorFile(Path modelDir,
                                            Map<String, List<VueModuleProcessor.ErrorArtifact>> groupedErrors,
                                            List<String> errorConstantNames) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append("import type { ApiError } from '@hope/api'\n\n");
    
    // Collect all imports
    for (String fileName : groupedErrors.keySet()) {
      String fileNameWithoutExt = fileName.substring(0, fileName.length() - 3); // Remove .ts
      List<VueModuleProcessor.ErrorArtifact> artifacts = groupedErrors.get(fileName);
      for (VueModuleProcessor.ErrorArtifact artifact : artifacts) {
        String constantName = Utils.clzNamePick(artifact.component().getClzName());
        sb.append("import { ").append(constantName).append(" } from './").append(fileNameWithoutExt).append("'\n");
      }
    }
    sb.append("\n");
    
    // Generate _ErrorMap with spread operator, keyed by code and title
    sb.append("const _ErrorMap = [\n");
    for (int i = 0; i < errorConstantNames.size(); i++) {
      sb.append("    ...").append(errorConstantNames.get(i));
      if (i < errorConstantNames.size() - 1) {
        sb.append(",");
      }
      sb.append("\n");
    }
    sb.append("].reduce((acc, error) => {\n");
    sb.append("    acc[error.code] = error\n");
    sb.append("    acc[error.title] = error\n");
    sb.append("    return acc\n");
    sb.append("}, {} as Record<number | string, ApiError>)\n\n");
    
    // Generate errorInfo function
    sb.append("export function errorInfo(errorCode: number | string): ApiError | undefined {\n");
    sb.append("    return _ErrorMap[errorCode]\n");
    sb.append("}\n");
    
    // Write using writeToPath which handles the hope-no-merger marker
    String fileContent = buildFileContent(Collections.emptyList(), sb.toString());
    writeToPath(modelDir, "", "_error.ts", fileContent);
    logger.debug("Generated aggregated error file: _error.ts");
  }

  /**
   * Generate index.ts for request directory.
   */
  private void generateRequestIndexFile(Path requestDir, 
                                         Map<String, List<VueModuleProcessor.ComponentArtifact>> groupedRequests) throws IOException {
    generateDirectoryIndexFile(requestDir, groupedRequests.keySet());
  }

  /**
   * Generate index.ts for response directory.
   */
  private void generateResponseIndexFile(Path responseDir,
                                          Map<String, List<VueModuleProcessor.ComponentArtifact>> groupedResponses) throws IOException {
    generateDirectoryIndexFile(responseDir, groupedResponses.keySet());
  }

  /**
   * Group components by protoFrom converted to file name.
   */
  private Map<String, List<VueModuleProcessor.ComponentArtifact>> groupComponentsByProtoFrom(
          Map<String, VueModuleProcessor.ComponentArtifact> components,
          String packageName) {
    Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped = new LinkedHashMap<>();
    for (VueModuleProcessor.ComponentArtifact artifact : components.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        String clzName = artifact.component().getClzName();
        String packagePath = extractPackagePath(clzName, packageName);
        fileName = toKebabCase(packagePath.replace('/', '-')) + ".ts";
      }
      grouped.computeIfAbsent(fileName, k -> new ArrayList<>()).add(artifact);
    }
    return grouped;
  }

  /**
   * Generate component files from grouped artifacts.
   */
  private void generateComponentFiles(Path outputDir,
                                       Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped,
                                       boolean request) throws IOException {
    for (var entry : grouped.entrySet()) {
      String fileName = entry.getKey();
      List<VueModuleProcessor.ComponentArtifact> artifacts = entry.getValue();
      
      // Collect all bodies
      List<String> bodies = new ArrayList<>();
      List<String> imports = new ArrayList<>();
      if (request) {
        imports.add("import type { RequestItem } from '@hope/api'");
      } else {
        imports.add("import type { ResponseItem } from '@hope/api'");
      }

      Set<String> allItems = new LinkedHashSet<>();
      for (VueModuleProcessor.ComponentArtifact artifact : artifacts) {
        bodies.add(artifact.body());
        if(Utils.isNotEmpty(artifact.references())){
          allItems.addAll(artifact.references());
        }
      }
      if(!allItems.isEmpty()) {
        imports.add("import { " + allItems.stream().map(it -> Utils.clzNamePick(it)).collect(Collectors.joining(", ")) + " } from '../../model'");
      }
      
      // Write file with @Generated marker and source comment
      String protoFrom = artifacts.isEmpty() ? null : artifacts.get(0).component().getProtoFrom();
      String fileContent = buildFileContent(imports, String.join("\n", bodies), protoFrom);
      writeToPath(outputDir, "", fileName, fileContent);
      logger.debug("Generated component file: {}", fileName);
    }
  }

  /**
   * Generate index.ts file for a directory.
   */
  private void generateDirectoryIndexFile(Path dir, Set<String> fileNames) throws IOException {
    List<String> exports = new ArrayList<>();
    for (String fileName : fileNames) {
      String fileNameWithoutExt = fileName.substring(0, fileName.length() - 3);
      exports.add("export * from './" + fileNameWithoutExt + "'");
    }

    String body = exports.isEmpty()
        ? "export {}"
        : String.join("\n", exports);
    String indexContent = buildFileContent(Collections.emptyList(), body);
    writeToPath(dir, "", "index.ts", indexContent);
    logger.debug("Generated index.ts in: {}", dir.getFileName());
  }

  /**
   * Generate index.ts files with exports for api, schema, types and model directories.
   */
  private void generateIndexFiles(Path outputBaseDir,
                                  Map<String, VueModuleProcessor.ServiceArtifact> services,
                                  Map<String, VueModuleProcessor.ComponentArtifact> components,
                                  Map<String, VueModuleProcessor.EnumArtifact> enums,
                                  Map<String, VueModuleProcessor.ErrorArtifact> errors,
                                  String packageName) throws IOException {
    // Generate api/index.ts
    Path apiDir = outputBaseDir.resolve("src").resolve("api");
    if (Files.exists(apiDir)) {
      // Collect all API file names
      Set<String> fileNames = new LinkedHashSet<>();
      
      // Add from services
      if (!services.isEmpty()) {
        for (VueModuleProcessor.ServiceArtifact artifact : services.values()) {
          String protoFrom = artifact.service().getProtoFrom();
          String fileName = protoFromToFileName(protoFrom, packageName);
          if (fileName == null) {
            String serviceName = artifact.service().getName();
            String cleanName = serviceName.endsWith("Service") 
                ? serviceName.substring(0, serviceName.length() - 7)
                : serviceName;
            fileName = "api-" + toKebabCase(cleanName) + ".ts";
          }
          fileNames.add(fileName.substring(0, fileName.length() - 3)); // remove .ts
        }
      }
      
      // Build index.ts content with exports
      List<String> exports = new ArrayList<>();
      for (String fileName : fileNames) {
        exports.add("export * from './" + fileName + "'");
      }
      
      String body = exports.isEmpty()
          ? "export {}"
          : String.join("\n", exports);
      String indexContent = buildFileContent(Collections.emptyList(), body);
      writeToPath(apiDir, "", "index.ts", indexContent);
    }
    
    // Generate schema/index.ts with namespaced exports of request/ and response/
    Path schemaDir = outputBaseDir.resolve("src").resolve("schema");
    if (Files.exists(schemaDir)) {
      String schemaBody = """
          // @Generated
          // This file is auto-generated. Do not modify manually.
          // Schema exports - Form/Table metadata definitions (RequestItem[], ResponseItem[])
          // These are separate from types/ which contains TypeScript interfaces
          // Note: Use namespaced imports to avoid naming conflicts (e.g., RequestSchema.LoginRequest)
          
          import * as RequestSchema from './request'
          import * as ResponseSchema from './response'
          
          export { RequestSchema, ResponseSchema }
          
          // Also export individual modules for direct access
          export * as requestSchema from './request'
          export * as responseSchema from './response'
          """;
      writeToPath(schemaDir, "", "index.ts", schemaBody);
    }

    
    // Generate types/index.ts
    Path typesDir = outputBaseDir.resolve("src").resolve("types");
    if (Files.exists(typesDir)) {
      // Collect all type file names from actual protoFrom mapping
      Set<String> fileNames = new LinkedHashSet<>();
      
      // Add from components (non-error types)
      if (!components.isEmpty()) {
        for (VueModuleProcessor.ComponentArtifact artifact : components.values()) {
          String protoFrom = artifact.component().getProtoFrom();
          String fileName = protoFromToFileName(protoFrom, packageName);
          if (fileName == null) {
            // Fallback: extract domain module key
            String clzName = artifact.component().getClzName();
            String domainKey = extractDomainModuleKey(clzName, packageName);
            fileName = domainKey + ".ts";
          }
          fileNames.add(fileName.substring(0, fileName.length() - 3)); // remove .ts
        }
      }
      
      // Build index.ts content with exports and sync export from model
      List<String> exports = new ArrayList<>();
      for (String fileName : fileNames) {
        exports.add("export * from './" + fileName + "'");
      }
      
      String indexContent = buildFileContent(Collections.emptyList(), String.join("\n", exports));
      indexContent += "\nexport * from '../model'\n\n";
      
      // Write using writeToPath which handles the hope-no-merger marker
      writeToPath(typesDir, "", "index.ts", indexContent);
    }
    
    // Generate model/index.ts
    Path modelDir = outputBaseDir.resolve("src").resolve("model");
    if (Files.exists(modelDir)) {
      // Collect all model file names from actual protoFrom mapping
      Set<String> fileNames = new LinkedHashSet<>();
      
      // Add from enums and errors (all merged into model/)
      if (!enums.isEmpty() || !errors.isEmpty()) {
        for (VueModuleProcessor.EnumArtifact artifact : enums.values()) {
          String protoFrom = artifact.component().getProtoFrom();
          String fileName = protoFromToFileName(protoFrom, packageName);
          if (fileName == null) {
            // Fallback: extract package path from class name
            String clzName = artifact.component().getClzName();
            String packagePath = extractPackagePath(clzName, packageName);
            fileName = toKebabCase(packagePath.replace('/', '-')) + ".ts";
          }
          fileNames.add(fileName.substring(0, fileName.length() - 3)); // remove .ts
        }
        for (VueModuleProcessor.ErrorArtifact artifact : errors.values()) {
          String protoFrom = artifact.component().getProtoFrom();
          String fileName = protoFromToFileName(protoFrom, packageName);
          if (fileName == null) {
            // Fallback: extract package path from class name
            String clzName = artifact.component().getClzName();
            String packagePath = extractPackagePath(clzName, packageName);
            fileName = toKebabCase(packagePath.replace('/', '-')) + ".ts";
          }
          fileNames.add(fileName.substring(0, fileName.length() - 3)); // remove .ts
        }
        // Add _error.ts which contains aggregated error code mappings
        if (!errors.isEmpty()) {
          fileNames.add("_error");
        }
      }
      
      // Build index.ts content with exports
      List<String> exports = new ArrayList<>();
      for (String fileName : fileNames) {
        exports.add("export * from './" + fileName + "'");
      }
      
      String body = exports.isEmpty()
          ? "export {}"
          : String.join("\n", exports);
      String indexContent = buildFileContent(Collections.emptyList(), body);
      writeToPath(modelDir, "", "index.ts", indexContent);
    }
  }

  private void pruneGeneratedFiles(Path outputBaseDir,
                                   Map<String, VueModuleProcessor.ServiceArtifact> services,
                                   Map<String, VueModuleProcessor.ComponentArtifact> components,
                                   Map<String, VueModuleProcessor.EnumArtifact> enums,
                                   Map<String, VueModuleProcessor.ErrorArtifact> errors,
                                   Map<String, VueModuleProcessor.ComponentArtifact> requestComponents,
                                   Map<String, VueModuleProcessor.ComponentArtifact> responseComponents,
                                   String packageName) throws IOException {
    pruneGeneratedDirectory(outputBaseDir.resolve("src").resolve("api"),
                            expectedApiFiles(services, packageName));
    pruneGeneratedDirectory(outputBaseDir.resolve("src").resolve("types"),
                            expectedTypeFiles(components, packageName));
    pruneGeneratedDirectory(outputBaseDir.resolve("src").resolve("model"),
                            expectedModelFiles(enums, errors, packageName));
    pruneGeneratedDirectory(outputBaseDir.resolve("src").resolve("schema").resolve("request"),
                            expectedComponentSchemaFiles(requestComponents, packageName));
    pruneGeneratedDirectory(outputBaseDir.resolve("src").resolve("schema").resolve("response"),
                            expectedComponentSchemaFiles(responseComponents, packageName));
  }

  private Set<String> expectedApiFiles(Map<String, VueModuleProcessor.ServiceArtifact> services,
                                       String packageName) {
    Set<String> expected = new LinkedHashSet<>();
    expected.add("index.ts");
    for (VueModuleProcessor.ServiceArtifact artifact : services.values()) {
      String protoFrom = artifact.service().getProtoFrom();
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        String serviceName = artifact.service().getName();
        String cleanName = serviceName.endsWith("Service")
            ? serviceName.substring(0, serviceName.length() - 7)
            : serviceName;
        fileName = "api-" + toKebabCase(cleanName) + ".ts";
      }
      expected.add(fileName);
    }
    return expected;
  }

  private Set<String> expectedTypeFiles(Map<String, VueModuleProcessor.ComponentArtifact> components,
                                        String packageName) {
    Set<String> expected = new LinkedHashSet<>();
    expected.add("index.ts");
    for (VueModuleProcessor.ComponentArtifact artifact : components.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        fileName = extractDomainModuleKey(artifact.component().getClzName(), packageName) + ".ts";
      }
      expected.add(fileName);
    }
    return expected;
  }

  private Set<String> expectedModelFiles(Map<String, VueModuleProcessor.EnumArtifact> enums,
                                         Map<String, VueModuleProcessor.ErrorArtifact> errors,
                                         String packageName) {
    Set<String> expected = new LinkedHashSet<>();
    expected.add("index.ts");
    if (!errors.isEmpty()) {
      expected.add("_error.ts");
    }
    for (VueModuleProcessor.EnumArtifact artifact : enums.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        String clzName = artifact.component().getClzName();
        fileName = toKebabCase(extractPackagePath(clzName, packageName).replace('/', '-')) + ".ts";
      }
      expected.add(fileName);
    }
    for (VueModuleProcessor.ErrorArtifact artifact : errors.values()) {
      String protoFrom = artifact.component().getProtoFrom();
      String fileName = protoFromToFileName(protoFrom, packageName);
      if (fileName == null) {
        String clzName = artifact.component().getClzName();
        fileName = toKebabCase(extractPackagePath(clzName, packageName).replace('/', '-')) + ".ts";
      }
      expected.add(fileName);
    }
    return expected;
  }

  private Set<String> expectedComponentSchemaFiles(Map<String, VueModuleProcessor.ComponentArtifact> components,
                                                   String packageName) {
    Set<String> expected = new LinkedHashSet<>();
    expected.add("index.ts");
    Map<String, List<VueModuleProcessor.ComponentArtifact>> grouped =
        groupComponentsByProtoFrom(components, packageName);
    expected.addAll(grouped.keySet());
    return expected;
  }

  private void pruneGeneratedDirectory(Path dir, Set<String> expectedFiles) throws IOException {
    if (!Files.isDirectory(dir)) {
      return;
    }

    try (var files = Files.list(dir)) {
      for (Path file : files.filter(Files::isRegularFile).toList()) {
        String fileName = file.getFileName().toString();
        if (!fileName.endsWith(".ts") || expectedFiles.contains(fileName)) {
          continue;
        }
        if (!isGeneratedTypeScriptFile(file) || carriesNoMergerMarker(file)) {
          continue;
        }
        Files.deleteIfExists(file);
        logger.debug("Pruned stale generated file: {}", file);
      }
    }
  }

  private boolean isGeneratedTypeScriptFile(Path file) throws IOException {
    String content = Files.readString(file, StandardCharsets.UTF_8);
    return content.startsWith("// @Generated");
  }

  /**
   * Write apihug.idx.csv file with TypeScript element information.
   * 
   * CSV format: type,name,description,file
   * - type: TypeScript type (Service, Message, Enum, Authority, Error)
   * - name: TypeScript element name (e.g., LoginUserRequest, UserService)
   * - description: Element description from metadata
   * - file: TypeScript file path relative to outputBaseDir (e.g., src/api/bg-shop-order.ts)
   * 
   * @param outputBaseDir the base directory for generated files
   * @param elements list of TypeScript elements to write
   * @throws IOException if file operations fail
   */
  private void writeIndexCsv(Path outputBaseDir, List<TypeScriptElement> elements) throws IOException {
    if (elements == null || elements.isEmpty()) {
      return;
    }
    
    Path indexPath = outputBaseDir.resolve("apihug.idx.csv");
    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(indexPath), StandardCharsets.UTF_8)) {
      // Write CSV header
      writer.write("type,name,description,file");
      writer.write("\n");
      
      // Write CSV rows
      for (TypeScriptElement element : elements) {
        // CSV escaping: newlines become literal \n, wrap in quotes if contains comma or quote
        writer.write(escapeCsv(element.type));
        writer.write(",");
        writer.write(escapeCsv(element.name));
        writer.write(",");
        writer.write(escapeCsv(element.description));
        writer.write(",");
        writer.write(escapeCsv(element.file));
        writer.write("\n");
      }
    }
  }
  
  /**
   * Escape CSV field value.
   * 
   * Rules:
   * - Line breaks are replaced by a literal "\n"
   * - If the field contains comma or double quote, wrap in double quotes
   * - Escape internal double quotes by doubling them
   * - Null fields return empty string
   * 
   * @param value the field value
   * @return escaped CSV field
   */
  private String escapeCsv(String value) {
    if (value == null) {
      return "";
    }
    
    // Normalize line breaks, then check if quoting is needed (contains comma or quote)
    String normalized = value.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    boolean needQuote = normalized.contains(",") || normalized.contains("\"");

    // Escape internal double quotes by doubling them
    String result = normalized.replace("\"", "\"\"");
    
    // Wrap in double quotes if needed
    if (needQuote) {
      return "\"" + result + "\"";
    }
    
    return result;
  }

  /**
   * Build imports for a group of components.
   * - Enums are imported from the model/ directory
   * - Components are imported from ./index only if they come from a different protoFrom
   */
  private List<String> buildComponentGroupImports(List<VueModuleProcessor.ComponentArtifact> artifacts, 
                                                   VueModuleProcessor processor) {
    List<String> imports = new ArrayList<>();
    
    Set<String> enumImports = new LinkedHashSet<>();
    Set<String> typeImports = new LinkedHashSet<>();
    
    for (VueModuleProcessor.ComponentArtifact artifact : artifacts) {
      for (String ref : artifact.references()) {
        if (processor.isEnum(ref)) {
          enumImports.add(Utils.clzNamePick(ref));
        } else {
          // Check if imported component is from a different file
          // If it has the same protoFrom as the current component, skip it (same file)
          if (processor.isComponentExist(ref)) {
            String refProtoFrom = processor.component(ref)
                .map(Component::getProtoFrom)
                .orElse(null);
            String currentProtoFrom = artifact.component().getProtoFrom();
            
            // Only import if from a different protoFrom (different file)
            if (refProtoFrom != null && !refProtoFrom.equals(currentProtoFrom)) {
              typeImports.add(Utils.clzNamePick(ref));
            }
          }
        }
      }
    }
    
    // Enum imports from model/ directory (enums and Authority are in model/, not types/index)
    if (!enumImports.isEmpty()) {
      imports.add("import type { " + String.join(", ", enumImports) + " } from '../model'");
    }
    // Type imports from index
    if (!typeImports.isEmpty()) {
      imports.add("import type { " + String.join(", ", typeImports) + " } from './index'");
    }
    
    return imports;
  }

  /**
   * Build file content with @Generated marker and no source comment.
   * 
   * @param imports list of import statements (can be empty)
   * @param body the file body content
   * @return a complete file content string
   */
  private String buildFileContent(List<String> imports, String body) {
    return buildFileContent(imports, body, null);
  }

  /**
   * Build file content with @Generated marker and optional source comment.
   * 
   * Example output:
   * <pre>
   * // @Generated
   * // This file is auto-generated. Do not modify manually.
   * // Source: com/example/shop/bg/job-success-one.proto
   * 
   * import type { MessageJob } from './index'
   * 
   * export interface TaskStatusResponse { ... }
   * </pre>
   * 
   * @param imports list of import statements (can be empty)
   * @param body the file body content
   * @param protoFrom the protoFrom value for the source comment (can be null)
   * @return a complete file content string
   */
  private String buildFileContent(List<String> imports, String body, String protoFrom) {
    StringBuilder sb = new StringBuilder();
    sb.append("// @Generated\n");
    sb.append("// This file is auto-generated. Do not modify manually.\n");
    
    // Add source comment if protoFrom is available
    if (protoFrom != null && !protoFrom.isEmpty()) {
      sb.append("// Source: ").append(protoFrom).append("\n");
    }
    
    sb.append("\n");
    
    // Add imports if present
    if (!imports.isEmpty()) {
      for (String importLine : imports) {
        sb.append(importLine).append("\n");
      }
      sb.append("\n");
    }
    
    sb.append(body);
    return sb.toString();
  }

  private String mergeModelFileWithErrorBlocks(Path targetFile, String protoFrom, String errorBody) throws IOException {
    final String importLine = "import type { ApiErrors } from '@hope/api'";
    final String normalizedErrorBody = errorBody == null ? "" : errorBody.trim();

    // If file doesn't exist, create a new one with the full format (first time)
    if (!Files.exists(targetFile)) {
      String content = buildFileContent(List.of(importLine), normalizedErrorBody, protoFrom);
      return content.endsWith("\n") ? content : content + "\n";
    }

    String existing = Files.readString(targetFile, StandardCharsets.UTF_8);

    if (existing == null || existing.isBlank()) {
      String content = buildFileContent(List.of(importLine), normalizedErrorBody, protoFrom);
      return content.endsWith("\n") ? content : content + "\n";
    }

    String merged = stripGeneratedApiErrorBlocks(existing).trim();

    // Check if import already exists, if not add it after @Generated header
    if (!merged.contains(importLine)) {
      int insertPos = findInsertPositionAfterHeader(merged);
      merged = merged.substring(0, insertPos) + importLine + "\n" + merged.substring(insertPos);
    }

    if (normalizedErrorBody.isEmpty()) {
      return merged.endsWith("\n") ? merged : merged + "\n";
    }

    String result = merged + "\n\n" + normalizedErrorBody;
    return result.endsWith("\n") ? result : result + "\n";
  }

  private String stripGeneratedApiErrorBlocks(String content) {
    return API_ERRORS_BLOCK_PATTERN.matcher(content).replaceAll("").replaceAll("\\n{3,}", "\n\n");
  }

  private int findInsertPositionAfterHeader(String content) {
    int idx = content.indexOf("\n\n");
    if (idx >= 0) {
      return idx + 2;
    }
    return 0;
  }

  /**
   * Extract domain module key for grouping types.
   * Format: {area}-{domain}-{direction}-{domain}
   * Example: "com.example.shop.bg.job.response.TaskItem" -> "bg-job-response-job"
   * 
   * @param clzName The fully qualified class name
   * @param packageName The root package name (e.g., "com.example.shop")
   * @return The domain module key
   */
  private String extractDomainModuleKey(String clzName, String packageName) {
    // Remove package prefix: "com.example.shop.bg.job.response.TaskItem" -> "bg.job.response.TaskItem"
    String prefix = packageName + ".";
    String relativePath = clzName.startsWith(prefix) 
        ? clzName.substring(prefix.length()) 
        : clzName;
    
    // Split package path: ["bg", "job", "response", "TaskItem"]
    String[] parts = relativePath.split("\\.");
    if (parts.length < 3) {
      // Fallback: too few parts for a domain key
      return "api-common";
    }
    
    // Extract area (parts[0]), domain (parts[1]), direction (parts[2])
    String area = parts[0];      // bg
    String domain = parts[1];    // job
    String direction = parts[2]; // response
    
    // Format: {area}-{domain}-{direction}-{domain}
    return toKebabCase(area + "-" + domain + "-" + direction + "-" + domain);
  }

  /**
   * Extract the full package path from class name (excluding the class name itself).
   * Example: "com.example.shop.bg.request.user.SaveUserRequest" -> "bg/request/user"
   * 
   * @param clzName The fully qualified class name
   * @param packageName The root package name (e.g., "com.example.shop")
   * @return The package path with forward slashes
   */
  private String extractPackagePath(String clzName, String packageName) {
    // Remove package prefix: "com.example.shop.bg.job.TaskItem" -> "bg.job.TaskItem"
    String prefix = packageName + ".";
    String relativePath = clzName.startsWith(prefix) 
        ? clzName.substring(prefix.length()) 
        : clzName;
    
    // Split package path: ["bg", "job", "TaskItem"]
    String[] parts = relativePath.split("\\.");
    if (parts.length < 2) {
      return "";
    }
    
    // Take all parts except the last one (class name)
    List<String> pathParts = new ArrayList<>();
    pathParts.addAll(Arrays.asList(parts).subList(0, parts.length - 1));
    
    return String.join("/", pathParts);
  }

  /**
   * Convert camelCase to kebab-case.
   * Example: "TaskType" -> "task-type"
   */
  private String toKebabCase(String input) {
    if (input == null || input.isEmpty()) {
      return input;
    }
    
    // Split camelCase to kebab-case: "TaskType" -> "Task-Type"
    String result = input.replaceAll("([a-z])([A-Z])", "$1-$2");
    // Handle consecutive uppercase followed by lowercase: "XMLHttp" -> "XML-Http"
    result = result.replaceAll("([A-Z])([A-Z][a-z])", "$1-$2");
    // Convert to lowercase
    result = result.toLowerCase();
    // Remove multiple consecutive hyphens
    result = result.replaceAll("-+", "-");
    
    return result;
  }

  // ================== Template Rendering Methods ==================

  /**
   * Copy template files from classpath resources to the output directory.
   * Template files are copied only if they don't already exist; src/index.ts is always rewritten.
   * 
   * @param outputBaseDir base output directory
   * @param domainService service name for the #SERVICE_NAME# placeholder
   */
  private void copyTemplateFiles(Path outputBaseDir, String domainService, 
                                 VueModuleProcessor vueModuleProcessor,
                                 final String domain) throws IOException {
    // Template file mappings: source -> target (relative to outputBaseDir)
    Map<String, String> templateMappings = new LinkedHashMap<>();
    templateMappings.put("package.json", "package.json");
    templateMappings.put("tsconfig.json", "tsconfig.json");
    templateMappings.put("http.ts", "src/http.ts");

    for (var entry : templateMappings.entrySet()) {
      String templateName = entry.getKey();
      String targetRelativePath = entry.getValue();
      Path targetPath = outputBaseDir.resolve(targetRelativePath);

      // Skip if target file already exists
      if (Files.exists(targetPath)) {
        logger.debug("Template file already exists, skipping: {}", targetPath);
        continue;
      }

      // Load template from classpath
      String templateContent = readTemplateResource(templateName);

      if (templateContent == null) {
        logger.warn("Template file not found in resources: {}", templateName);
        continue;
      }

      // Process template content (placeholder replacement)
      String finalContent = transformTemplateContent(templateContent, templateName, domainService, domain);

      // conditional realtime
      if("package.json".equals(templateName)){
        finalContent = finalContent.replace("#REALTIME#", (!hasSSE && !hasWS) ? "" : ",\n\t\"@hope/realtime\": \"workspace:*\"\n\n");
      }

      // Ensure parent directory exists
      Files.createDirectories(targetPath.getParent());

      // Write file
      Files.writeString(targetPath, finalContent, StandardCharsets.UTF_8);
      logger.info("Copied template file: {} -> {}", templateName, targetPath);
    }

    // src/index.ts
    Path targetPath = outputBaseDir.resolve("src/index.ts");
    String indexBody = """

        // API Service exports
        export * from './api'

        // Type definitions (Request/Response interfaces)
        export * from './types'

        // Model definitions (Enums, Constants, Error codes)
        export * from './model'

        // Schema metadata for dynamic forms/tables
        export * from './schema'

        // Re-export HTTP utilities from @hope/api
        export { pathToUrl } from './http'
        export type { ApiClient, ApiRequestConfig, RequestConfigExtra } from './http'

        """;
    if (vueModuleProcessor.authorityArtifact != null) {
      indexBody += """

        // Re-export authority enum with standardized name for external consumers

        export {
          #MODEL# as AuthorityEnum
        } from './model'

        export type {
          #MODEL# as AuthorityEnumKey
        } from './model'

        """.replaceAll("#MODEL#", vueModuleProcessor.authorityArtifact.component().getName());
    }
    Files.writeString(targetPath, indexBody, StandardCharsets.UTF_8);
  }

  /**
   * Read a template resource from the classpath.
   * 
   * @param templateName template file name (e.g., "package.json")
   * @return the content of the template, or null if not found
   */
  private String readTemplateResource(String templateName) {
    try (InputStream is = getClass().getResourceAsStream("/templates/" + templateName)) {
      if (is == null) {
        return null;
      }
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      logger.error("Failed to read template resource: {}", templateName, e);
      return null;
    }
  }

  /**
   * Transform template content by replacing placeholders.
   * 
   * @param content the original template content
   * @param templateName the template file name (for context-specific transformations)
   * @param domainService service name for placeholder replacement
   * @return the transformed content
   */
  private String transformTemplateContent(String content, String templateName, String domainService,
                                          final String domain) {
    // Replace placeholders only for package.json
    if ("package.json".equals(templateName)) {
      content = content.replace("#DOMAIN#", domain == null ? "" : domain)
                       .replaceAll("#SERVICE_NAME#", domainService);
    }
    return content;
  }

  public boolean hasMultiple(final String beanClz) {
    return this.fileBeanSet.contains(beanClz);
  }


  public boolean isEnumClass(final String clz) {
    return this.enumClassSet.contains(clz);
  }

  public class TypeScriptElement {
    protected String type;          // Service, Message, Enum, Authority, Error
    protected String name;          // TypeScript class/interface/enum name
    protected String description;   // Element description from metadata
    protected String file;          // TypeScript file path relative to outputBaseDir
    protected List<String> details;
  }
}
