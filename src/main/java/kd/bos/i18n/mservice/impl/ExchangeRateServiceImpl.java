/*
 * Derives cross exchange rates from incoming rate records and a fixed cross-rate configuration
 * bill. getCrossRate reads the bill's entries and, for each entry whose source, target and table
 * base currency all differ, builds lookup keys for the four source/base and target/base legs.
 * findMap groups the incoming records, and findDyMap groups the enabled stored detail rates, both
 * under the same table_orgcur_cur key. findResult pairs same-dated legs through calculate, keeping
 * the first value found per date. It returns only dates not first filled from stored data alone.
 */
package kd.bos.i18n.mservice.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.i18n.api.IExchangeRateService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.ExchangeRateService;
import kd.bos.util.CollectionUtils;

public class ExchangeRateServiceImpl implements IExchangeRateService {
    //货币兑换关系
    public static final String EXCTABLE = "exctable";
    //交叉汇率
    public static final String EXRATETABLE = "exratetable";
    public static final String ORGCUR = "orgcur";
    public static final String TARGETCUR = "targetcur";
    public static final String CUR = "cur";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String OVERRIDE = "override";
    public static final String EXCVAL = "excval";
    //汇率生效日期
    public static final String EFFECTDATE = "effectdate";
    //汇率失效日期
    public static final String EXPIRYDATE = "expirydate";
    //汇率明细标识
    public static final String BD_EXRATE_TREE = "bd_exrate_tree";
    //交叉汇率单据名称
    public static final String BD_EXRATE_CONF_CROSS = "bd_exrate_cross";
    //汇率设置分录
    public static final String ENTRYENTITY = "bd_exrate_crossentry";
    /**
     * Joins ids inside every lookup key; findResult splits a config key on it, reading position 0
     * as the table id, 1 as the source id and 2 as the target id.
     */
    public static final String DELIMITER = "_";
    //交叉汇率设置状态
    public static final String ENABLE = "enable";
    //数据来源
    public static final String DATASOURCE = "datasource";
    //计算规则，B2/D1,A2/C1
    public static final String DESCRIPTION = "computationrules";
    /**
     * With the comma below, separates the rule text calculate writes: the first leg's currency
     * numbers A/B, then the second leg's C/D, give "A/B,C/D".
     */
    public static final String DESCRIPTION_DELIMITER_ONE = "/";
    public static final String DESCRIPTION_DELIMITER_TWO = ",";
    /**
     * Data source value excluded by the findDyMap query, so stored rows from that source never
     * feed a calculation.
     */
    public static final String FX_002 = "FX_002";
    public static final String ONE = "1";

