// Stand-in for the platform: a field or expression of a DataSet select ("cast(month(birthday) as integer)*100 as md"), evaluated on a row.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/** Numbers, fields, + - * /, cast(x as type) and the date parts year, month and day; "as name" names the result. */
final class Expression {

    private static final Pattern TOKEN = Pattern.compile("\\s*([A-Za-z_][\\w.]*|\\d+|[-+*/(),])");

    private final String text;
    private final List<String> tokens = new ArrayList<>();
    private int next;
    private DynamicObject row;

    Expression(String text) {
        this.text = text.trim();
        Matcher matcher = TOKEN.matcher(this.text);
        int at = 0;
        while (at < this.text.length() && matcher.find(at) && matcher.start() == at) {
            this.tokens.add(matcher.group(1));
            at = matcher.end();
        }
        if (!this.text.substring(at).isBlank()) {
            throw new IllegalArgumentException("cannot read the expression " + text);
        }
    }

    /** The name of the result: the alias after "as", else the text. */
    String name() {
        int size = this.tokens.size();
        return size > 2 && "as".equalsIgnoreCase(this.tokens.get(size - 2)) ? this.tokens.get(size - 1) : this.text;
    }

    Object value(DynamicObject row) {
        this.row = row;
        this.next = 0;
        return sum();
    }

    private Object sum() {
        Object value = product();
        while ("+".equals(peek()) || "-".equals(peek())) {
            boolean plus = "+".equals(take());
            long right = Values.toLong(product());
            value = plus ? Values.toLong(value) + right : Values.toLong(value) - right;
        }
        return value;
    }

    private Object product() {
        Object value = term();
        while ("*".equals(peek()) || "/".equals(peek())) {
            boolean times = "*".equals(take());
            long right = Values.toLong(term());
            value = times ? Values.toLong(value) * right : Values.toLong(value) / right;
        }
        return value;
    }

    private Object term() {
        String token = take();
        if ("(".equals(token)) {
            Object value = sum();
            take();
            return value;
        }
        if (Character.isDigit(token.charAt(0))) {
            return Long.valueOf(token);
        }
        if (!"(".equals(peek())) {
            return this.row.get(token);
        }
        take();
        Object argument = sum();
        // The type named after "as" is read and dropped, so cast here gives its argument
        // unchanged, where a real cast converts the value to that type.
        if ("cast".equalsIgnoreCase(token)) {
            take();
            take();
        }
        take();
        return "cast".equalsIgnoreCase(token) ? argument : datePart(token.toLowerCase(), argument);
    }

    private static Object datePart(String function, Object argument) {
        if (argument == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Values.toDate(argument));
        switch (function) {
            case "year":
                return (long) calendar.get(Calendar.YEAR);
            case "month":
                return (long) calendar.get(Calendar.MONTH) + 1;
            case "day":
                return (long) calendar.get(Calendar.DAY_OF_MONTH);
            default:
                throw new UnsupportedOperationException("function " + function);
        }
    }

    private String peek() {
        return this.next < this.tokens.size() ? this.tokens.get(this.next) : null;
    }

    private String take() {
        return this.tokens.get(this.next++);
    }
}
