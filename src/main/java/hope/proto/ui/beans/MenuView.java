/*
 * Holds one menu entry as a mutable bean that Jackson writes straight from its fields, since field
 * visibility is ANY, while NON_NULL drops each object field left null. Callers fill it through
 * setters and grow the tree with addChild or setChildren; the few getters serve path, order,
 * hideChildrenInMenu and children.
 */
package hope.proto.ui.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One menu entry, written to the app's menu JSON and menus/index.ts.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuView {

    private String name;
    private String path;
    private String i18key;
    private String parentPath;
    private String title;
    private String icon;
    private String activeIcon;
    private String activePath;
    /**
     * Boolean flags stay null unless set, so only flags set to true or false reach the output.
     */
    private Boolean hidden;
    private Boolean hideChildrenInMenu;
    /**
     * Null leaves authority out of the output; an empty list is still written as [].
     */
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
     * A primitive int, so NON_NULL never drops it: an entry whose order was never set is written
     * with displayOrder 0.
     */
    private int displayOrder;
    /**
     * Boxed unlike displayOrder, so an unset level is omitted rather than written as 0.
     */
    private Integer level;
    private String type;
    /**
     * Stays null until setChildren or addChild, so a leaf entry carries no children key.
     */
    private List<MenuView> children;

    public void setName(final String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setI18key(final String i18key) {
        this.i18key = i18key;
    }

    public void setParentPath(final String parentPath) {
        this.parentPath = parentPath;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setActiveIcon(final String activeIcon) {
        this.activeIcon = activeIcon;
    }

    public void setActivePath(final String activePath) {
        this.activePath = activePath;
    }

    public void setHidden(final Boolean hidden) {
        this.hidden = hidden;
    }

    public Boolean getHideChildrenInMenu() {
        return hideChildrenInMenu;
    }

    public void setHideChildrenInMenu(final Boolean hideChildrenInMenu) {
        this.hideChildrenInMenu = hideChildrenInMenu;
    }

    public void setAuthority(final List<String> authority) {
        this.authority = authority;
    }

    public void setBadge(final String badge) {
        this.badge = badge;
    }

    public void setBadgeType(final String badgeType) {
        this.badgeType = badgeType;
    }

    public void setBadgeVariants(final String badgeVariants) {
        this.badgeVariants = badgeVariants;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setOpenInNewWindow(final Boolean openInNewWindow) {
        this.openInNewWindow = openInNewWindow;
    }

    public void setIframeSrc(final String iframeSrc) {
        this.iframeSrc = iframeSrc;
    }

    public void setMenuVisibleWithForbidden(final Boolean menuVisibleWithForbidden) {
        this.menuVisibleWithForbidden = menuVisibleWithForbidden;
    }

    public void setQuery(final Map<String, Object> query) {
        this.query = query;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public List<MenuView> getChildren() {
        return children;
    }

    /**
     * Keeps the given list itself, so a later addChild appends to the caller's list.
     */
    public void setChildren(final List<MenuView> children) {
        this.children = children;
    }

    /**
     * Creates the list on the first call, so entries built one child at a time need no setChildren
     * first.
     */
    public void addChild(final MenuView child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
