/*
 * Stand-in for Realm (io.realm), written from this app's callers, not from the library's code.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A query over the stored objects of one class: conditions on fields (read by name), run when a
 * find or aggregate method is called, against what is stored at that moment.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Keeps the objects whose field equals the value (null matches a null field).
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEquals(fieldName, value);
    }

    /**
     * The first stored object that matches, or null.
     */
    public E findFirst() {
        // Realm's findFirst and max first check that the Realm is open and on its own thread,
        // throwing IllegalStateException otherwise; this stub skips that check here and in max,
        // and only equalTo calls checkOpen.
        for (E object : realm.objectsOf(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * The largest value of a numeric field among the matching objects: a Long for whole-number
     * fields, a Double for the others; null when nothing matches.
     */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean whole = type == int.class || type == long.class || type == short.class
                || type == byte.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class;
        boolean decimal = type == double.class || type == float.class || type == Double.class
                || type == Float.class;
        if (!whole && !decimal) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of "
                    + clazz.getSimpleName() + " is not a number");
        }
        Long maxWhole = null;
        Double maxDecimal = null;
        for (E object : realm.objectsOf(clazz)) {
            if (!matches(object)) {
                continue;
            }
            Number value = (Number) Realm.read(field, object);
            if (value == null) {
                continue;
            }
            if (whole) {
                if (maxWhole == null || value.longValue() > maxWhole) {
                    maxWhole = value.longValue();
                }
            } else if (maxDecimal == null || value.doubleValue() > maxDecimal) {
                maxDecimal = value.doubleValue();
            }
        }
        if (whole) {
            return maxWhole;
        }
        return maxDecimal;
    }

    private RealmQuery<E> addEquals(String fieldName, Object value) {
        realm.checkOpen();
        conditions.add(new Condition(Realm.field(clazz, fieldName), value));
        return this;
    }

    private boolean matches(E object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }

    private static final class Condition {
        private final Field field;
        private final Object value;

        Condition(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        boolean matches(Object object) {
            Object actual = Realm.read(field, object);
            if (actual == null || value == null) {
                return actual == value;
            }
            if (actual instanceof Number && value instanceof Number) {
                Number a = (Number) actual;
                Number b = (Number) value;
                if (isWhole(a) && isWhole(b)) {
                    return a.longValue() == b.longValue();
                }
                return a.doubleValue() == b.doubleValue();
            }
            // A value of the wrong type for the field (an Integer against a String field) just
            // fails to match here, whereas Realm rejects it with IllegalArgumentException in
            // equalTo.
            return actual.equals(value);
        }

        private static boolean isWhole(Number number) {
            return number instanceof Integer || number instanceof Long
                    || number instanceof Short || number instanceof Byte;
        }
    }
}
