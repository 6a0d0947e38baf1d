/*
 * Renders one Component as TypeScript source: a header comment, an exported interface with one
 * property per item, the discriminator and union aliases for polymorphic items, and then the
 * standalone interfaces of the polymorphic subclasses it reaches. build first walks the
 * polymorphic items and builds child templates recursively. It gathers their bodies into
 * allArtifacts and their referenced classes into refers, then maps each item through
 * mapFieldToType. Non-base class names found along the way accumulate in refers, and hasMultiple
 * turns true once an item maps to File, so references, polymorphicList and hasMultiple only
 * describe a bean after build has run.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.swagger.JSONSchema;
import hope.common.service.api.Component;
import hope.common.service.api.ComponentItem;
import hope.proto.ui.vue3.Utils;
import hope.proto.ui.vue3.VueModuleProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 处理Pojo的模板
 */
public class VueBeanTemplate {
    /**
     * The bean being rendered; its items give the interface properties in their list order.
     */
    protected final Component           bean;
    /**
     * Looks up child Components by class name and is handed on unchanged to every nested template.
     */
    protected final VueModuleProcessor  parent;
    // 用于跟踪和管理多态子组件
    protected Map<String, ComponentArtifact> allArtifacts = new LinkedHashMap<>();

    /**
     * Class names of referenced non-base types, in first-seen order without duplicates. It is
     * filled by handleReferenceType and mapJavaTypeToTs and by merging each built child's set, so
     * the caller can import them.
     */
    Set<String> refers = new LinkedHashSet<>();

    public VueBeanTemplate(Component bean, VueModuleProcessor parent) {
        this.bean = bean;
        this.parent = parent;
    }

    /**
     * Returns the live key view of allArtifacts, the class names of polymorphic children built so
     * far; it stays empty until build has run.
     */
    public Set<String> polymorphicList() {
        return allArtifacts.keySet();
    }

    /**
     * 构建Vue的类型定义
     */
    public String build() {
        List<String> res = new ArrayList<>();
        // Filled by handlePolymorphic with discriminator and union aliases, which are emitted
        // after the interface's closing brace.
        List<String> polymorphicTypes = new ArrayList<>();

        /**
         * 基本类注释
         */
        headerComment(bean, res);

        String interfaceName = Utils.clzNamePick(bean.getClzName());

        res.add("export interface " + interfaceName + " {");
        // 第一遍扫描，只为了驱动
        collectPolymorphicChildren();
        //下面是第二遍扫描 - 生成字段定义，强调顺序
        List<ComponentItem> fields = bean.getItems();
        // An item whose mapped type is null is dropped entirely, with no comment or separator. A
        // blank line follows each emitted item unless it is the last in the list.
        for (int i = 0; i < fields.size(); i++) {
            ComponentItem field = fields.get(i);
            PolymorphicFieldResult polymorphicResult = mapFieldToType(field, polymorphicTypes, interfaceName);

            if (polymorphicResult.tsType != null) {
                buildFieldComment(field, res);

                // Evaluated once so the property and its discriminator share the same ? marker;
                // e.g. an optional polymorphic item yields both a name?: union property and a
                // discriminator?: alias property.
                boolean optional = isOptionalField(field);
                String fieldDef = "  " + field.getFieldName() + (optional ? "?" : "") + ": " + polymorphicResult.tsType + ";";
                res.add(fieldDef);

                // 生成对应的辨识字段定义
                if (polymorphicResult.discriminatorFieldName != null) {
                    res.add("  /** Discriminator for polymorphic type */");
                    String discriminatorDef = "  " + polymorphicResult.discriminatorFieldName + (optional ? "?" : "") + ": " + polymorphicResult.discriminatorTypeName + ";";
                    res.add(discriminatorDef);
                }

                if (i < fields.size() - 1) {
                    res.add("");
                }
            }
        }

        res.add("}");

        // 添加多态类型定义
        if (!polymorphicTypes.isEmpty()) {
            res.add("");
            res.addAll(polymorphicTypes);
        }

        // 将收集的多态子类类型也添加进来
        if (!allArtifacts.isEmpty()) {
            res.add("");
            // The heading is written whenever any artifact exists, while bodies are written only
            // for entries marked polymorphic. LinkedHashMap order emits them in the order they
            // were first built.
            res.add("// === Polymorphic Child Types ===");
            for (ComponentArtifact artifact : allArtifacts.values()) {
                if (artifact.polymorphic) {
                    res.add("");
                    res.add(artifact.body);
                }
            }
        }

        return String.join("\n", res);
    }

