package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: a filter on the properties of an entity, tested in memory.
 * and/or change this filter and return it; the parts combine from left to right.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nested.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nested.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The stand-in's own test of one stored object against this filter. */
    public boolean test(DynamicObject object) {
        boolean result = compare(resolve(object, property));
        for (Object[] part : nested) {
            boolean other = ((QFilter) part[1]).test(object);
            result = "and".equals(part[0]) ? result && other : result || other;
        }
        return result;
    }

    /** Follows a dotted path through references ("group.number"). */
    private static Object resolve(DynamicObject object, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return object.get(path);
        }
        DynamicObject ref = object.getDynamicObject(path.substring(0, dot));
        return ref == null ? null : resolve(ref, path.substring(dot + 1));
    }

    private boolean compare(Object actual) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return key(actual) != null && key(actual).equals(key(value));
            case "!=":
                return key(actual) == null || !key(actual).equals(key(value));
            case "in":
                for (Object item : (Collection<?>) value) {
                    if (key(actual) != null && key(actual).equals(key(item))) {
                        return true;
                    }
                }
                return false;
            case "<=":
                return actual != null && order(actual, value) <= 0;
            case ">=":
                return actual != null && order(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("compare type " + cp);
        }
    }

    /** A value as compared: a reference by its id, flags and numbers by value. */
    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        String text = value.toString();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return "true".equalsIgnoreCase(text) ? "1" : "0";
        }
        // a number written plainly compares by value; a code such as "0755" stays text
        return text.matches("-?(0|[1-9]\\d*)(\\.\\d+)?")
                ? new BigDecimal(text).stripTrailingZeros().toPlainString() : text;
    }

    /** Dates by time, numbers by value, other text in its order. */
    private static int order(Object actual, Object expected) {
        try {
            return new BigDecimal(key(actual)).compareTo(new BigDecimal(key(expected)));
        } catch (RuntimeException e) {
            return key(actual).compareTo(key(expected));
        }
    }
}
