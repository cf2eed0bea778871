/*
 * Finds which zones of the requested zone types contain an address on a given date, and reads one
 * feature flag. getTheZoneMap loads the enabled cts_zone rows that are valid on the date. It tests
 * each zone's stored filter JSON against the address through existAddressByCondition, which turns
 * the JSON into a query filter with buildQFilter. A matched zone's long number is split into its
 * chain of numbers, and those numbers are loaded again to form each type's result; getTheZone is
 * the one-type wrapper around that map.
 */
package kd.bos.i18n.mservice.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.i18n.api.IAddressService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;

public class AddressServiceImpl implements IAddressService {
    private static final String CTS_ADDRESS = "cts_address";
    private static final String CTS_ZONE = "cts_zone";
    private static final String CONDITION_JSON = "conditionjson";
    private static final String ZONE_TYPE = "zonetype";
    private static final String NUMBER = "number";
    private static final String ID = "id";
    private static final String ENABLE_FEATURE = "enablefeature";

    /**
     * The loop keeps the last entry's value, so an empty map, from rejected input or from no
     * match, returns null.
     */
    @Override
    public Set<Object> getTheZone(Long zoneTypeId, Long addrId, Date date) {
        Set<Object> zone = null;
        Map<Long, Set<Object>> theZoneMap = getTheZoneMap(Collections.singletonList(zoneTypeId), addrId, date);
        for (Map.Entry<Long, Set<Object>> longSetEntry : theZoneMap.entrySet()) {
            zone = longSetEntry.getValue();
        }

        return zone;
    }


    /**
     * A null type list, an address id of 0 or a null date returns an empty map without querying;
     * types with no matching zone get no entry.
     */
    @Override
    public Map<Long, Set<Object>> getTheZoneMap(List<Long> zoneTypeIds, Long addrId, Date date) {
        Map<Long, Set<Object>> longSetMap = new HashMap<>(10);

        if (zoneTypeIds == null || addrId == 0 || date == null) {
            return longSetMap;
        }

        String selectProperties = "number, longnumber, isleaf, zonetype, starttime, endtime, conditionjson";
        QFilter[] qFilters = new QFilter[] {new QFilter(ZONE_TYPE, "in", zoneTypeIds),
            new QFilter("starttime", "<=", date), new QFilter("endtime", ">=", date), new QFilter("enable", "=", '1')};

        Map<Long, Set<String>> zoneType2NumberMap = new HashMap<>();
        // Sorting by isleaf descending visits leaf zones first, so once a leaf matches, its
        // ancestors' numbers are already collected and those ancestors are skipped without running
        // their condition query.
        Map<Object, DynamicObject> dynamicObjectMap =
            BusinessDataServiceHelper.loadFromCache(CTS_ZONE, selectProperties, qFilters, "isleaf desc");
        // This set is shared by all requested types, so a number collected under one type also
        // skips a zone with that number under another type.
        Set<Object> zoneNumbers = new HashSet<>();
        for (DynamicObject object : dynamicObjectMap.values()) {
            long zoneTypeId = object.get(ZONE_TYPE) != null ? object.getDynamicObject(ZONE_TYPE).getLong(ID) : 0L;
            if (zoneNumbers.contains(object.getString(NUMBER))) {
                continue;
            }

            boolean exist = existAddressByCondition(object.getString(CONDITION_JSON), addrId);
            if (exist) {
                // A long number such as A.A1.A11 splits into A, A1 and A11, which keeps the
                // matched zone and every ancestor above it.
                String[] longNumbers = object.getString("longnumber").split("\\.");
                // 添加过的 number 不重复添加
                zoneNumbers.addAll(Arrays.stream(longNumbers).collect(Collectors.toSet()));
                if (zoneType2NumberMap.get(zoneTypeId) != null) {
                    zoneType2NumberMap.get(zoneTypeId).addAll(Arrays.stream(longNumbers).collect(Collectors.toSet()));
                } else {
                    zoneType2NumberMap.put(zoneTypeId, Arrays.stream(longNumbers).collect(Collectors.toSet()));
                }
            }
        }
        // Each type's numbers are loaded again by number alone, and the keys of the loaded map
        // become that type's result set.
        for (Map.Entry<Long, Set<String>> entry : zoneType2NumberMap.entrySet()) {
            Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache(CTS_ZONE, new QFilter[] {
                new QFilter(NUMBER, "in", entry.getValue())
            });
            longSetMap.put(entry.getKey(), objectMap.keySet());
        }

        return longSetMap;
    }


    /**
     * A blank condition never matches; otherwise the zone filter is combined with an id equality,
     * so the query tests only this one address.
     */
    private static boolean existAddressByCondition(String conditionJson, long addrId) {
        if (StringUtils.isBlank(conditionJson)) {
            return false;
        }
        QFilter qFilter = buildQFilter(conditionJson);
        return QueryServiceHelper.exists(CTS_ADDRESS, new QFilter[] {new QFilter(ID, "=", addrId), qFilter});
    }

    /**
     * The serializer is given the FilterCondition and SimpleFilterRow types so it can rebuild the
     * stored condition, and the builder resolves that condition against cts_address metadata with
     * time and user services attached.
     */
    private static QFilter buildQFilter(String conditionJson) {
        ArrayList<IDataEntityType> dts = new ArrayList<>(2);
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer serializer = new DcJsonSerializer(dts);
        FilterCondition fc = (FilterCondition) serializer.deserializeFromString(conditionJson, null);
        MainEntityType type = EntityMetadataCache.getDataEntityType(CTS_ADDRESS);
        FilterBuilder builder = new FilterBuilder(type, fc);
        builder.setTimeService(new TimeService());
        builder.setUserService(new UserService());
        builder.buildFilter(true);
        return builder.getQFilter();
    }

    /**
     * Reads enablefeature from one fixed cts_advance_address record loaded from cache.
     */
    @Override
    public boolean isEnabledAdvanceAddress() {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(1235511229410241536L,
            "cts_advance_address", ENABLE_FEATURE);
        return dynamicObject.getBoolean(ENABLE_FEATURE);
    }
}
