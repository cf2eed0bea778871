package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the host platform: reads JSON with Jackson into the class of the first registered
 * type (the root); the others are the types of its parts.
 */
public class DcJsonSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final List<IDataEntityType> types;

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    public Object deserializeFromString(String json, Object target) {
        try {
            return MAPPER.readValue(json, Class.forName(types.get(0).getName()));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
