/*
 * Works out which days in a date range are public holidays for each country, using enabled holiday
 * rules of three kinds: a fixed month and day with optional weekday postponement, explicit date
 * ranges, and an nth or last weekday of a month. getPublicHoliday loads the rules once from cache
 * and buckets each kind by country. It then walks the range one day at a time for each country and
 * asks getHoliday for the first matching rule. getHolidayAdditionalInfo turns each hit into a
 * result map. Dates are compared through calendars with the time cleared, or by year, month and
 * day fields, so only the calendar day counts.
 */
package kd.bos.i18n.mservice.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.i18n.api.enums.Week;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按照用户设定的国家公共节假日进行判定
 *
 */
public class PublicHolidayUtils {

    private static final String PUBLIC_HOLIDAY = "public_holiday";// 国家公共节假日基础资料
    private static final String PUBLIC_HOLIDAY_FIXEDDATE = "public_holiday_fixeddate";// 固定日期
    private static final String PUBLIC_HOLIDAY_APPOINTDAY = "public_holiday_appointday";// 指定日期
    private static final String PUBLIC_HOLIDAY_FIXEDWEEK = "public_holiday_fixedweek";// 固定星期
    private static final String TYPE = "type";// 节假日类型
    private static final String COUNTRYID = "countryid";// 国家
    /**
     * Bucket key for rules whose country is empty. These rules are the per-day fallback for every
     * requested country, and they appear under this key in the result only when no country filter
     * is given or a caller asks for ALL.
     */
    public static final String ALL = "ALL";

