/*
 * Stand-in for Realm (io.realm), written from this app's callers, not from the library's code.
 * Realm's own store is native code that cannot load on the JVM.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An in-memory store of model objects, one table per class, kept for the life of the process.
 * The objects themselves are stored: what createObject returns and what queries find are the
 * stored objects, so a change made to one (inside a transaction) is seen by every later query.
 *
 * As with Realm, getDefaultInstance gives each thread one shared instance, counted: each call
 * must be matched by a close(), and the instance is closed when the count reaches zero. Writes
 * happen inside a transaction (one at a time across threads); cancelTransaction puts back the
 * tables and the stored objects' fields as they were when it began.
 */
public class Realm {

    /**
     * The work of executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final String FILE_NAME = "default.realm";

    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<>();

    private static volatile Context sContext;
    private static volatile Store sStore;

    private final Store store;
    private int references;
    private boolean closed;
    private Map<Class<?>, List<Object>> tablesBefore;
    private Map<Object, Map<Field, Object>> fieldsBefore;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Must be called (the app does it in its Application) before getDefaultInstance. A different
     * application than the last one starts an empty store, as a new process would.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (application != sContext || sStore == null) {
            sContext = application;
            sStore = new Store();
        }
    }

    /**
     * This thread's instance, opened (or its count raised) for the caller.
     */
    public static Realm getDefaultInstance() {
        Store current = sStore;
        if (current == null) {
            throw new IllegalStateException("Realm.init(Context) has not been called yet.");
        }
        Realm realm = THREAD_INSTANCE.get();
        if (realm == null || realm.closed || realm.store != current) {
            realm = new Realm(current);
            THREAD_INSTANCE.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Where the store would be kept on the device: default.realm in the app's files directory.
     */
    public String getPath() {
        Context context = sContext;
        File directory = context == null ? new File(".") : context.getFilesDir();
        return new File(directory, FILE_NAME).getAbsolutePath();
    }

    /**
     * Counts down one getDefaultInstance; the last one closes the instance, cancelling a
     * transaction left open.
     */
    public void close() {
        // No thread check. Realm refuses a close() from a thread other than the one that opened
        // the instance, while here any thread may count it down.
        if (closed) {
            return;
        }
        references--;
        if (references <= 0) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            closed = true;
            if (THREAD_INSTANCE.get() == this) {
                THREAD_INSTANCE.remove();
            }
        }
    }

    boolean isInTransaction() {
        return tablesBefore != null;
    }

    /**
     * Starts a write transaction, waiting while another thread has one open.
     */
    private void beginTransaction() {
        // beginTransaction, commitTransaction and cancelTransaction are public in Realm; here they
        // are private, so code outside the class writes only through executeTransaction.
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("This Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        synchronized (store) {
            tablesBefore = new HashMap<>();
            fieldsBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet()) {
                tablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object object : table.getValue()) {
                    Map<Field, Object> values = new HashMap<>();
                    for (Field field : fields(object.getClass())) {
                        values.put(field, read(field, object));
                    }
                    fieldsBefore.put(object, values);
                }
            }
        }
    }

    /**
     * Keeps what the transaction did.
     */
    private void commitTransaction() {
        checkOpen();
        checkInTransaction();
        tablesBefore = null;
        fieldsBefore = null;
        store.writeLock.unlock();
    }

    /**
     * Undoes what the transaction did: objects created in it are dropped and the fields of the
     * objects stored before it are set back.
     */
    private void cancelTransaction() {
        checkOpen();
        checkInTransaction();
        synchronized (store) {
            // Objects created in the cancelled transaction are only dropped from the tables and
            // stay usable as plain objects, where Realm makes them invalid.
            store.tables.clear();
            store.tables.putAll(tablesBefore);
            for (Map.Entry<Object, Map<Field, Object>> object : fieldsBefore.entrySet()) {
                for (Map.Entry<Field, Object> value : object.getValue().entrySet()) {
                    write(value.getKey(), object.getKey(), value.getValue());
                }
            }
        }
        tablesBefore = null;
        fieldsBefore = null;
        store.writeLock.unlock();
    }

    /**
     * Runs the work inside a transaction: committed when it returns, cancelled (and the error
     * passed on) when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Makes and stores a new object of the class with its primary key field set to the value.
     * Only inside a transaction; a key another stored object already has is refused.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        checkInTransaction();
        Field keyField = primaryKey(clazz);
        Object key = convert(primaryKeyValue, keyField.getType());
        synchronized (store) {
            List<Object> table = table(clazz);
            for (Object existing : table) {
                Object existingKey = read(keyField, existing);
                if (existingKey == null ? key == null : existingKey.equals(key)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key
                            + " in " + clazz.getSimpleName());
                }
            }
            // A plain instance is stored and returned, where Realm gives a managed proxy. Nothing
            // here stops its fields from being changed outside a transaction or on another thread,
            // and such changes are kept. Realm refuses both.
            E object = instantiate(clazz);
            write(keyField, object, key);
            table.add(object);
            return object;
        }
    }

    /**
     * Starts a query over the stored objects of the class.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The stored objects of the class, in the order they were stored.
     */
    <E> List<E> objectsOf(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            List<E> objects = new ArrayList<>();
            for (Object object : table(clazz)) {
                objects.add(clazz.cast(object));
            }
            return objects;
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a write transaction: call beginTransaction() "
                    + "or executeTransaction() first.");
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = store.tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz, table);
        }
        return table;
    }

    /**
     * The named instance field of the class or a superclass below RealmObject.
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in "
                + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalStateException(clazz.getSimpleName() + " has no @PrimaryKey field.");
    }

    /**
     * The key value as the key field's type (a number or its text for a String key).
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("A primary key of type " + type
                        + " cannot be null");
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        long number;
        if (value instanceof Number) {
            number = ((Number) value).longValue();
        } else {
            try {
                number = Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Primary key value " + value
                        + " is not a number", e);
            }
        }
        if (type == int.class || type == Integer.class) {
            return (int) number;
        }
        if (type == long.class || type == Long.class) {
            return number;
        }
        if (type == short.class || type == Short.class) {
            return (short) number;
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) number;
        }
        throw new IllegalArgumentException("Unsupported primary key type " + type);
    }

    private static <E> E instantiate(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName()
                    + " needs a constructor without arguments", e);
        }
    }

    /**
     * The tables of one process (one application) and the lock writers take turns on.
     */
    private static final class Store {
        final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }
}
