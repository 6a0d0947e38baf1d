/*
 * Feeds JSON descriptions of components and services through VueModuleProcessor and checks the
 * TypeScript text it generates for service methods and bean interfaces. The helper process builds
 * and parses the input, wraps it with a fixed Project, runs process() once and returns the
 * processor. Each test then reads the processor's services, components or
 * polyMorphicParentMapping. The helper lines trims every line of a generated body, so assertions
 * compare whole lines without regard to indentation.
 */
package hope.proto.ui.vue3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hope.common.meta.project.Project;
import hope.proto.ui.JsonParser;
import hope.proto.ui.beans.AddhocRuntimeCollector;
import hope.proto.ui.beans.AddhocRuntimeModule;
import hope.proto.ui.beans.ApiHugCollector;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the method and bean templates, run as VuePoet runs them.
 */
class VueModuleProcessorTest {

    /**
     * Each argument is a comma-separated list of key/value pairs without the surrounding braces,
     * and an empty string gives an empty object, so process(X, "") yields {"components": {X},
     * "services": {}}.
     */
    static VueModuleProcessor process(String components, String services) {
        String json = "{\"components\": {" + components + "}, \"services\": {" + services + "}}";
        // Inputs use backticks so that Java strings need no escaping; every backtick becomes a
        // double quote before parsing, so input values themselves must not contain backticks.
        ApiHugCollector collector = JsonParser.INSTANCE.parser(json.replace('`', '"'), ApiHugCollector.class);
        Project project = new Project();
        // Every class name in the tests' inputs lies under com.example, the package set here.
        project.setDomain("shop");
        project.setPackageName("com.example");
        VueModuleProcessor processor = new VueModuleProcessor(new AddhocRuntimeModule(json, "com.example.Module",
                new AddhocRuntimeCollector(collector.components(), collector.services()), project));
        // process() must run before the maps are read, because they are empty until it does.
        processor.process();
        return processor;
    }

    /**
     * With trimming, the leading spaces of "  code: string;" are dropped and contains() needs an
     * exact match on "code: string;", so an expected line cannot be only part of a line.
     */
    static List<String> lines(String body) {
        return body.lines().map(String::trim).toList();
    }

    /**
     * ItemFilter, ItemQuery and Item have no fields, and Kind is flagged as an enum with an empty
     * metas list; the service methods below reference all four by ref, requestRef or responseRef.
     */
    static final String FILTER = "`com.example.ItemFilter`: {`clzName`: `com.example.ItemFilter`, `name`: `ItemFilter`, `items`: []},"
            + "`com.example.Kind`: {`clzName`: `com.example.Kind`, `name`: `Kind`, `enum`: true, `enumClz`: true, `metas`: []},"
            + "`com.example.ItemQuery`: {`clzName`: `com.example.ItemQuery`, `name`: `ItemQuery`, `items`: []},"
            + "`com.example.Item`: {`clzName`: `com.example.Item`, `name`: `Item`, `items`: []}";

