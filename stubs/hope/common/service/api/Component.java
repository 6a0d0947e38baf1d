// Stand-in for the maker's hope.common model, which is not to be had: a message or enum of an API module.
package hope.common.service.api;

import hope.common.proto.constant.Meta;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Component {

    private String clzName;
    private String name;
    private String title;
    private String description;
    private String protoFrom;
    private Boolean deprecated;
    private List<ComponentItem> items = new ArrayList<>();
    private List<Meta> metas;
    @JsonProperty("enum")
    private boolean enumType;
    private boolean enumClz;
    private boolean enumErrorClz;
    private boolean enumAuthorityClz;

    public String getClzName() {
        return clzName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getProtoFrom() {
        return protoFrom;
    }

    public Boolean getDeprecated() {
        return deprecated;
    }

    public List<ComponentItem> getItems() {
        return items;
    }

    public List<Meta> getMetas() {
        return metas;
    }

    public boolean isEnum() {
        return enumType;
    }

    public boolean isEnumClz() {
        return enumClz;
    }

    public boolean isEnumErrorClz() {
        return enumErrorClz;
    }

    public boolean isEnumAuthorityClz() {
        return enumAuthorityClz;
    }
}
