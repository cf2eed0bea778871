package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform: saves objects into the in-memory store. Objects and entry rows
 * with no id get a new Long id, set on the objects passed in as well.
 */
public class SaveServiceHelper {
    private static final AtomicLong NEXT_ID = new AtomicLong(9000000000000000000L);

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            giveIds(object);
            BusinessDataServiceHelper.table(object.getDynamicObjectType().getName())
                    .put(BusinessDataServiceHelper.idKey(object.getPkValue()), object.copy());
        }
        return objects;
    }

    private static void giveIds(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || "0".equals(id.toString())) {
            object.set("id", NEXT_ID.incrementAndGet());
        }
        for (Object value : object.values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }
}
