// Stand-in for the platform: how the stand-in converts and compares stored values.
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {

    private Values() {
    }

    /** A reference compares as its id, a localized text as its text. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value;
    }

    public static BigDecimal toDecimal(Object value) {
        Object plain = plain(value);
        if (plain instanceof BigDecimal) {
            return (BigDecimal) plain;
        }
        if (plain instanceof Number) {
            return new BigDecimal(plain.toString());
        }
        if (plain instanceof Boolean) {
            return ((Boolean) plain) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (plain instanceof String && !((String) plain).isBlank()) {
            try {
                return new BigDecimal(((String) plain).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static long toLong(Object value) {
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? 0L : decimal.longValue();
    }

    public static boolean toBoolean(Object value) {
        Object plain = plain(value);
        if (plain instanceof Boolean) {
            return (Boolean) plain;
        }
        if (plain instanceof Number) {
            return ((Number) plain).intValue() != 0;
        }
        return plain != null && ("1".equals(plain.toString().trim()) || "true".equalsIgnoreCase(plain.toString().trim()));
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text.replace('T', ' '));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static String toText(Object value) {
        Object plain = value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
        return plain == null ? null : plain.toString();
    }

    public static boolean same(Object left, Object right) {
        return compare(left, right) == 0;
    }

    /** Numbers compare by value, dates by time, booleans as 1/0, the rest as text; null is the lowest. */
    public static int compare(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }
}
