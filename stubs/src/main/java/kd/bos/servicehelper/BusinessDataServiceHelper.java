package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: loads from the in-memory store of entities. Loads give copies;
 * the select fields are ignored; the cache forms read the same store.
 */
public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    /** The stand-in's own store of one entity, keyed by id; SaveServiceHelper writes it. */
    public static Map<Object, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    /** The stand-in's own form of an id: every number as a Long. */
    public static Object idKey(Object id) {
        if (id instanceof Number || id instanceof String && ((String) id).matches("-?\\d+")) {
            return Long.valueOf(id.toString());
        }
        return id;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject object = table(entityName).get(idKey(pk));
        return object == null ? null : object.copy();
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = query(entityName, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject object = loadSingle(pk, entityName);
            if (object != null) {
                found.put(object.getPkValue(), object);
            }
        }
        return found;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters, null);
    }

    /** orderBy is one "field" or "field desc". */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject object : query(entityName, filters, orderBy)) {
            found.put(object.getPkValue(), object);
        }
        return found;
    }

    /**
     * Filters are tested in memory here, one stored object at a time through QFilter.test, rather
     * than run as a query on the database as on the platform.
     */
    private static List<DynamicObject> query(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : table(entityName).values()) {
            boolean matches = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                matches &= filter == null || filter.test(object);
            }
            if (matches) {
                found.add(object.copy());
            }
        }
        if (orderBy != null) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(object -> sortKey(object.get(parts[0])));
            found.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return found;
    }

    private static BigDecimal sortKey(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            return "true".equalsIgnoreCase(String.valueOf(value)) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
    }
}