    @Test
    void methodArgumentsPutRequiredFirstAndMapQueryPathAndHeader() {
        // ListItems declares its required parameters (page_size, X-Trace and shopId, marked by
        // empty or blank false) after the optional ones, and renames some through pathParamName.
        // FindItems has no parameters and no responseRef. SaveItem returns a plural result, and
        // ReplaceImage has only a BINARY query parameter.
        VueModuleProcessor processor = process(FILTER, """
                `com.example.ItemService`: {`clzName`: `com.example.ItemService`, `name`: `ItemService`, `items`: [
                  {`name`: `ListItems`, `path`: `/shop/{shopId}/items`, `httpMethod`: `GET`, `responseRef`: `com.example.Item`,
                   `requestRef`: `com.example.ItemQuery`, `schema`: {`pageable`: true, `parameters`: [
                    {`name`: `tag`, `in`: `QUERY`, `schema`: {}},
                    {`name`: `X-Lang`, `in`: `HEADER`, `schema`: {`fieldConfiguration`: {`pathParamName`: `lang`}}},
                    {`name`: `filter`, `in`: `QUERY`, `schema`: {`ref`: `com.example.ItemFilter`}},
                    {`name`: `kind`, `in`: `QUERY`, `plural`: true, `schema`: {`ref`: `com.example.Kind`}},
                    {`name`: `page_size`, `in`: `QUERY`, `schema`: {`format`: `INTEGER`, `empty`: false, `fieldConfiguration`: {`pathParamName`: `pageSize`}}},
                    {`name`: `X-Trace`, `in`: `HEADER`, `schema`: {`blank`: false, `fieldConfiguration`: {`pathParamName`: `trace`}}},
                    {`name`: `shopId`, `in`: `PATH`, `schema`: {`format`: `LONG`, `empty`: false}}
                  ]}},
                  {`name`: `FindItems`, `path`: `/items`, `httpMethod`: `GET`, `requestRef`: `com.example.ItemQuery`, `schema`: {}},
                  {`name`: `SaveItem`, `path`: `/items`, `httpMethod`: `POST`, `requestRef`: `com.example.ItemQuery`,
                   `schema`: {`outputPlural`: true, `parameters`: [{`name`: `dryRun`, `in`: `QUERY`, `schema`: {`format`: `BOOLEAN`}}]}},
                  {`name`: `ReplaceImage`, `path`: `/items/image`, `httpMethod`: `PUT`,
                   `schema`: {`parameters`: [{`name`: `image`, `in`: `QUERY`, `schema`: {`format`: `BINARY`}}]}}
                ]}
                """);
        List<String> body = lines(processor.services.get("com.example.ItemService").body());

        // The expected order is the path parameter shopId first, then pageSize and trace, then the
        // optional tag, filter, kind and lang in declared order, then __request, __pageRequest and
        // __config. LONG and INTEGER map to number, a missing format maps to string, a ref maps to
        // the component name, and plural kind gives Kind[]. pageable adds __pageRequest.
        assertTrue(body.contains("async listItems(shopId: number, pageSize: number, trace: string, tag?: string, filter?: ItemFilter, kind?: Kind[], "
                + "lang?: string, __request?: ItemQuery, __pageRequest?: PageRequest, __config?: ServiceRequestConfig) {"), body::toString);
        // Query keys keep their wire names ('page_size') but take the renamed argument (pageSize);
        // the ref parameter filter is spread rather than keyed, and path and header parameters are
        // left out.
        assertTrue(body.contains("'tag': tag, ...filter, 'kind': kind, 'page_size': pageSize, ...__request, ...__pageRequest"), body::toString);
        // The optional header lang falls back to '' while the required trace is passed as is, and
        // the header keys keep their original names.
        assertTrue(body.contains("'X-Lang': lang ?? '', 'X-Trace': trace"), body::toString);
        // pageable wraps the Item response as PageableResult<Item>, and the path argument is
        // substituted through pathToUrl.
        assertTrue(body.contains("return await useGet<PageableResult<Item>>(pathToUrl(`/shop/{shopId}/items`,shopId), _params, __finalConfig)"), body::toString);

        assertTrue(body.contains("async findItems(__request?: ItemQuery, __config?: ServiceRequestConfig) {"), body::toString);
        // With no responseRef the result type is string, and with no query parameters the request
        // goes straight in, without a _params object.
        assertTrue(body.contains("return await useGet<string>(`/items`, __request, __mergedConfig)"), body::toString);

        assertTrue(body.contains("async saveItem(dryRun?: boolean, __request?: ItemQuery, __config?: ServiceRequestConfig) {"), body::toString);
        // outputPlural gives the array type "string []", written with that space, and for POST the
        // query parameters follow the request as a separate object.
        assertTrue(body.contains("return await usePost<string []>(`/items`, __request, { 'dryRun': dryRun }, __mergedConfig)"), body::toString);

        // a multipart method of any HTTP method calls useUpload, so the service must import it
        assertTrue(body.contains("return await useUpload<string>(`/items/image`, undefined, { 'image': image }, __mergedConfig)"), body::toString);
        // Asserted on the service that contains the BINARY method ReplaceImage.
        assertTrue(processor.services.get("com.example.ItemService").hasMultiple());
    }

