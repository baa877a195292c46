// Stand-in for the platform: HR string checks, handed on to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return StringUtils.endsWithIgnoreCase(text, suffix);
    }

    public static boolean equalsAny(String text, String... candidates) {
        return StringUtils.equalsAny(text, candidates);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return StringUtils.startsWithIgnoreCase(text, prefix);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }
}
