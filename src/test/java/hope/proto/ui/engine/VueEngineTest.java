package hope.proto.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static hope.proto.ui.TestFiles.copy;
import static hope.proto.ui.TestFiles.read;
import static hope.proto.ui.TestFiles.write;

import hope.proto.ui.JsonParser;
import hope.proto.ui.TestFiles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the engine as the host does, through the example's runner, on a project in a temporary folder.
 */
class VueEngineTest {

    static final Path SAMPLE_MODULE = TestFiles.SAMPLE.resolve("modules/shop-order");
    static final String PAY_MODULE = """
            {"project": {"moduleClz": "com.example.pay.PayModule", "packageName": "com.example.pay", "name": "shop-pay", "domain": "shop", "module": "pay"},
             "components": {"com.example.pay.PayState": {"clzName": "com.example.pay.PayState", "name": "PayState", "enum": true, "enumClz": true,
               "protoFrom": "com/example/pay/pay.proto", "metas": [{"title": "DONE", "code": 1}]}}}
            """;

    @TempDir
    Path project;

    String sampleModule() throws IOException {
        Path module = project.resolve("modules/shop-order");
        copy(SAMPLE_MODULE, module);
        return module.toString();
    }

    void run(String resourceName, String... uiFroms) throws IOException {
        TestFiles.run(project, resourceName, uiFroms);
    }

    Map<String, Object> yaml(String name) throws IOException {
        return JsonParser.INSTANCE.YAML.readValue(read(project.resolve(name)), Map.class);
    }

