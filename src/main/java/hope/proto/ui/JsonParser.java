package hope.proto.ui;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * Shared JSON and YAML mappers. apihug.json and the UI configuration hold more than the beans
 * read, so unknown properties are ignored.
 */
public enum JsonParser {
    INSTANCE;

    public final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    public final YAMLMapper YAML = YAMLMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    public <T> T parser(final String body, final Class<T> type) {
        return MAPPER.readValue(body, type);
    }
}
