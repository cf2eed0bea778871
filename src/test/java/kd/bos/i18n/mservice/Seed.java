package kd.bos.i18n.mservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data through the stand-in's own calls: objects are made with newDynamicObject and saved
 * with SaveServiceHelper.save.
 */
final class Seed {

    private Seed() {
    }

    /** A new object of the entity with the given property, value pairs, not yet saved. */
    static DynamicObject object(String entityName, Object... properties) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entityName), properties);
    }

    static DynamicObject save(String entityName, Object... properties) {
        DynamicObject object = object(entityName, properties);
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /** Adds a row to an entry collection of an unsaved object. */
    static DynamicObject row(DynamicObject parent, String entry, Object... properties) {
        return fill(parent.getDynamicObjectCollection(entry).addNew(), properties);
    }

    static DynamicObject fill(DynamicObject object, Object... properties) {
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        return object;
    }

    /** yyyy-MM-dd, at midnight in the JVM's zone. */
    static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