    @Test
    void loadsModulesFromDirectoriesAndJarsAndSkipsCorruptOnes() throws IOException {
        write(project.resolve("ui.yml"), "apps: []\n");
        Path jar = project.resolve("libs/pay.jar");
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("com/example/pay/apihug.json"));
            out.write(PAY_MODULE.getBytes(StandardCharsets.UTF_8));
        }
        Path broken = project.resolve("modules/broken");
        write(broken.resolve("src/main/resources/apihug.json"), "{\"project\": {\"domain\": \"broken\", \"module\": \"x\"}}");
        Path twice = project.resolve("modules/twice");
        write(twice.resolve("src/main/resources/a/apihug.json"), PAY_MODULE.replace("pay", "twice"));
        write(twice.resolve("src/main/resources/b/apihug.json"), PAY_MODULE.replace("pay", "twice"));

        run("ui.yml", sampleModule(), jar.toString(), broken.toString(), twice.toString());

        try (Stream<Path> packages = Files.list(project.resolve("packages/@sdk"))) {
            assertEquals(List.of("shop-order", "shop-pay"), packages.map(it -> it.getFileName().toString()).sorted().toList());
        }
        assertTrue(read(project.resolve("packages/@sdk/shop-pay/src/model/pay.ts")).contains("export const PayState = {"));
        assertEquals(PAY_MODULE, read(project.resolve("packages/@sdk/shop-pay/apihug.json")));
    }

    @Test
    void writesTheSdkPackageOfAModule() throws IOException {
        write(project.resolve("ui.yml"), "apps: []\n");
        run("ui.yml", sampleModule());

        Path sdk = project.resolve("packages/@sdk/shop-order");
        String api = read(sdk.resolve("src/api/order-order-service.ts"));
        assertTrue(api.contains("import { mergeServiceConfig, useGet, usePost, useDelete, usePut, usePatch, useUpload, pathToUrl } from '../http'"));
        assertTrue(api.contains("import type { OrderDetail, OrderEvent, ChatMessage, OrderStatus, CreateOrderRequest, UpdateOrderRequest, UploadInvoiceRequest } from '../types'"));
        assertTrue(api.contains("export const OrderService = {"));
        assertTrue(api.contains("\t\tlistOrders: {\n\t\t\tanonymous: true,\n\t\t},"));
        assertTrue(api.contains("return await useUpload<string>(`/order/invoice`, __request, undefined, __mergedConfig)"));
        assertTrue(api.contains("async *watchOrder("));
        assertTrue(api.contains("): Promise<RealtimeChannel<ChatMessage, ChatMessage>> {"));
        assertEquals("// @Generated\n// This file is auto-generated. Do not modify manually.\n\nexport * from './order-order-service'",
                read(sdk.resolve("src/api/index.ts")));

        String types = read(sdk.resolve("src/types/order-request-order-request.ts"));
        assertTrue(types.contains("import type { OrderStatus } from '../model'\nimport type { OrderItem } from './index'"));
        assertTrue(types.contains("export type CreateOrderRequestPayment = CardPayment | CashPayment;"));
        assertTrue(read(sdk.resolve("src/types/index.ts")).endsWith("export * from '../model'\n\n"));

        // the error list is merged after the enum of the same proto, with one ApiErrors import
        String model = read(sdk.resolve("src/model/order-constant.ts"));
        assertTrue(model.indexOf("export const OrderStatus = {") < model.indexOf("export const OrderError = ["));
        assertEquals(1, model.split("import type \\{ ApiErrors \\} from '@hope/api'", -1).length - 1);
        assertTrue(model.endsWith("] as ApiErrors\n"));
        assertTrue(read(sdk.resolve("src/model/authority.ts")).contains("'ORDER_READ': { title: 'ORDER_READ', code: 1001, permission: 'order:read'"));
        assertTrue(read(sdk.resolve("src/model/_error.ts")).contains("import { OrderError } from './order-constant'"));
        assertTrue(read(sdk.resolve("src/model/index.ts")).endsWith("export * from './order-constant'\nexport * from './authority'\nexport * from './_error'"));

        assertTrue(read(sdk.resolve("src/schema/request/order-request-order-request.ts")).contains("export const CreateOrderRequest: RequestItem[] = ["));
        assertTrue(read(sdk.resolve("src/schema/response/order-order.ts")).contains("export const OrderDetail: ResponseItem[] = ["));
        assertTrue(read(sdk.resolve("src/schema/index.ts")).contains("export { RequestSchema, ResponseSchema }"));

        Map<String, Object> packageJson = JsonParser.INSTANCE.MAPPER.readValue(read(sdk.resolve("package.json")), Map.class);
        assertEquals("@shop/shop-order", packageJson.get("name"));
        assertEquals(Map.of("@hope/api", "workspace:*", "@hope/realtime", "workspace:*"), packageJson.get("dependencies"));
        assertTrue(Files.isRegularFile(sdk.resolve("tsconfig.json")));
        assertTrue(read(sdk.resolve("src/http.ts")).contains("useUpload"));
        assertTrue(read(sdk.resolve("src/index.ts")).contains("ShopAuthority as AuthorityEnum"));
        assertEquals(read(SAMPLE_MODULE.resolve("src/main/resources/com/example/shop/apihug.json")), read(sdk.resolve("apihug.json")));
        assertTrue(read(sdk.resolve("apihug.idx.csv")).startsWith("type,name,description,file\nService,OrderService,Orders of the shop,src/api/order-order-service.ts\n"));
    }

    @Test
    void aSecondRunKeepsNodeModulesAndMarkedFilesAndPrunesStaleGeneratedOnes() throws IOException {
        write(project.resolve("ui.yml"), "apps: []\n");
        String module = sampleModule();
        run("ui.yml", module);
        Path sdk = project.resolve("packages/@sdk/shop-order");
        write(sdk.resolve("node_modules/lib/index.js"), "module.exports = 1");
        write(sdk.resolve("src/types/order-order.ts"), "// hope-no-merger\nexport interface OrderItem { mine: string }\n");
        write(sdk.resolve("src/api/custom.ts"), "// hope-no-merger\nexport const custom = 1\n");
        write(sdk.resolve("src/api/stale.ts"), "// @Generated\n// hope-no-merger\nexport const stale = 1\n");
        write(sdk.resolve("src/api/leftover.ts"), "export const leftover = 1\n");
        write(sdk.resolve("src/gone/old.ts"), "// @Generated\n");

        run("ui.yml", module);

        assertEquals("module.exports = 1", read(sdk.resolve("node_modules/lib/index.js")));
        assertEquals("// hope-no-merger\nexport interface OrderItem { mine: string }\n", read(sdk.resolve("src/types/order-order.ts")));
        assertEquals("// hope-no-merger\nexport const custom = 1\n", read(sdk.resolve("src/api/custom.ts")));
        assertEquals("// @Generated\n// hope-no-merger\nexport const stale = 1\n", read(sdk.resolve("src/api/stale.ts")));
        assertFalse(Files.exists(sdk.resolve("src/api/leftover.ts")));
        assertFalse(Files.exists(sdk.resolve("src/gone")));
        assertTrue(Files.isRegularFile(sdk.resolve("src/api/order-order-service.ts")));
    }

    @Test
    void writesTheConfigurationBackWithBuildTimeAndProtos() throws IOException {
        write(project.resolve("ui.yml"), "apps: []\n");
        run("ui.yml", sampleModule());

        Map<String, Object> configuration = yaml("ui.yml");
        assertNotNull(configuration.get("buildTime"));
        assertEquals(List.of(Map.of("name", "shop-order", "domain", "shop", "module", "order",
                "jsPackageName", "@sdk/shop-order", "jsPackageDir", "packages/@sdk/shop-order")), configuration.get("protos"));
        assertFalse(read(project.resolve("ui.yml")).contains("_resourceName"));
    }

    @Test
    void aJsonConfigurationIsWrittenBackAsPrettyJson() throws IOException {
        write(project.resolve("ui.json"), "{\"apps\": []}");
        run("ui.json", sampleModule());

        String body = read(project.resolve("ui.json"));
        assertTrue(body.startsWith("{\n  \""));
        assertNotNull(JsonParser.INSTANCE.MAPPER.readValue(body, Map.class).get("buildTime"));
    }

    @Test
    void withoutModulesTheConfigurationIsLeftAsItIs() throws IOException {
        write(project.resolve("ui.yml"), "apps: []\n");
        run("ui.yml", project.resolve("modules/none").toString());

        assertEquals("apps: []\n", read(project.resolve("ui.yml")));
    }
}
