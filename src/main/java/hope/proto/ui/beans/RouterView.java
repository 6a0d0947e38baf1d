/*
 * Holds one route as the router generator builds it: a view's route block JSON is read into it,
 * name and path are filled from the file's place when missing, children are attached while
 * nesting, and meta is written as JSON into routes.ts. Meta has no setters, so its values come
 * only from reading JSON.
 */
package hope.proto.ui.beans;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One route derived from a view file, or read from the view's route block.
 */
public class RouterView {

    /**
     * When the route block gives no name, the generator joins the capitalized segments under
     * viewDir: system/user/index.vue gives SystemUserIndex.
     */
    private String name;
    /**
     * When unset, built from the same segments with a trailing index dropped, so that file gives
     * /system/user; nesting compares these paths.
     */
    private String path;
    private Meta meta;
    /**
     * Null until nesting gives this route a child; routes.ts leaves out the children array when it
     * is null or empty.
     */
    private List<RouterView> children;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<RouterView> getChildren() {
        return children;
    }

    public void setChildren(final List<RouterView> children) {
        this.children = children;
    }

    /**
     * Route meta; only the fields that are set are written.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public static class Meta {

        private String title;
        private String icon;
        private String activeIcon;
        private String activePath;
        /**
         * The accessor is isHidden returning a Boolean wrapper rather than getHidden, so the
         * annotation binds the field itself as the hidden property.
         */
        @JsonProperty
        private Boolean hidden;
        private Boolean hideInMenu;
        private Boolean hideChildrenInMenu;
        private Boolean noBasicLayout;
        private List<String> authority;
        private String badge;
        private String badgeType;
        private String badgeVariants;
        private String link;
        private Boolean openInNewWindow;
        private String iframeSrc;
        private Boolean menuVisibleWithForbidden;
        private Map<String, Object> query;
        /**
         * Primitive, so its default 0 counts as unset under NON_DEFAULT and an explicit 0 is not
         * written either.
         */
        private int displayOrder;
        private Integer level;
        private String type;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getActiveIcon() {
            return activeIcon;
        }

        public String getActivePath() {
            return activePath;
        }

        public Boolean isHidden() {
            return hidden;
        }

        public Boolean getHideInMenu() {
            return hideInMenu;
        }

        public Boolean getHideChildrenInMenu() {
            return hideChildrenInMenu;
        }

        public Boolean getNoBasicLayout() {
            return noBasicLayout;
        }

        public List<String> getAuthority() {
            return authority;
        }

        public String getBadge() {
            return badge;
        }

        public String getBadgeType() {
            return badgeType;
        }

        public String getBadgeVariants() {
            return badgeVariants;
        }

        public String getLink() {
            return link;
        }

        public Boolean getOpenInNewWindow() {
            return openInNewWindow;
        }

        public String getIframeSrc() {
            return iframeSrc;
        }

        public Boolean getMenuVisibleWithForbidden() {
            return menuVisibleWithForbidden;
        }

        public Map<String, Object> getQuery() {
            return query;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public Integer getLevel() {
            return level;
        }

        public String getType() {
            return type;
        }
    }
}