    @Test
    void beanFieldsAreOptionalUnlessRequiredAndPolymorphicChildrenStayInTheirParent() {
        // Card and Cash appear only as the children in Order.payment's polymorphicMapping, and
        // Bank is referenced only by Card.bank.
        VueModuleProcessor processor = process("""
                `com.example.Card`: {`clzName`: `com.example.Card`, `items`: [
                  {`name`: `no`, `fieldName`: `no`, `clzName`: `java.lang.String`},
                  {`name`: `bank`, `fieldName`: `bank`, `clzName`: `com.example.Bank`}]},
                `com.example.Cash`: {`clzName`: `com.example.Cash`, `items`: [{`name`: `amount`, `fieldName`: `amount`, `clzName`: `java.lang.Long`}]},
                `com.example.Line`: {`clzName`: `com.example.Line`, `items`: []},
                `com.example.Bank`: {`clzName`: `com.example.Bank`, `items`: []},
                `com.example.Order`: {`clzName`: `com.example.Order`, `items`: [
                  {`name`: `code`, `fieldName`: `code`, `clzName`: `java.lang.String`, `schema`: {`required`: [`code`]}},
                  {`name`: `note`, `fieldName`: `note`, `clzName`: `java.lang.String`, `schema`: {`empty`: false, `nullable`: true}},
                  {`name`: `title`, `fieldName`: `title`, `clzName`: `java.lang.String`, `schema`: {`blank`: false}},
                  {`name`: `memo`, `fieldName`: `memo`, `clzName`: `java.lang.String`},
                  {`name`: `lines`, `fieldName`: `lines`, `clzName`: `com.example.Line`, `complex`: `LIST`},
                  {`name`: `tags`, `fieldName`: `tags`, `clzName`: `java.util.Map`, `complex`: `MAP`,
                   `keyClzName`: `java.lang.String`, `valueClzName`: `java.lang.Integer`},
                  {`name`: `payment`, `fieldName`: `payment`, `clzName`: `com.example.Payment`, `schema`: {`empty`: false},
                   `discriminatorName`: `kind`, `polymorphicMapping`: {`CARD`: `com.example.Card`, `CASH`: `com.example.Cash`}}]}
                """, "");

        // Input order is Card, Cash, Line, Bank, Order; dropping the two polymorphic children
        // leaves Line, Bank, Order. The assertion compares ordered lists, so it also requires
        // components to iterate in insertion order.
        assertEquals(List.of("com.example.Line", "com.example.Bank", "com.example.Order"), List.copyOf(processor.components.keySet()));
        VueModuleProcessor.ComponentArtifact order = processor.components.get("com.example.Order");
        List<String> body = lines(order.body());
        // Field rules as expected: code is in its own schema's required list and is required, note
        // has empty false but nullable true and stays optional, title has blank false and is
        // required, and memo has no schema and is optional. A LIST gives Line[], a MAP of String
        // to Integer gives Record<string, number>. A polymorphic field gets the type OrderPayment,
        // built from the parent and field class names, plus a discriminator union of the mapping
        // keys.
        for (String field : List.of("code: string;", "note?: string;", "title: string;", "memo?: string;", "lines?: Line[];",
                "tags?: Record<string, number>;", "payment: OrderPayment;", "kind: OrderPaymentDiscriminator;",
                "export type OrderPaymentDiscriminator = 'CARD' | 'CASH';", "export type OrderPayment = Card | Cash;")) {
            assertTrue(body.contains(field), field + " in " + body);
        }
        // The child interfaces are written into Order's own body, after the marker comment.
        assertTrue(order.body().indexOf("// === Polymorphic Child Types ===") < order.body().indexOf("export interface Card {"));
        // Checked on the raw body, since this match spans lines and the two-space indent that
        // lines() would strip.
        assertTrue(order.body().contains("export interface Cash {\n  amount?: number;\n}"));
        // Bank counts as a reference of Order although only the child Card uses it, so references
        // from child fields are lifted to the parent.
        assertTrue(order.references().containsAll(List.of("com.example.Bank", "com.example.Line")), order.references()::toString);
        // Maps each polymorphic child class name to the class name of the component whose field
        // declares it.
        assertEquals("com.example.Order", processor.polyMorphicParentMapping.get("com.example.Cash"));
    }

