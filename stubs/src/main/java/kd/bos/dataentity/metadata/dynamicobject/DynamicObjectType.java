package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the host platform: the type of a DynamicObject. The kinds of an entity's properties
 * that are not plain values are read from the classpath resource metadata/NAME.properties, where
 * the module declares them (for example orgid=mulbasedata).
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final Properties propertyKinds = new Properties();

    public DynamicObjectType(String name) {
        this.name = name;
        try (InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("metadata/" + name + ".properties")) {
            if (in != null) {
                propertyKinds.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /** The declared kind of a property, or null for a plain one. */
    public String getPropertyKind(String property) {
        return propertyKinds.getProperty(property);
    }

    public Iterable<String> getDeclaredProperties() {
        return propertyKinds.stringPropertyNames();
    }
}
