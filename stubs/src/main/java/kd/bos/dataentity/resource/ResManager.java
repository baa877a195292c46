// Stand-in for the platform: localized texts; the stand-in has one language, so the text is the given one.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /** The text, formatted with its arguments when arguments are given. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
