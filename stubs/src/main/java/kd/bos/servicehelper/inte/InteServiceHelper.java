package kd.bos.servicehelper.inte;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform: the internationalisation settings of users, the tenant and
 * countries, read from the in-memory store.
 */
public class InteServiceHelper {
    /** The user's inte_formatcfg patterns, else yyyy-MM-dd and HH:mm:ss. */
    public static FormatObject getUserFormat(long userId) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle("inte_formatcfg", "dateformat,timeformat",
                new QFilter("user", "=", userId).toArray());
        if (config == null) {
            return new FormatObject("yyyy-MM-dd", "HH:mm:ss");
        }
        return new FormatObject(config.getString("dateformat"), config.getString("timeformat"));
    }

    public static Map<String, Object> getSysTimezone() {
        Map<String, Object> timezone = new HashMap<>();
        timezone.put("id", TimeZone.getDefault().getID());
        return timezone;
    }

    /** Holds "timezone" when the bd_country record has one. */
    public static Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        Map<String, DynamicObject> configuration = new HashMap<>();
        DynamicObject country = BusinessDataServiceHelper.loadSingle(countryId, "bd_country");
        if (country != null && country.get("timezone") != null) {
            configuration.put("timezone", country.getDynamicObject("timezone"));
        }
        return configuration;
    }
}
