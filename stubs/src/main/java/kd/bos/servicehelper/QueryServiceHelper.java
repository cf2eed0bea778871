package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: existence queries on the in-memory store.
 */
public class QueryServiceHelper {
    public static boolean exists(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, null, filters).length > 0;
    }

    public static boolean exists(String entityName, Object pk) {
        return BusinessDataServiceHelper.table(entityName).containsKey(BusinessDataServiceHelper.idKey(pk));
    }
}