    /**
     * 收集所有多态子类的信息并构建它们的类型定义.
     * 当该方法被调用时，它会遍历当前Bean中的所有多态字段。
     * 对于每一个字段，它会解析出所有可能的子类，并调用 `buildPolymorphicChild` 来为每个子类生成完整的TypeScript类型定义。
     * 这样，所有被引用到的多态子类都会被构建并存储在 `allArtifacts` 中，等待最终被渲染到文件里。
     */
    private void collectPolymorphicChildren() {
        // Calls buildPolymorphicChild for each mapped subclass of each polymorphic item. Only the
        // mapping values, the class names, matter here; the discriminator keys are used later by
        // handlePolymorphic.
        List<ComponentItem> fields = bean.getItems();
        for (ComponentItem field : fields) {
            if (isPolymorphic(field)) {
                Map<String, String> polymorphicMapping = field.getPolymorphicMapping();
                // 遍历映射值，构建所有子类
                for (String childClzName : polymorphicMapping.values()) {
                    buildPolymorphicChild(childClzName);
                }
            }
        }
    }

    /**
     * Complete only after build, since the children's references are merged in during collection.
     */
    public Set<String> references() {
        return refers;
    }

    /**
     * 构建单个多态子组件，并确保其所有后代都被收集.
     * 对于给定的子类名，它会：
     * 1. 查找其 `Component` 定义。
     * 2. 为其创建一个新的 `VueBeanTemplate` 并调用其 `buildStandalone` 方法来生成代码体。
     * 3. 将子类自身的 `refers` (引用)合并到父类的 `refers` 集合中。
     * 4. 将子类内部收集到的所有后代 `allArtifacts` 也合并到父类的 `allArtifacts` 中。
     * 这样，即使一个子类本身也包含了多态字段，它引用的所有后代也会被上浮到最顶层的 `VueBeanTemplate` 实例中。
     *
     * @param clzName 要构建的子类名
     */
    private void buildPolymorphicChild(String clzName) {
        // Checking the key first avoids rebuilding a subclass that two items share.
        if (allArtifacts.containsKey(clzName)) {
            return; // 已经构建过了
        }

        // An unknown class name is skipped, so the union alias still names the type but no body is
        // rendered for it.
        Optional<Component> componentOpt = parent.component(clzName);
        if (componentOpt.isEmpty()) {
            return; // 找不到组件定义
        }

        Component childComponent = componentOpt.get();
        VueBeanTemplate childTemplate = new VueBeanTemplate(childComponent, parent);
        // buildStandalone renders the child's own fields and union aliases; the child's own
        // polymorphic children are collected next, knowing every artifact built so far.
        String childBody = childTemplate.buildStandalone(); // 构建独立的类型定义体

        // The child is registered before its own children are collected, so a subclass that refers
        // back to itself or to an ancestor stops at the check above instead of recursing forever.
        allArtifacts.put(clzName, new ComponentArtifact(childComponent, childBody, true));
        // Seeding the child with everything built so far lets it skip those names instead of
        // rebuilding them.
        childTemplate.allArtifacts.putAll(allArtifacts);
        childTemplate.collectPolymorphicChildren();
        // Taken after the child's collection, so grandchildren's references arrive through the
        // child's set.
        refers.addAll(childTemplate.refers); // 汇总子类的引用

        // 把子(孙子)模板内部收集到的所有多态工件也收集起来，统一提升
        childTemplate.allArtifacts.forEach((key, value) -> {
            // Only new keys are copied back; entries already present, including the ones seeded
            // into the child, keep their existing artifact.
            if (!allArtifacts.containsKey(key)) {
                allArtifacts.put(key, value);
            }
        });
    }