    @Test
    void beanTemplateRendersGrandchildrenWrapsPolymorphicListsAndMapsAndTypesBinaryAndMapValues() {
        // Miles is a child of Card.bonus, and Card is itself a child of Wallet.pay, which makes
        // Miles a grandchild of Wallet. Cash serves as the child of both a LIST field and a MAP
        // field, and the remaining fields cover BINARY, BigDecimal, LocalDate and component map
        // values.
        VueModuleProcessor processor = process("""
                `com.example.Card`: {`clzName`: `com.example.Card`, `items`: [
                  {`name`: `bonus`, `fieldName`: `bonus`, `clzName`: `com.example.Bonus`,
                   `discriminatorName`: `kind`, `polymorphicMapping`: {`MILES`: `com.example.Miles`}}]},
                `com.example.Miles`: {`clzName`: `com.example.Miles`, `items`: [{`name`: `miles`, `fieldName`: `miles`, `clzName`: `java.lang.Long`}]},
                `com.example.Cash`: {`clzName`: `com.example.Cash`, `items`: []},
                `com.example.Owner`: {`clzName`: `com.example.Owner`, `items`: []},
                `com.example.Wallet`: {`clzName`: `com.example.Wallet`, `items`: [
                  {`name`: `pay`, `fieldName`: `pay`, `clzName`: `com.example.Pay`,
                   `discriminatorName`: `type`, `polymorphicMapping`: {`CARD`: `com.example.Card`}},
                  {`name`: `history`, `fieldName`: `history`, `clzName`: `com.example.Past`, `complex`: `LIST`,
                   `discriminatorName`: `pastType`, `polymorphicMapping`: {`CASH`: `com.example.Cash`}},
                  {`name`: `byShop`, `fieldName`: `byShop`, `clzName`: `com.example.ShopPay`, `complex`: `MAP`, `keyClzName`: `java.lang.String`,
                   `discriminatorName`: `shopType`, `polymorphicMapping`: {`CASH`: `com.example.Cash`}},
                  {`name`: `scan`, `fieldName`: `scan`, `clzName`: `byte[]`, `schema`: {`format`: `BINARY`}},
                  {`name`: `rates`, `fieldName`: `rates`, `clzName`: `java.util.Map`, `complex`: `MAP`,
                   `keyClzName`: `java.lang.String`, `valueClzName`: `java.math.BigDecimal`},
                  {`name`: `days`, `fieldName`: `days`, `clzName`: `java.util.Map`, `complex`: `MAP`,
                   `keyClzName`: `java.lang.String`, `valueClzName`: `java.time.LocalDate`},
                  {`name`: `owners`, `fieldName`: `owners`, `clzName`: `java.util.Map`, `complex`: `MAP`,
                   `keyClzName`: `java.lang.String`, `valueClzName`: `com.example.Owner`}]}
                """, "");

        VueModuleProcessor.ComponentArtifact wallet = processor.components.get("com.example.Wallet");
        List<String> body = lines(wallet.body());
        // The grandchild's union CardBonus and its interface Miles appear in Wallet's body.
        // Polymorphic LIST and MAP fields wrap the generated union as WalletPast[] and
        // Record<string, WalletShopPay>. A BINARY byte[] becomes File, BigDecimal becomes number
        // and LocalDate becomes string.
        for (String field : List.of("export type CardBonus = Miles;", "export interface Miles {", "history?: WalletPast[];",
                "byShop?: Record<string, WalletShopPay>;", "scan?: File;", "rates?: Record<string, number>;",
                "days?: Record<string, string>;", "owners?: Record<string, Owner>;")) {
            assertTrue(body.contains(field), field + " in " + body);
        }
        // A component used only as a map value (Owner) still counts as a reference.
        assertTrue(wallet.references().contains("com.example.Owner"), wallet.references()::toString);
        // Asserted for Wallet, the only component in this input with a BINARY field.
        assertTrue(processor.hasMultiple("com.example.Wallet"));
    }
}
