// Stand-in for the platform: a query condition and the conditions chained to it with and, evaluated on stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Values;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return this.property;
    }

    public Object getValue() {
        return this.value;
    }

    public QFilter and(QFilter filter) {
        this.nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Host side: whether a stored row meets this condition and its chained ones. */
    public boolean matches(DynamicObject row) {
        boolean result = matchesOwn(row);
        for (Object[] nest : this.nests) {
            result = result && ((QFilter) nest[1]).matches(row);
        }
        return result;
    }

    /** A path through an entry holds one value per entry row; the condition holds when one of them meets it. */
    private boolean matchesOwn(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, this.property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object actual : found) {
            if (test(actual)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object holder, String path, List<Object> found) {
        if (holder instanceof Collection) {
            for (Object item : (Collection<?>) holder) {
                collect(item, path, found);
            }
            return;
        }
        if (!(holder instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) holder;
        int dot = path.indexOf('.');
        if (row.containsProperty(path) || dot < 0) {
            found.add(row.get(path));
        } else {
            collect(row.get(path.substring(0, dot)), path.substring(dot + 1), found);
        }
    }

    private boolean test(Object actual) {
        switch (this.cp) {
            case "=":
                return Values.same(actual, this.value);
            case "!=":
            case "<>":
                return !Values.same(actual, this.value);
            case ">":
                return actual != null && Values.compare(actual, this.value) > 0;
            case ">=":
                return actual != null && Values.compare(actual, this.value) >= 0;
            case "<":
                return actual != null && Values.compare(actual, this.value) < 0;
            case "<=":
                return actual != null && Values.compare(actual, this.value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && like(Values.toText(actual));
            case "is null":
                return Values.plain(actual) == null;
            case "is not null":
                return Values.plain(actual) != null;
            default:
                throw new UnsupportedOperationException("compare operator " + this.cp);
        }
    }

    private boolean in(Object actual) {
        for (Object candidate : candidates()) {
            if (Values.same(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> candidates() {
        if (this.value instanceof Collection) {
            return (Collection<?>) this.value;
        }
        if (this.value != null && this.value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(this.value); i++) {
                items.add(Array.get(this.value, i));
            }
            return items;
        }
        return Collections.singletonList(this.value);
    }

    /**
     * Only % is a wildcard here, matching any run of characters including line breaks; an
     * underscore matches only itself, while in an SQL LIKE it stands for any one character.
     */
    private boolean like(String actual) {
        StringBuilder regex = new StringBuilder();
        for (String part : String.valueOf(this.value).split("%", -1)) {
            regex.append(Pattern.quote(part)).append(".*");
        }
        return Pattern.compile(regex.substring(0, regex.length() - 2), Pattern.DOTALL).matcher(actual).matches();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(this.property + " " + this.cp + " " + this.value);
        for (Object[] nest : this.nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
