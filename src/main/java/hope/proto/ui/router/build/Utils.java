/*
 * Small helpers for router building: a timestamp, a blank check and path-character stripping.
 */
package hope.proto.ui.router.build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static final String HOPE_NO_MERGER = "// hope-no-merger";

    /**
     * Local time, second precision.
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static boolean isNotBlank(final String given) {
        return given != null && !given.isBlank();
    }

    /**
     * Removes every ':' and '?', so "/user/:id?" gives "/user/id".
     */
    public static String specificPathCharacterReplace(final String given) {
        if (given == null || given.isBlank()) return given;
        return given.replace(":", "").replace("?", "");
    }

}
