package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: a public parameter, the system property param.NAME holding the
 * id of the referenced record; a map with that "id", or null when it is not set.
 */
public class SystemParamServiceHelper {
    public static Object loadPublicParameterFromCache(String name) {
        String id = System.getProperty("param." + name);
        if (id == null) {
            return null;
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("id", id);
        return parameter;
    }
}