    /**
     * 查询国家公共节假日接口
     *
     * @param countryIds 查询条件国家, 如果为null, 则查询所有, 不区分国家
     * @param startDate 开始日期
     * @param endDate 截至时间
     * @return 命中节假日信息
     */
    public static Map<String, Object> getPublicHoliday(Collection<Object> countryIds, Date startDate, Date endDate) {
        // Keyed by country id as a string. Each value is an insertion-ordered map from a
        // yyyy-MM-dd day to that day's holiday details, so days come out in ascending order and a
        // country with no hit is left out.
        Map<String, Object> result = new HashMap<>(16);
        // Only enabled headers are read; a header's type decides which detail entity holds its
        // rule.
        QFilter qFilter = new QFilter("enable", "=", "1");
        Map<Object, DynamicObject> dynamicObjectMap =
            BusinessDataServiceHelper.loadFromCache(PUBLIC_HOLIDAY, qFilter.toArray());
        //type key为类型 1 固定日期类型 2 指定日期类型 3 固定星期类型
        // A type with no enabled record is missing here, and its list map below stays null.
        Map<String, Set<Object>> idsByType = dynamicObjectMap.values().stream().collect(Collectors.groupingBy(v -> v.getString(TYPE), Collectors.mapping(DynamicObject::getPkValue, Collectors.toSet())));
        Set<Object> fixedDateIds = idsByType.get("1");
        Set<Object> appointDayIds = idsByType.get("2");
        Set<Object> fixedWeekIds = idsByType.get("3");
        Map<Object, DynamicObject> fixedDateMap = null;
        Map<Object, DynamicObject> appointDayMap = null;
        Map<Object, DynamicObject> fixedWeekMap = null;
        Map<Object, List<DynamicObject>> fixedDateListMap = null;
        Map<Object, List<DynamicObject>> appointDayListMap = null;
        Map<Object, List<DynamicObject>> fixedWeekListMap = null;
        // Collects every bucket key seen in any of the three kinds; these are the candidate
        // countries for the walk below.
        Set<Object> countryAllIds = new HashSet<>(16);
        if (fixedDateIds != null) {
            fixedDateMap = BusinessDataServiceHelper.loadFromCache(fixedDateIds.toArray(), PUBLIC_HOLIDAY_FIXEDDATE);
            // Rules are bucketed by country primary key, with rules that have no country under
            // ALL. For example, three fixed-date rules for country A and one without a country
            // give {A=[r1,r2,r3], ALL=[r4]}.
            fixedDateListMap = fixedDateMap.values().stream().collect(Collectors.groupingBy(v -> v.getDynamicObject(COUNTRYID) == null ? ALL : v.getDynamicObject(COUNTRYID).getPkValue()));
            countryAllIds.addAll(fixedDateListMap.keySet());
        }
        if (appointDayIds != null) {
            appointDayMap = BusinessDataServiceHelper.loadFromCache(appointDayIds.toArray(), PUBLIC_HOLIDAY_APPOINTDAY);
            appointDayListMap = appointDayMap.values().stream().collect(Collectors.groupingBy(v -> v.getDynamicObject(COUNTRYID) == null ? ALL : v.getDynamicObject(COUNTRYID).getPkValue()));
            countryAllIds.addAll(appointDayListMap.keySet());
        }
        if (fixedWeekIds != null) {
            fixedWeekMap = BusinessDataServiceHelper.loadFromCache(fixedWeekIds.toArray(), PUBLIC_HOLIDAY_FIXEDWEEK);
            fixedWeekListMap = fixedWeekMap.values().stream().collect(Collectors.groupingBy(v -> v.getDynamicObject(COUNTRYID) == null ? ALL : v.getDynamicObject(COUNTRYID).getPkValue()));
            countryAllIds.addAll(fixedWeekListMap.keySet());
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        boolean countryIdsNull = countryIds == null;
        if (!countryIdsNull) {
            // Null ids are removed from the passed collection before conversion, so toString is
            // never called on null. From here on, requested ids are compared as strings, while
            // bucket keys keep the primary key's own type.
            countryIds.remove(null);
            countryIds = countryIds.stream().map(Object::toString).collect(Collectors.toSet());
            // A requested country with no holidays of its own is walked too, so that the rules
            // without a country reach it.
            Set<String> ownIds = countryAllIds.stream().map(Object::toString).collect(Collectors.toSet());
            countryIds.stream().filter(id -> !ownIds.contains(id)).forEach(countryAllIds::add);
        }
        // With no filter, every bucket including ALL is walked and matched only against its own
        // rules. With a filter, only requested ids are walked, and each of them falls back to the
        // ALL rules day by day.
        for (Object countryId : countryAllIds) {
            // 如果提供了国家id参数, 只找当前国家内属于当前国家的api, 如果没有就找全局的api
            // 如果国家id为null，查全局
            if (!countryIdsNull && !countryIds.contains(countryId.toString())) {
                continue;
            }
            // Both ends are cut to midnight, so the walk covers every day from start to end
            // inclusive. If start is after end, no day is visited and the country adds nothing.
            Calendar startCalendar = dateToCalendar(startDate);
            Calendar endCalendar = dateToCalendar(endDate);
            Map<String, Object> dataMap = new LinkedHashMap<>(16);
            while (!startCalendar.after(endCalendar)) {
                // A kind with no records, or a country with no rules of that kind, yields null
                // here, which getHoliday treats as no candidates.
                List<DynamicObject> fixedDateList = fixedDateListMap == null ? null : fixedDateListMap.get(countryId);
                List<DynamicObject> appointDayList = appointDayListMap == null ? null : appointDayListMap.get(countryId);
                List<DynamicObject> fixedWeekList = fixedWeekListMap == null ? null : fixedWeekListMap.get(countryId);
                DynamicObject holiday = getHoliday(fixedDateList, appointDayList, fixedWeekList, startCalendar);

                // Country rules win over ALL rules: the ALL rules are tried for a day only when
                // the country's own rules miss, and only when a filter was passed. For example, a
                // country rule on one day and a global rule on another both appear under that
                // country.
                if (!countryIdsNull && holiday == null) {
                    fixedDateList = fixedDateListMap == null ? null : fixedDateListMap.get(ALL);
                    appointDayList = appointDayListMap == null ? null : appointDayListMap.get(ALL);
                    fixedWeekList = fixedWeekListMap == null ? null : fixedWeekListMap.get(ALL);
                    holiday = getHoliday(fixedDateList, appointDayList, fixedWeekList, startCalendar);
                }
                if (holiday != null) {
                    Map<String, Object> additionalInfo = getHolidayAdditionalInfo(holiday);
                    // 如果该日期已有节假日信息, 则合并, 已有的值优先
                    Map<String, Object> oldInfo = (Map<String, Object>)result.get(dateFormat.format(startCalendar.getTime()));
                    if (oldInfo != null) {
                        additionalInfo.forEach(oldInfo::putIfAbsent);
                        dataMap.put(dateFormat.format(startCalendar.getTime()), oldInfo);
                    } else {
                        dataMap.put(dateFormat.format(startCalendar.getTime()), additionalInfo);
                    }
                }
                // Calendar.add rolls over month and year ends, so the walk can cross them.
                startCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // 如果当前国家内的api一个都没有命中, 就不加到result内
            if (!dataMap.isEmpty()) {
                result.put(countryId.toString(), dataMap);
            }
        }
        return result;
    }

    /**
     * Flattens a matched rule into a plain map with these parts: the half-day flag; for half days,
     * the linked working-hours entries as startTime/endTime pairs tagged with the working-hours
     * id; the holiday class as id/name/number; and the rule's own name, number and system flag.
     * The linked working-hours and class records are reloaded from cache by primary key.
     */
    private static Map<String, Object> getHolidayAdditionalInfo(DynamicObject holiday) {
        Map<String, Object> result = new HashMap<>(16);
        boolean holidayType = holiday.getBoolean("holidaytype");
        // 是否为半天节假日
        result.put("halfDayInWorkDay", holidayType);
        if (holidayType) {
            DynamicObject timeperiod = holiday.getDynamicObject("timeperiod");
            if (timeperiod != null) {
                timeperiod = BusinessDataServiceHelper.loadSingleFromCache(timeperiod.getPkValue(), "working_hours");
                List<Map<String, Object>> workRangeNewList = new ArrayList<>(10);
                // Each working-hours entry becomes one range, in entry order, and its times are
                // passed on as the stored integers.
                DynamicObjectCollection workingHoursEntry = timeperiod.getDynamicObjectCollection("entryentity");
                for (DynamicObject hoursEntry : workingHoursEntry) {
                    Integer startTime = hoursEntry.getInt("starttime");
                    Integer endTime = hoursEntry.getInt("endtime");
                    Map<String, Object> workRange = new HashMap<>(16);
                    workRange.put("workingHoursId", timeperiod.getString("id"));
                    workRange.put("startTime", startTime);
                    workRange.put("endTime", endTime);
                    workRangeNewList.add(workRange);
                }
                result.put("workRangeList", workRangeNewList);
            }
        }
        DynamicObject holidayclass = holiday.getDynamicObject("holidayclass");
        if (holidayclass != null) {
            holidayclass = BusinessDataServiceHelper.loadSingleFromCache(holidayclass.getPkValue(), "int_holidayclass");
            Map<String, Object> map = new HashMap<>(16);
            map.put("id", holidayclass.get("id"));
            map.put("name", holidayclass.get("name"));
            map.put("number", holidayclass.getString("number"));
            result.put("holidayClass", map);
        }
        result.put("holidayName", holiday.get("name"));
        result.put("holidayNumber", holiday.get("number"));
        result.put("isSystem", holiday.getBoolean("issystem"));
        return result;
    }

    /**
     * Returns the rule that covers the given day, or null. An earlier kind always wins over a
     * later one, and within a kind the collection order decides. For example, a day covered by
     * both an appointed range and a fixed date returns the appointed-range rule.
     */
    private static DynamicObject getHoliday(Collection<DynamicObject> fixedDateCollection,
                                            Collection<DynamicObject> appointDayCollection,
                                            Collection<DynamicObject> fixedWeekCollection, Calendar calendar) {
        //优先级 指定日期>固定日期>固定星期
        if (appointDayCollection != null && !appointDayCollection.isEmpty()) {
            for (DynamicObject appointday : appointDayCollection) {
                if (isAppointDateHoliday(appointday, calendar)) {
                    return appointday;
                }
            }
        }
        if (fixedDateCollection != null && !fixedDateCollection.isEmpty()) {
            for (DynamicObject fixedDateHoliday : fixedDateCollection) {
                if (isFixedDateHoliday(fixedDateHoliday, calendar)) {
                    return fixedDateHoliday;
                }
            }
        }
        if (fixedWeekCollection != null && !fixedWeekCollection.isEmpty()) {
            for (DynamicObject fixWeekHoliday : fixedWeekCollection) {
                if (isFixWeekHoliday(fixWeekHoliday, calendar)) {
                    return fixWeekHoliday;
                }
            }
        }
        return null;
    }

    //固定星期类型是否在命中时间上
    private static boolean isFixWeekHoliday(DynamicObject fixWeekHoliday, Calendar calendar) {
        // The month is stored as a 1-based string, hence the +1 on Calendar.MONTH. weekofmonth is
        // either last or an ordinal number string, and it is passed to getDayByIndex.
        int holidayMonth = Integer.parseInt(fixWeekHoliday.getString("month"));
        String week = fixWeekHoliday.getString("weekofmonth");
        String dayOfWeekStr = fixWeekHoliday.getString("dayofweek");
        int dayOfWeek = Week.getCodeByName(dayOfWeekStr);
        if (holidayMonth == (calendar.get(Calendar.MONTH) + 1)) {
            // Maps the weekday code onto Calendar constants: 7 becomes Calendar.SUNDAY (1), and
            // 1..6 become 2..7, which line up with Calendar.MONDAY..SATURDAY when code 1 stands
            // for Monday.
            dayOfWeek = dayOfWeek == 7 ? Calendar.SUNDAY : dayOfWeek + 1;
            // The rule's date is computed in the checked day's own month. An ordinal with no such
            // weekday in that month lands in the next month, so it never matches.
            Calendar dayByWeek = getDayByIndex(calendar, dayOfWeek, week);
            return isInSameDay(calendar, dayByWeek);
        }
        return false;
    }

    //指定日期类型是否命中
    private static boolean isAppointDateHoliday(DynamicObject appointday, Calendar calendar) {
        DynamicObjectCollection collection = appointday.getDynamicObjectCollection("entryentity");
        for (DynamicObject object : collection) {
            Date startdate = object.getDate("startdate");
            Date enddate = object.getDate("enddate");

            // Each entry is an inclusive range of whole days, so a range from day 2 to day 5
            // covers days 2, 3, 4 and 5. Any one entry covering the day is a hit.
            if (!calendar.before(dateToCalendar(startdate)) && !calendar.after(dateToCalendar(enddate))) {
                return true;
            }
        }
        return false;
    }

    //固定日期类型是否命中
    private static boolean isFixedDateHoliday(DynamicObject fixedDateHoliday, Calendar calendar) {
        // dayofmonth may hold several comma-separated days of the same month, such as 1,2,3. Each
        // day is matched exactly first and then through its postponement rules.
        int holidayMonth = Integer.parseInt(fixedDateHoliday.getString("month"));
        String dayofmonth = fixedDateHoliday.getString("dayofmonth");
        // 如果这个日期在用户配置的节假日中, 返回true
        if (StringUtils.isNotBlank(dayofmonth)) {
            String[] split = dayofmonth.split(",");
            for (String s : split) {
                // 处理这种情况，1,
                if (StringUtils.isNotBlank(s)) {
                    int holidayDayOfMonth = Integer.parseInt(s);
                    // 判断是否在节假日当天
                    if (isOnFixDayHoliday(calendar, holidayMonth, holidayDayOfMonth)) {
                        return true;
                    }
                    // 否则看这个节假日的顺延是否命中这个日期
                    if (isInPostponeHoliday(calendar, fixedDateHoliday, holidayMonth, holidayDayOfMonth)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //顺延日期的判定
    private static boolean isInPostponeHoliday(Calendar calendar, DynamicObject holiday, int holidayMonth, int holidayDayOfMonth) {
        // Each comma-separated rule is three characters: a weekday index 1-7 followed by a
        // two-digit day offset. For example, 602 means a holiday falling on weekday 6 is also
        // observed 2 days later. A repeated weekday keeps its last offset. The original day still
        // matches through isOnFixDayHoliday, so a postponed holiday covers both days.
        String extendRulesStr = holiday.getString("extendrules");
        if (StringUtils.isBlank(extendRulesStr)) {
            return false;
        }
        Map<Integer, Integer> extendRulesMap = new HashMap<>(16);
        String[] extendRulesStrArr = extendRulesStr.split(",");
        // 解析顺延规则, 放入一个map中
        for (String rule : extendRulesStrArr){
            int weekIndex = Integer.parseInt(rule.substring(0, 1));
            int postPoneRule = Integer.parseInt(rule.substring(1, 3));
            extendRulesMap.put(weekIndex, postPoneRule);
        }
        int year = calendar.get(Calendar.YEAR);
        if (extendRulesMap.size() > 0) {
            // 有可能当前这个时间是3-1日, 但是节假日是去年12-30, 顺延后才命中, 所以前后各查一年
            for (int i = -1; i < 2; i++) {
                // The fresh calendar keeps the current time of day, which is harmless because
                // isInSameDay compares only date fields. Calendar set is lenient, so day 29 of
                // month 2 in a non-leap year becomes day 1 of month 3.
                GregorianCalendar postponeCal = new GregorianCalendar();
                postponeCal.set(year + i, holidayMonth - 1, holidayDayOfMonth);
                // 星期索引 1-7, 周一为1
                int weekIndex = postponeCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : postponeCal.get(Calendar.DAY_OF_WEEK) - 1;
                Integer postponeRule = extendRulesMap.get(weekIndex);
                if (postponeRule != null) {
                    postponeCal.add(Calendar.DAY_OF_YEAR, postponeRule);
                    if (isInSameDay(calendar, postponeCal)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches month and day regardless of year, so a fixed-date rule repeats every year.
     */
    private static boolean isOnFixDayHoliday(Calendar calendar, int holidayMonth, int holidayDayOfMonth) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return (month == holidayMonth && dayOfMonth == holidayDayOfMonth);
    }

    /**
     * 判断是否是同一 天
     */
    private static boolean isInSameDay(Calendar calendar1, Calendar calendar2) {
        // 除去时分秒信息
        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Used for both loop bounds and appointed ranges, so before and after compare whole days. For
     * example, an end at 18:00 becomes midnight, and that day is still included. The default time
     * zone is used.
     */
    private static Calendar dateToCalendar(Date date){
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // 除去时分秒信息
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }


    /**
     * Finds the date of the index-th given weekday (a Calendar constant) in old's month, or the
     * last such weekday when index is last. For an ordinal, the offset from day 1 is the gap to
     * the first such weekday plus whole weeks. For example, in a month starting on Wednesday (4),
     * Monday (2) with index 2 gives -2+14=12, which is day 13.
     */
    private static Calendar getDayByIndex(Calendar old,int dayOfWeek, String index) {
        // getInstance keeps the current time of day; callers compare only year, month and day.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, old.get(Calendar.YEAR));
        instance.set(Calendar.MONTH, old.get(Calendar.MONTH));
        instance.set(Calendar.DAY_OF_MONTH, 1);
        if ("last".equals(index)) {
            // 从当月最后一天往前找对应的星期
            instance.add(Calendar.MONTH, 1);
            instance.add(Calendar.DAY_OF_MONTH, -1);
            int lastDayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
            // For example, if the last day is 31 and falls on Tuesday (3), and Friday (6) is
            // wanted, then 6-3 is positive, so the step is -3-(7-6)=-4, giving day 27. When the
            // wanted weekday is not later in the week, the plain difference (zero or negative) is
            // used.
            instance.add(Calendar.DAY_OF_MONTH, (dayOfWeek - lastDayOfWeek) > 0 ? -lastDayOfWeek - (7 - dayOfWeek) : (dayOfWeek - lastDayOfWeek));
        } else {
            int firstDayWeek = instance.get(Calendar.DAY_OF_WEEK);
            int addDay=0;
            if((dayOfWeek-firstDayWeek)>=0){
                addDay=dayOfWeek-firstDayWeek+(Integer.parseInt(index)-1)*7;
            }else {
                addDay=dayOfWeek-firstDayWeek+Integer.parseInt(index)*7;
            }
            instance.add(Calendar.DAY_OF_MONTH, addDay);
        }
        return instance;
    }



}
