/*
 * Resolves the time zone of administrative divisions from bd_admindivision records. A division's
 * own time zone is used first. A top-level division (level 1) without one falls back to its
 * country's configured time zone, and a lower division without one climbs to its parent
 * recursively. The batch method applies the same rules over one cached load, hands the parent walk
 * to the single-id method, and returns only zone numbers.
 */
package kd.bos.i18n.mservice.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.IAdminDivisionService;
import kd.bos.i18n.api.model.TimeZone;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class AdminDivisionServiceImpl implements IAdminDivisionService {

    /**
     * Example: a level-3 division with no zone, whose level-2 parent also has none, resolves
     * through its level-1 grandparent and then that division's country configuration. Returns null
     * when the parent chain ends without a zone or the country sets none; throws for a null id or
     * for an id with no record.
     */
    @Override
    public TimeZone getAdminDivisionTimeZone(Long adminDivisionId) {
        if (adminDivisionId == null) {
            throw new KDBizException(ResManager.loadKDString("行政区划不能为空。", "AdminDivisionServiceImpl_0",
                "bos-mservice-i18n", new Object[0]));
        }
        DynamicObject adminDivision = BusinessDataServiceHelper.loadSingleFromCache(adminDivisionId,
            "bd_admindivision");

        if (adminDivision != null) {
            DynamicObject timeZoneDy = adminDivision.getDynamicObject("timezone");
            if (timeZoneDy != null) {
                Long timeZoneId = (Long)timeZoneDy.getPkValue();
                String timeZoneNumber = timeZoneDy.getString("number");
                return new TimeZone(timeZoneId, timeZoneNumber);
            } else if (adminDivision.getInt("level") == 1) {
                Long countryId = (Long)adminDivision.getDynamicObject("country").getPkValue();
                Map<String, DynamicObject> countryConfigMap = InteServiceHelper.getCountryConfiguration(countryId);
                if (countryConfigMap.size() > 0 && countryConfigMap.get("timezone") != null) {
                    timeZoneDy = countryConfigMap.get("timezone");
                    Long timeZoneId = (Long)timeZoneDy.getPkValue();
                    String timeZoneNumber = timeZoneDy.getString("number");
                    return new TimeZone(timeZoneId, timeZoneNumber);
                } else {
                    return null;
                }
            } else {
                DynamicObject parentDy = adminDivision.getDynamicObject("parent");
                if (parentDy != null) {
                    return getAdminDivisionTimeZone((Long)parentDy.getPkValue());
                } else {
                    return null;
                }
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("行政区划不存在。", "AdminDivisionServiceImpl_1",
                "bos-mservice-i18n", new Object[0]));
        }
    }

    /**
     * Unlike the single call, ids with no record are left out instead of throwing, and ids whose
     * rules yield no zone are left out too; each value is the zone's number, not its id.
     */
    @Override
    public Map<Long, String> batchGetAdminDivisionTimeZone(List<Long> adminDivisionIdList) {
        // Only the fields the rules read are selected; for lower levels the parent walk still
        // loads each ancestor one at a time through the single-id method.
        Map<Object, DynamicObject> dynamicObjectMap =
            BusinessDataServiceHelper.loadFromCache("bd_admindivision",
                "id,timezone,country,level,parent",
                new QFilter("id", "in", adminDivisionIdList).toArray());
        Map<Long, String> map = new HashMap<>(16);

        for (DynamicObject dynamicObject : dynamicObjectMap.values()) {
            if (dynamicObject != null) {
                DynamicObject timeZoneDy = dynamicObject.getDynamicObject("timezone");
                if (timeZoneDy != null) {
                    String timeZoneNumber = timeZoneDy.getString("number");
                    map.put(dynamicObject.getLong("id"), timeZoneNumber);
                } else if (dynamicObject.getInt("level") != 1) {
                    // Below the top level the zone comes from the parents, as in the single call.
                    TimeZone timeZone = getAdminDivisionTimeZone(dynamicObject.getLong("id"));
                    if (timeZone != null) {
                        map.put(dynamicObject.getLong("id"), timeZone.getNumber());
                    }
                } else {
                    // A top-level division with no zone of its own falls back only to its country
                    // configuration, and is left out of the map when that has no time zone.
                    Long countryId = (Long)dynamicObject.getDynamicObject("country").getPkValue();
                    Map<String, DynamicObject> countryConfigMap = InteServiceHelper.getCountryConfiguration(countryId);
                    if (countryConfigMap.size() > 0 && countryConfigMap.get("timezone") != null) {
                        String timeZoneNumber =
                            countryConfigMap.get("timezone").getString("number");
                        map.put(dynamicObject.getLong("id"), timeZoneNumber);
                    }
                }
            }
        }
        return map;
    }
}