    /**
     * 为多态联合类型中的子类生成一个“独立”的TypeScript接口定义。
     * 与 `build` 不同，它不会收集和渲染多态子类的类型定义。
     */
    private String buildStandalone() {
        // Only the child's own union and discriminator aliases follow its interface; its
        // subclasses are hoisted to the top-level template by buildPolymorphicChild.
        List<String> res = new ArrayList<>();
        Set<String> childImports = new LinkedHashSet<>();
        List<String> polymorphicTypes = new ArrayList<>();

        //这里子类正常应该没有继承，实际有，也当无继承
        headerComment(bean, res);

        String interfaceName = Utils.clzNamePick(bean.getClzName());

        res.add("export interface " + interfaceName + " {");

        // 生成字段定义
        List<ComponentItem> fields = bean.getItems();
        for (int i = 0; i < fields.size(); i++) {
            ComponentItem field = fields.get(i);

            // 处理多态字段
            PolymorphicFieldResult polymorphicResult = mapFieldToType(field, polymorphicTypes, interfaceName);

            if (polymorphicResult.tsType != null) {
                buildFieldComment(field, res);

                boolean optional = isOptionalField(field);
                String fieldDef = "  " + field.getFieldName() + (optional ? "?" : "") + ": " + polymorphicResult.tsType + ";";
                res.add(fieldDef);

                // 生成对应的辨识字段定义
                if (polymorphicResult.discriminatorFieldName != null) {
                    res.add("  /** Discriminator for polymorphic type */");
                    String discriminatorDef = "  " + polymorphicResult.discriminatorFieldName + (optional ? "?" : "") + ": " + polymorphicResult.discriminatorTypeName + ";";
                    res.add(discriminatorDef);
                }

                if (i < fields.size() - 1) {
                    res.add("");
                }
            }
        }

        res.add("}");

        // 添加多态类型定义
        if (!polymorphicTypes.isEmpty()) {
            res.add("");
            res.addAll(polymorphicTypes);
        }

        return String.join("\n", res);

    }

    public boolean hasMultiple() {
        return hasMultiple;
    }

    /**
     * Once mapFieldToType sets it, it is never reset, because later items can only OR into it.
     */
    boolean hasMultiple = false;

    /**
     * 将Java字段映射为TypeScript类型，并处理多态.
     * 它首先调用 `mapBaseType` 检查基本类型。如果不是基本类型，它会进一步判断：
     * 1. 是否是多态字段: 调用 `isPolymorphic`，如果是，则调用 `handlePolymorphic` 为其生成联合类型和辨识字段定义。
     * 2. 是否是普通引用: 如果不是多态，则调用 `handleReferenceType` 来引入简单的对象引用。
     *
     * @param field          字段对象
     * @param polymorphicTypes 收集生成的多态类型
     * @param parentName     父类名
     */
    private PolymorphicFieldResult mapFieldToType(ComponentItem field, List<String> polymorphicTypes, String parentName) {
        // The base mapping is tried first, so an item whose class is a base type is never treated
        // as polymorphic, whatever its mapping holds.
        String baseType = mapBaseType(field.getClzName());

        if (baseType == null) {
            JSONSchema schema = field.getSchema();
            // A schema with BINARY format turns an otherwise unknown class into File, the same
            // result that a Multipart class name gives.
            if (schema != null && JSONSchema.JSONSchemaFormat.BINARY == schema.getFormat()) {
                baseType = "File";
            }
        }

        // 如果是二进制文件
        hasMultiple = hasMultiple || "File".equals(baseType);

        // 如果不是基础类型，判断是否为多态
        if (baseType == null && isPolymorphic(field)) {
            // The union name takes the LIST or MAP wrapping of applyComplexType.
            PolymorphicFieldResult result = handlePolymorphic(field, polymorphicTypes, parentName);
            // Only the union type is wrapped; the discriminator alias stays a single value, e.g. a
            // LIST item gives OrderPayment[] next to a plain OrderPaymentDiscriminator property.
            return new PolymorphicFieldResult(applyComplexType(field, result.tsType()), result.discriminatorFieldName(), result.discriminatorTypeName());
        }

        // 如果不是基础类型也不是多态，则处理为复合类型
        if (baseType == null) {
            // Any remaining class is treated as a plain reference and recorded in refers.
            baseType = handleReferenceType(field);
        }

        // 应用复合类型修饰符
        baseType = applyComplexType(field, baseType);

        // A non-polymorphic item never carries a discriminator, so build writes a single property
        // for it.
        return new PolymorphicFieldResult(baseType, null, null);
    }

    /**
     * 映射基础类型
     */
    private String mapBaseType(String clzName) {
        // A null class name throws NullPointerException from the string switch; any unlisted name
        // returns null, which callers read as not a base type. Date, time and UUID types become
        // string, and the listed numeric wrappers, Long and BigDecimal included, become number.
        return switch (clzName) {
            case "java.lang.String", "java.time.LocalDate", 
                 "java.time.LocalDateTime", "java.time.LocalTime" -> "string";
            case "java.lang.Integer", "java.lang.Long", 
                 "java.lang.Double", "java.lang.Float", 
                 "java.math.BigDecimal", 
                 "java.lang.Byte", "java.lang.Short"-> "number";
            case "java.lang.Boolean" -> "boolean";
            case "java.util.UUID"    -> "string";
            case "Multipart"         -> "File";
            default              -> null;
        };
    }

