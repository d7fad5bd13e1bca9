/*
 * Stand-in for the host platform's ResManager; not the real one. There are no language packs
 * here: the given text is the text, with {0}-style arguments filled in.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), args);
    }
}