    //交叉汇率单据唯一ID
    public static final Long PK = 1615103559727292416L;
    /**
     * Pattern used by dateFormat both for the date keys that pair legs and for the dates written
     * into results.
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Returns a new list of maps, each with yyyy-MM-dd effectdate and expirydate, excval as
     * decimal text, computationrules, and exctable, orgcur and cur ids. The list is empty when the
     * bill has no entries, the input is empty, or no input record carries all of exctable, orgcur,
     * cur, excval and effectdate.
     */
    @Override
    public List<Map<String, Object>> getCrossRate(List<Map<String, Object>> exchangeRateList) {
        //先查出交叉汇率单据的分录
        DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingleFromCache(PK, BD_EXRATE_CONF_CROSS);
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection(ENTRYENTITY);
        if (collection.isEmpty() || CollectionUtils.isEmpty(exchangeRateList)) {
            return new ArrayList<>();
        }
        Set<Long> tableIds = new HashSet<>();
        Set<Long> curIds = new HashSet<>();
        Set<Long> baseCurIds = new HashSet<>();
        //设置的交叉关系，交叉汇率id，交叉关系的表ID,源币ID，基础币ID
        Map<String, List<String>> keyMap = new HashMap<>();
        //货币number
        Map<Long, String> curNumber = new HashMap<>();
        for (DynamicObject config : collection) {
            //交叉汇率表
            DynamicObject configExctable = config.getDynamicObject(EXRATETABLE);
            //源币
            DynamicObject configOrgcur = config.getDynamicObject(ORGCUR);
            //目标币
            DynamicObject configCur = config.getDynamicObject(TARGETCUR);
            //基础币
            DynamicObject baseCur = configExctable.getDynamicObject(CUR);
            //过滤掉交叉关系本身
            if (configOrgcur.getString(ID).equals(configCur.getString(ID))
                    || baseCur.getString(ID).equals(configCur.getString(ID))
                    || baseCur.getString(ID).equals(configOrgcur.getString(ID))) {
                // An entry where any two of source, target and base are the same currency is
                // skipped, so its ids enter neither the query sets nor keyMap.
                continue;
            }
            // These sets drive the findDyMap filter: source and target ids go into curIds and the
            // table's base into baseCurIds, so only stored rates between a configured currency and
            // a base are loaded.
            curIds.add(configCur.getLong(ID));
            curIds.add(configOrgcur.getLong(ID));
            tableIds.add(configExctable.getLong(ID));
            baseCurIds.add(baseCur.getLong(ID));
            //交叉汇率id，交叉关系的表ID,源币ID，基础币ID
            String key = configExctable.getString(ID) + DELIMITER + configOrgcur.getString(ID) + DELIMITER
                    + configCur.getString(ID) + DELIMITER + baseCur.getString(ID);
            //源币转基础币
            String key2 = configExctable.getString(ID) + DELIMITER + baseCur.getString(ID) + DELIMITER
                    + configOrgcur.getString(ID);
            //目标币转基础币
            String key4 = configExctable.getString(ID) + DELIMITER + baseCur.getString(ID) + DELIMITER
                    + configCur.getString(ID);
            //基础币转原币
            String key1 = configExctable.getString(ID) + DELIMITER + configOrgcur.getString(ID) + DELIMITER
                    + baseCur.getString(ID);
            //基础币转现币
            String key3 = configExctable.getString(ID) + DELIMITER + configCur.getString(ID) + DELIMITER
                    + baseCur.getString(ID);
            // Order matters: findResult reads index 0 as orgcur=source, cur=base; 1 as base to
            // source; 2 as target to base; 3 as base to target. For example, table 7, source 1,
            // target 2 and base 3 give 7_1_3, 7_3_1, 7_2_3, 7_3_2.
            List<String> list = new ArrayList<>();
            list.add(key1);
            list.add(key2);
            list.add(key3);
            list.add(key4);
            // Entries repeating the same table, source, target and base produce one key, so the
            // later entry's list replaces the earlier one.
            keyMap.put(key, list);
            // curNumber maps currency ids to the numbers shown in the rule text.
            curNumber.put(configOrgcur.getLong(ID), configOrgcur.getString(NUMBER));
            curNumber.put(configCur.getLong(ID), configCur.getString(NUMBER));
            curNumber.put(baseCur.getLong(ID), baseCur.getString(NUMBER));
        }
        // Incoming keys join exctable, orgcur and cur through toString, so a Long 7 becomes "7"
        // and matches the id strings used in the config keys.
        Map<String, List<Object>> map = findMap(exchangeRateList);
        if (map.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, List<Object>> dyMap = findDyMap(tableIds, curIds, baseCurIds);
        return findResult(keyMap, curNumber, dyMap, map);
    }

    /**
     * Records missing any of exctable, orgcur, cur, excval or effectdate are dropped; expirydate
     * is optional. Records sharing a key stay in input order.
     */
    private Map<String, List<Object>> findMap(List<Map<String, Object>> exchangeRateList) {
        Map<String, List<Object>> map = new HashMap<>();
        exchangeRateList.forEach(l -> {
            Object exctable = l.get(EXCTABLE);
            Object orgcur = l.get(ORGCUR);
            Object cur = l.get(CUR);
            Object excval = l.get(EXCVAL);
            Object effectdate = l.get(EFFECTDATE);
            if (exctable == null || orgcur == null || cur == null || excval == null || effectdate == null) {
                return;
            }
            String key = exctable + DELIMITER + orgcur + DELIMITER + cur;
            List<Object> list = new ArrayList<>();
            list.add(l);
            // The fresh list is kept only for the first record of a key; later records are
            // appended to the existing list.
            map.merge(key, list, (oldValue, newValue) -> {
                oldValue.add(l);
                return oldValue;
            });
        });
        return map;
    }

    private Map<String, List<Object>> findDyMap(Set<Long> tableIds, Set<Long> curIds, Set<Long> baseCurIds) {
        //查询数据库中的数据
        Map<String, List<Object>> dbMap = new HashMap<>();
        // The sets mix ids from all entries, so rows pairing one entry's currency with another
        // entry's base can load. findResult looks up only keyMap's keys, so such rows stay unused.
        QFilter qFilter = new QFilter(ENABLE, "=", "1").and(EXCTABLE, "in", tableIds)
                //过滤掉交叉汇率
                .and(DATASOURCE, "!=", FX_002)
                .and(new QFilter(ORGCUR, "in", curIds).and(CUR, "in", baseCurIds)
                        .or(new QFilter(ORGCUR, "in", baseCurIds).and(CUR, "in", curIds)));
        Map<Object, DynamicObject> dynamicObjectMap =
                BusinessDataServiceHelper.loadFromCache(BD_EXRATE_TREE, qFilter.toArray());
        dynamicObjectMap.values().forEach(dy -> {
            DynamicObject exctable = dy.getDynamicObject(EXCTABLE);
            DynamicObject orgcur = dy.getDynamicObject(ORGCUR);
            DynamicObject cur = dy.getDynamicObject(CUR);
            // Keys use the ids of the referenced table and currency objects, matching the form of
            // findMap and keyMap.
            String key = exctable.getString(ID) + DELIMITER + orgcur.getString(ID) + DELIMITER + cur.getString(ID);
            List<Object> list = new ArrayList<>();
            list.add(dy);
            dbMap.merge(key, list, (oldValue, newValue) -> {
                oldValue.add(dy);
                return oldValue;
            });
        });
        return dbMap;
    }

    /**
     * For each config entry, tries four formulas in a fixed order and merges them by date into
     * dateMap. Within each formula the order is input with input, input with stored, stored with
     * input, then stored with stored. Because calculate never overwrites a date, earlier pairings
     * win.
     */
    private List<Map<String, Object>> findResult(Map<String, List<String>> keyMap, Map<Long, String> curNumber,
            Map<String, List<Object>> dbMap, Map<String, List<Object>> map) {
        List<Map<String, Object>> result = new ArrayList<>();
        keyMap.forEach((k, v) -> {
            List<Object> list1 = map.get(v.get(0));
            List<Object> list2 = map.get(v.get(1));
            List<Object> list3 = map.get(v.get(2));
            List<Object> list4 = map.get(v.get(3));

            List<Object> dbList1 = dbMap.get(v.get(0));
            List<Object> dbList2 = dbMap.get(v.get(1));
            List<Object> dbList3 = dbMap.get(v.get(2));
            List<Object> dbList4 = dbMap.get(v.get(3));
            // Entries with none of their four legs in the input are skipped, so stored rates alone
            // never yield a result for them.
            if (list1 == null && list2 == null && list3 == null && list4 == null) {
                return;
            }
            //除法计算结果 key:日期 value:计算的结果
            Map<String, Map<String, Object>> dateMap = new HashMap<>();
            String[] keys = k.split(DELIMITER);
            //货币ID
            Long currency1 = Long.valueOf(keys[1]);
            Long currency2 = Long.valueOf(keys[2]);
            //获取汇率精度
            BigDecimal exRatePrecision = ExchangeRateService.getExRatePrecision(currency1, currency2);
            // Scale comes from the source/target precision, or 10 when none is set. Writing X-Y
            // for orgcur X, cur Y, the formulas are (S-B)/(T-B), (S-B)*(B-T), 1/((B-S)*(T-B)) and
            // (B-T)/(B-S), all rounded HALF_UP. For example, legs 8 and 2 give 4 by the first
            // formula. A zero divisor throws ArithmeticException, which is not caught.
            int scale = exRatePrecision != null ? exRatePrecision.intValue() : 10;
            //除法计算
            BiFunction<BigDecimal, BigDecimal, BigDecimal> function1 = (v1, v2) -> v1.divide(v2, scale, RoundingMode.HALF_UP);
            //B1/D2
            calculate(list1, list3, function1, dateMap, curNumber);
            //B1/D2
            calculate(list1, dbList3, function1, dateMap, curNumber);
            //B1/D2
            calculate(dbList1, list3, function1, dateMap, curNumber);

            //B1/D2
            //计算后有数据库结果的日期集合
            Set<String> dbSet =
                    new HashSet<>(calculate(dbList1, dbList3, function1, dateMap, curNumber));
            //乘法计算
            BiFunction<BigDecimal, BigDecimal, BigDecimal> function2 =
                    (v1, v2) -> v1.multiply(v2).setScale(scale, RoundingMode.HALF_UP);
            //B1*D1
            calculate(list1, list4, function2, dateMap, curNumber);
            //B1*C1
            calculate(list1, dbList4, function2, dateMap, curNumber);
            //CB1*D1
            calculate(dbList1, list4, function2, dateMap, curNumber);
            //CB1*C1
            dbSet.addAll(calculate(dbList1, dbList4, function2, dateMap, curNumber));

            //除法计算
            BiFunction<BigDecimal, BigDecimal, BigDecimal> function3 = (v1, v2) -> BigDecimal.ONE.divide(v1.multiply(v2), scale,
                    RoundingMode.HALF_UP);
            //除1 / B2*C1
            calculate(list2, list3, function3, dateMap, curNumber);
            //除1 / B2*D1
            calculate(list2, dbList3, function3, dateMap, curNumber);
            //除1 / A2*C1
            calculate(dbList2, list3, function3, dateMap, curNumber);
            //除1 / A2*D1
            dbSet.addAll(calculate(dbList2, dbList3, function3, dateMap, curNumber));

            //除法计算
            //D1/A2
            calculate(list4, list2, function1, dateMap, curNumber);
            //D1/B2
            calculate(list4, dbList2, function1, dateMap, curNumber);
            //C1/A2
            calculate(dbList4, list2, function1, dateMap, curNumber);
            //C1/B2
            dbSet.addAll(calculate(dbList4, dbList2, function1, dateMap, curNumber));
            // dbSet holds dates whose stored value came from a stored-only pairing, and those
            // dates are dropped. Since values are never overwritten, a date first filled that way
            // stays dropped even if a later formula matches input data on it.
            dateMap.forEach((k1, v1) -> {
                //如果数据库中有数据，不合并
                if (!dbSet.contains(k1)) {
                    // Surviving maps are tagged with the numeric table, source and target ids from
                    // the config key and appended to the shared result.
                    v1.put(EXCTABLE, Long.valueOf(keys[0]));
                    v1.put(ORGCUR, currency1);
                    v1.put(CUR, currency2);
                    result.add(v1);
                }
            });
        });
        return result;
    }

    /**
     * Pairs first and second legs by date key and stores function(first excval, second excval) for
     * dates not yet in result. Dates and the first currency pair come from the first leg. Returns
     * only the dates this call stored.
     */
    private Set<String> calculate(List<Object> firstLegs, List<Object> secondLegs,
            BiFunction<BigDecimal, BigDecimal, BigDecimal> function, Map<String, Map<String, Object>> result,
            Map<Long, String> curNumber) {
        Map<String, Object> dateMap = new HashMap<>();
        //返回有数据库结果的日期
        Set<String> dateKeySet = new HashSet<>();
        // A missing list on either side stores nothing and returns an empty set.
        if (firstLegs == null || secondLegs == null) {
            return dateKeySet;
        }
        for (Object o1 : firstLegs) {
            String dateKey = getDateKey(o1);
            if (dateKey != null) {
                // When firstLegs holds several entries with the same dates, the last one is paired.
                dateMap.put(dateKey, o1);
            }
        }
        for (Object o2 : secondLegs) {
            String dateKey = getDateKey(o2);
            if (dateKey == null) {
                continue;
            }
            Object o1 = dateMap.get(dateKey);
            // A second leg with no same-dated first leg is ignored. When several second legs share
            // a date, only the first is kept, through the check before storing.
            if (o1 == null) {
                continue;
            }
            // These defaults are always replaced: any leg that is neither a Map nor a
            // DynamicObject gets a null date key from getDateKey and never reaches this point.
            Object v1 = BigDecimal.ONE;
            Object v2 = BigDecimal.ONE;
            Object effectdate = null;
            Object expirydate = null;
            Object cur1 = 0L;
            Object cur2 = 0L;
            Object cur3 = 0L;
            Object cur4 = 0L;
            if (o1 instanceof Map) {
                v1 = ((Map) o1).get(EXCVAL);
                effectdate = ((Map) o1).get(EFFECTDATE);
                expirydate = ((Map) o1).get(EXPIRYDATE);
                // Map legs give their raw orgcur and cur values, and DynamicObject legs give
                // referenced ids as strings. Both are parsed with Long.valueOf below, so they must
                // be numeric.
                cur1 = ((Map) o1).get(ORGCUR);
                cur2 = ((Map) o1).get(CUR);
            }
            if (o1 instanceof DynamicObject) {
                v1 = ((DynamicObject) o1).get(EXCVAL);
                effectdate = ((DynamicObject) o1).get(EFFECTDATE);
                expirydate = ((DynamicObject) o1).get(EXPIRYDATE);
                cur1 = ((DynamicObject) o1).getDynamicObject(ORGCUR).getString(ID);
                cur2 = ((DynamicObject) o1).getDynamicObject(CUR).getString(ID);
            }
            if (o2 instanceof Map) {
                v2 = ((Map) o2).get(EXCVAL);
                cur3 = ((Map) o2).get(ORGCUR);
                cur4 = ((Map) o2).get(CUR);
            }
            if (o2 instanceof DynamicObject) {
                v2 = ((DynamicObject) o2).get(EXCVAL);
                cur3 = ((DynamicObject) o2).getDynamicObject(ORGCUR).getString(ID);
                cur4 = ((DynamicObject) o2).getDynamicObject(CUR).getString(ID);
            }
            // Pairs with a missing rate or currency are skipped without storing anything for that
            // date.
            if (v1 == null || v2 == null || cur1 == null || cur2 == null || cur3 == null || cur4 == null) {
                continue;
            }
            //计算汇率
            BigDecimal apply = function.apply(new BigDecimal(v1.toString()), new BigDecimal(v2.toString()));
            Map<String, Object> newMap = new HashMap<>();
            newMap.put(EFFECTDATE, dateFormat(effectdate));
            newMap.put(EXPIRYDATE, dateFormat(expirydate));
            // Stored as BigDecimal text at the function's scale; for example, 8/2 at scale 10
            // gives "4.0000000000".
            newMap.put(EXCVAL, apply.toString());
            String s1 = curNumber.get(Long.valueOf(cur1.toString()));
            String s2 = curNumber.get(Long.valueOf(cur2.toString()));
            String s3 = curNumber.get(Long.valueOf(cur3.toString()));
            String s4 = curNumber.get(Long.valueOf(cur4.toString()));
            // With source S, base B and target T, the first formula's rule reads "S/B,T/B". An id
            // absent from curNumber shows as "null".
            String des = s1 + DESCRIPTION_DELIMITER_ONE + s2 + DESCRIPTION_DELIMITER_TWO + s3 + DESCRIPTION_DELIMITER_ONE
                    + s4;
            newMap.put(DESCRIPTION, des);
            // The first value stored for a date is kept. Only dates stored here are reported,
            // which lets findResult recognise stored-only pairings.
            if (result.get(dateKey) == null) {
                result.put(dateKey, newMap);
                dateKeySet.add(dateKey);
            }
        }
        return dateKeySet;
    }

    /**
     * Returns yyyy-MM-dd text for a Date or a yyyy-MM-dd string. Null, unparsable strings and
     * other types (which fail the Date cast) all give null. A new formatter per call keeps
     * SimpleDateFormat, which is not thread-safe, unshared.
     */
    private String dateFormat(Object date) {
        try {
            if (date == null) {
                return null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
            if (date instanceof String) {
                date = sdf.parse((String) date);
            }
            return sdf.format((Date) date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the "effective_expiry" key that pairs legs. Map legs supply raw values and
     * DynamicObject legs use getDate.
     */
    private String getDateKey(Object o) {
        Object effectdate = null;
        Object expirydate = null;
        if (o instanceof Map) {
            effectdate = ((Map) o).get(EFFECTDATE);
            expirydate = ((Map) o).get(EXPIRYDATE);
        }
        if (o instanceof DynamicObject) {
            effectdate = ((DynamicObject) o).getDate(EFFECTDATE);
            expirydate = ((DynamicObject) o).getDate(EXPIRYDATE);
        }
        String dateA = dateFormat(effectdate);
        // Without a readable effective date there is no key, and calculate ignores the leg.
        if (dateA == null) {
            return null;
        }
        String dateB = dateFormat(expirydate);
        if (dateB == null) {
            // A missing expiry leaves the second part empty, so a key ending in "_" pairs only
            // with legs that also lack an expiry.
            dateB = "";
        }
        return dateA +
                DELIMITER +
                dateB;
    }
}