    /**
     * 检查字段是否是多态的
     */
    private boolean isPolymorphic(ComponentItem field) {
        // Needs both a non-empty discriminator name and a non-empty mapping; either one alone
        // leaves the item as a plain reference.
        return Utils.isNotEmpty(field.getDiscriminatorName()) &&
                 field.getPolymorphicMapping() != null &&
                !field.getPolymorphicMapping().isEmpty();    
    }

    /**
     * 处理多态字段
     *
     * @param field          字段对象
     * @param polymorphicTypes 收集生成的多态类型
     * @param parentName     父类名
     * @return 联合类型名、辨识字段名及辨识类型名
     */
    private PolymorphicFieldResult handlePolymorphic(ComponentItem field, List<String> polymorphicTypes,
                                                     String parentName) {
        Map<String, String> polymorphicMapping = field.getPolymorphicMapping();
        String discriminatorName = field.getDiscriminatorName();

        // 生成多态联合类型名
        String payloadName = Utils.clzNamePick(field.getClzName());
        // Names combine the parent interface and the item's class, e.g. parent Order and a picked
        // payload name Payment give OrderPayment and OrderPaymentDiscriminator.
        String unionTypeName = parentName + payloadName;
        String discriminatorTypeName = unionTypeName + "Discriminator";

        List<String> childTypes = new ArrayList<>();

        List<String> discriminatorValues = new ArrayList<>();

        // 处理多态映射中的所有类型
        for (Map.Entry<String, String> entry : polymorphicMapping.entrySet()) {
            // Mapping keys are discriminator values and mapping values are subclass names, e.g.
            // {card: a.Card, cash: a.Cash} gives 'card' | 'cash' and the union of the picked names
            // of Card and Cash, in the mapping's iteration order.
            String discriminatorValue = entry.getKey();
            String childClzName = entry.getValue();

            String childTypeName = Utils.clzNamePick(childClzName);
            childTypes.add(childTypeName);

            // 收集辨识值
            discriminatorValues.add("'" + discriminatorValue + "'");
        }

        String discriminatorType = String.join(" | ", discriminatorValues);

        // 生成多态类型定义
        polymorphicTypes.add("/** Discriminator field for polymorphic type */\n"
                + "export type " + discriminatorTypeName + " = " + discriminatorType + ";");
        polymorphicTypes.add("/** Polymorphic union type */\n"
                + "export type " + unionTypeName + " = " + String.join(" | ", childTypes) + ";");

        // The discriminator property takes the item's discriminator name and is typed by the
        // generated alias.
        return new PolymorphicFieldResult(unionTypeName, discriminatorName, discriminatorTypeName);
    }

    /**
     * 处理普通引用类型字段.
     * 这个方法处理那些既不是基本类型也不是多态的字段，通常是另一个DTO。
     *
     * @param field        字段对象
     */
    private String handleReferenceType(ComponentItem field) {

        String clzName = field.getClzName();

        // Records the full class name for importing, while the type text uses only the picked
        // name.
        refers.add(clzName);
        return Utils.clzNamePick(clzName);
    }

    /**
     * 应用复合类型包装（数组、映射等）
     */
    private String applyComplexType(ComponentItem field, String baseType) {
        // A null base type passes through as null, which makes build skip the item.
        if (baseType == null) return null;

        // MAP builds the record from the key and value class names, or from the key and the union
        // of a polymorphic field. A null complex kind throws.
        return switch (field.getComplex()) {
            // e.g. base number with LIST gives number[].
            case LIST -> baseType + "[]";
            case MAP  -> {
                // e.g. String keys with Long values give Record<string, number>.
                String keyType = mapJavaTypeToTs(field.getKeyClzName());
                String valueType = isPolymorphic(field) ? baseType : mapJavaTypeToTs(field.getValueClzName());
                yield "Record<" + keyType + ", " + valueType + ">";
            }
            case NONE -> baseType;
        };
    }

    /**
     * 映射Java类型到TypeScript类型（用于Map的Key和Value）
     */
    private String mapJavaTypeToTs(String javaType) {
        // A missing key or value type becomes any, a base type maps as a field's does, and other
        // classes are added to refers, so that their types are imported.
        if (javaType == null) return "any";

        String baseType = mapBaseType(javaType);
        if (baseType != null) return baseType;
        refers.add(javaType);
        return Utils.clzNamePick(javaType);
    }

