package hope.proto.ui.router.build;

import hope.proto.ui.beans.RouterView;

public class ViewProcessMapperHelper {

    /**
     * The route's path as a dotted key after the prefix: prefix "page" and path
     * "/system/user/:id?" give "page.system.user.id".
     */
    public static String resolveI18key(final RouterView route, final String prefix) {
        String path = Utils.specificPathCharacterReplace(route.getPath());
        String key = (path.startsWith("/") ? path.substring(1) : path).replace('/', '.');
        return Utils.isNotBlank(prefix) ? prefix + "." + key : key;
    }
}