    /**
     * 判断字段是否为可选字段
     */
    private boolean isOptionalField(ComponentItem field) {

        JSONSchema schema = field.getSchema();
        // Without a schema every item is optional. With one, being in its required list makes the
        // item mandatory before any other flag is looked at.
        if (schema == null) return true;

        // 基于Swagger规范判断：
        // required为true表示必填，否则可选
        if (schema.getRequired() != null && schema.getRequired().contains(field.getName())) {
            return false; // 必填字段
        }

        // 如果没有明确标记为必填，且标记为可为空、为空、空白，则视为可选
        if (Boolean.TRUE.equals(schema.getNullable()))
            return true;

        // A schema that forbids empty or blank values marks the item required, e.g. empty=false
        // with nullable unset gives no ? marker. When both flags are null or true, the item stays
        // optional.
        return !(Boolean.FALSE.equals(schema.getEmpty()) || Boolean.FALSE.equals(schema.getBlank()));
    }

    /**
     * 构建字段注释
     */
    private void buildFieldComment(ComponentItem field, List<String> res) {

        JSONSchema schema = field.getSchema();
        String documentation = field.getDocumentation();
        String example = schema != null ? schema.getExample() : null;

        // An item with neither documentation nor example gets no block at all, so its deprecation
        // is not written either.
        if (Utils.isEmpty(documentation) && Utils.isEmpty(example)) {
            return;
        }

        res.add("  /**");

        // 第一行描述文档（必须带@description标记）
        if (Utils.isNotEmpty(documentation)) {
            // Each line is cleaned and blank ones are dropped, and the first surviving line
            // carries @description, e.g. "Total\n\n in cents" gives "@description Total" followed
            // by "in cents".
            String[] lines = documentation.split("\\r?\\n");
            boolean firstLine = true;
            for (String line : lines) {
                String cleaned = sterilize(line);
                if (!cleaned.isEmpty()) {
                    if (firstLine) {
                        res.add("   * @description " + cleaned);
                        firstLine = false;
                    } else {
                        res.add("   * " + cleaned);
                    }
                }
            }
        }

        // @example标签 (示例值)
        if (Utils.isNotEmpty(example)) {
            // Cleaning collapses a multi-line example onto one line inside the backticks.
            res.add("   * @example `" + sterilize(example) + "`");
        }

        if (field.isDeprecated()) {
            res.add("   * @deprecated");
        }

        res.add("   */");
    }

    /**
     * 基本类注释
     */
    void headerComment(Component beanUnit, List<String> res) {
        res.add("/**");

        if (beanUnit.getDescription() != null) {
            String description = beanUnit.getDescription();
            // Description lines are cleaned and blank ones dropped, as for item comments.
            String[] lines = description.split("\\r?\\n");
            for (String line : lines) {
                String cleaned = sterilize(line);
                if (!cleaned.isEmpty()) {
                    res.add(" * " + cleaned);
                }
            }
        }

        // Written only when the flag is true, so the tag's text always reads true.
        if (beanUnit.getDeprecated() != null && beanUnit.getDeprecated()) {
            res.add(" *");
            res.add(" * @deprecated " + beanUnit.getDeprecated());
        }

        res.add(" *");
        // The full class name is written every time, so even a bean without a description gets a
        // non-empty header.
        res.add(" * @clzName " + beanUnit.getClzName());

        res.add(" */");
    }

    // 辅助方法：清理文档字符串
    private String sterilize(String text) {
        if (text == null || text.isEmpty()) return "";
        // Trims, collapses each whitespace run (line breaks and tabs included) into one space,
        // then removes the remaining control characters; e.g. "  a\t\tb " becomes "a b". Null or
        // empty input gives "".
        return text.trim()
                .replaceAll("\\s+", " ")
                .replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]", "");
    }

    /**
     * 字段映射结果，包含辨识字段
     */
    private record PolymorphicFieldResult(String tsType, String discriminatorFieldName, String discriminatorTypeName) {
    }

    /**
     * 封装由Bean模板生成的、可被多态字段引用的类型定义.
     *
     * @param component 原始的Component定义
     * @param body TypeScript类型定义的字符串体
     * @param polymorphic 标记这是否是一个多态子类型
     */
    public record ComponentArtifact(Component component, String body, boolean polymorphic) {
    }

}
