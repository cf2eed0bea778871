/*
 * Resolves how a single calendar day is treated under a working-plan record: whether the day is
 * valid, its date type code, its working time ranges and, for holidays, the holiday details.
 * applyWorkingPlan first checks the plan's validity period. It then consults three entry
 * collections in priority order: special dates first, public holidays second and the recurring
 * working-time rows last. It stops at the first source that claims the day. Holiday and
 * working-time lookups load the records they reference from the business data cache. The date
 * helpers at the end (day differences, same-day checks, nth-weekday search) support these lookups,
 * and some of them are public.
 */
package kd.bos.i18n.mservice.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.i18n.api.enums.DateType;
import kd.bos.i18n.api.enums.Week;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WorkingPlanUtils {
    private static final Boolean TRUE = Boolean.TRUE;
    private static final Boolean FALSE = Boolean.FALSE;
    /**
     * Resource project key passed to every ResManager.loadKDString call here, so each error text
     * is looked up in this module's bundle.
     */
    private static final String BOS_MSERVICE_I18N = "bos-mservice-i18n";

    /**
     * Convenience overload that loads the plan from the cache under the working_plan entity and
     * delegates. If the cache yields null, the delegate reports an invalid plan rather than
     * throwing.
     */
    public static Map<String, Object> applyWorkingPlan(Long workingPlanPk, Calendar calendar) {
        DynamicObject workingPlan = BusinessDataServiceHelper.loadSingleFromCache(workingPlanPk, "working_plan");
        return WorkingPlanUtils.applyWorkingPlan(workingPlan, calendar);
    }

    /**
     * The returned map always holds valid. Depending on the branch it also holds errorMsg,
     * dateType (the DateType code, not the enum), workRangeList, holidayName, holidaytype,
     * holidayClass and halfDayInWorkDay. The first source that matches decides the day, and later
     * sources are not consulted.
     */
    public static Map<String, Object> applyWorkingPlan(DynamicObject workingPlan, Calendar calendar) {
        //返回结果为Map<String,Object>
        //dateType: 日期类型
        //workRangeList:工作时间段
        //startTime: 起点时间点
        //endTime:   终点时间点

        Map<String, Object> resultMap = new HashMap<>(16);
        //空的工作计划
        if (workingPlan == null) {
            resultMap.put("valid", FALSE);
            resultMap.put("errorMsg", ResManager.loadKDString("无效工作日计划。",
                    "WorkingPlanUtils_0", BOS_MSERVICE_I18N));
            return resultMap;
        }

        Date startValidDate = workingPlan.getDate("startdate");
        Date endValidDate = workingPlan.getDate("enddate");

        //判断日期在不在工作计划有效期内
        if (calendar.before(dateToCalendar(startValidDate)) || calendar.after(dateToCalendar(endValidDate))) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            resultMap.put("valid", FALSE);
            resultMap.put("errorMsg", String.format(ResManager.loadKDString("日期%s不在工作日计划有效期内。",
                    "WorkingPlanUtils_1", BOS_MSERVICE_I18N), dateFormat.format(calendar.getTime())));
            return resultMap;
        }

        //计划有效期内，校验该日期所在的工作计划
        //先根据工作计划的动态单据体交叉判断
        DynamicObjectCollection workingTimeColl = workingPlan.getDynamicObjectCollection("cardentryentity");
        DynamicObjectCollection holidayColl = workingPlan.getDynamicObjectCollection("entryentity2");
        DynamicObjectCollection specialDateColl = workingPlan.getDynamicObjectCollection("entryentity1");

        //1.工作计划的特殊日期
        Map<String, Object> result = applySpecialDateInDayInfo(calendar, specialDateColl);
        if ((boolean) result.get("valid")) {
            resultMap.put("valid", TRUE);
            resultMap.put("dateType", ((DateType) result.get("dateType")).getCode());
            resultMap.put("workRangeList", result.get("workRangeList"));

        } else {
            // Only reached when no special-date row covers the day.
            result = applyHolidayInDayInfo(calendar, holidayColl);
            //在内部休假范围内
            if ((boolean) result.get("valid")) {
                resultMap.put("valid", TRUE);
                resultMap.put("dateType", ((DateType) result.get("dateType")).getCode());
                resultMap.put("holidayName", result.get("holidayname"));
                resultMap.put("holidaytype", result.get("holidaytype"));
                resultMap.put("holidayClass", result.get("holidayClass"));
                //假期中仍需工作时，返回假期配置的工作时间段
                if ((boolean) result.get("holidaytype")) {
                    List<Map<String, Object>> workRangeNewList = new ArrayList<>();

                    DynamicObject timeperiod = (DynamicObject) result.get("timeperiod");
                    if (timeperiod != null) {
                        DynamicObjectCollection workingHoursEntry = timeperiod.getDynamicObjectCollection("entryentity");
                        for (DynamicObject hoursEntry : workingHoursEntry) {
                            Integer startTime = hoursEntry.getInt("starttime");
                            Integer endTime = hoursEntry.getInt("endtime");
                            Map<String, Object> workRange = new HashMap<>();
                            workRange.put("workingHoursId", timeperiod.getString("id"));
                            workRange.put("startTime", startTime);
                            workRange.put("endTime", endTime);
                            workRangeNewList.add(workRange);
                        }
                    }
                    resultMap.put("workRangeList", workRangeNewList);
                    resultMap.put("halfDayInWorkDay", TRUE);
                    return resultMap;
                }
                // For a plain day off, halfDayInWorkDay is FALSE and no workRangeList is set.
                resultMap.put("halfDayInWorkDay", FALSE);
            } else {
                // Fallback when the day is neither special nor a holiday; its errorMsg, if any, is
                // passed through unchanged.
                result = applyWorkingTimeInDayInfo(calendar, workingTimeColl);
                if ((boolean) result.get("valid")) {
                    resultMap.put("valid", TRUE);
                    resultMap.put("dateType", ((DateType) result.get("dateType")).getCode());
                    resultMap.put("workRangeList", result.get("workRangeList"));
                } else {
                    resultMap.put("valid", FALSE);
                    resultMap.put("errorMsg", result.get("errorMsg"));
                }
            }
        }
        return resultMap;
    }

    /**
     * 从工作计划获取当天的特殊日期配置
     */
    private static Map<String, Object> applySpecialDateInDayInfo(Calendar calendar, DynamicObjectCollection specialDateColl) {
        Map<String, Object> result = new HashMap<>();
        result.put("valid", FALSE);

        for (DynamicObject specialDate : specialDateColl) {
            //开始日期
            Date date = specialDate.getDate("date1");
            //结束日期
            Date enddate1 = specialDate.getDate("enddate1");
            if (date == null || enddate1 == null)
                continue;

            //判断日期在不在范围内
            if (calendar.before(dateToCalendar(date)) || calendar.after(dateToCalendar(enddate1))) {
                continue;
            }

            //在范围内，则获取日期类型，若工作时间也设置了，获取工作时间
            String dateTypeStr = specialDate.getString("datetype1");
            result.put("valid", TRUE);
            // datetype1 is stored as a numeric string; a non-numeric value makes parseInt throw
            // NumberFormatException.
            DateType dateType = DateType.getByCode(Integer.parseInt(dateTypeStr));
            result.put("dateType", dateType);

            DynamicObject hours = specialDate.getDynamicObject("hours1");
            //工作时间未设置，直接返回
            if (hours == null)
                return result;

            // Unlike the holiday and working-time paths, the hours reference is read as carried on
            // the row, without being reloaded from the cache.
            DynamicObjectCollection workingHoursEntry = hours.getDynamicObjectCollection("entryentity");
            List<Map<String, Integer>> workRangeList = new ArrayList<>(10);
            for (DynamicObject hoursEntry : workingHoursEntry) {
                Integer startTime = hoursEntry.getInt("starttime");
                Integer endTime = hoursEntry.getInt("endtime");
                Map<String, Integer> workRange = new HashMap<>();
                workRange.put("startTime", startTime);
                workRange.put("endTime", endTime);
                workRangeList.add(workRange);
            }
            result.put("workRangeList", workRangeList);
            return result;
        }
        return result;
    }

    /**
     * 从工作计划中获取公共节假日配置
     */
    private static Map<String, Object> applyHolidayInDayInfo(Calendar calendar, DynamicObjectCollection holidayColl) {
        //若公共节假日有包含当天日期，获取内部节假日
        Map<String, Object> result = new HashMap<>();
        result.put("valid", FALSE);
        DynamicObject holiday = null;
        for (DynamicObject dynamicObject : holidayColl) {
            // An entry with no holiday reference is skipped.
            if (dynamicObject.getDynamicObject("holiday1") == null) {
                continue;
            }
            // holiday is still read after the loop. Every match breaks out immediately, so
            // whenever valid is TRUE it refers to the matching holiday.
            holiday = dynamicObject.getDynamicObject("holiday1");
            String type = holiday.getString("type");

            //1.固定日
            if ("1".equals(type)) {
                DynamicObject fixedDateHoliday = BusinessDataServiceHelper.loadSingleFromCache(holiday.getPkValue(), "public_holiday_fixeddate");
                //月份
                int holidayMonth = Integer.parseInt(fixedDateHoliday.getString("month"));
                //日
                String dayofmonth = fixedDateHoliday.getString("dayofmonth");
                if (StringUtils.isNotBlank(dayofmonth)) {
                    String[] split = dayofmonth.split(",");
                    for (String s : split) {
                        if (StringUtils.isNotBlank(s)) {
                            int holidayDayOfMonth = Integer.parseInt(s);
                            if (isOnFixDayHoliday(calendar, holidayMonth, holidayDayOfMonth)) {
                                result.put("valid", TRUE);
                                break;
                            }
                            //非假日，判断是否在顺延休假规则内
                            if (isInPostponeHoliday(calendar, fixedDateHoliday, holidayMonth, holidayDayOfMonth)) {
                                result.put("valid", TRUE);
                                break;
                            }
                        }
                    }
                    // Propagates the inner break so the outer loop stops at the first matching
                    // holiday.
                    if ((boolean) result.get("valid")) {
                        break;
                    }
                }
                //2.指定日期
            } else if ("2".equals(type)) {
                DynamicObject appointday = BusinessDataServiceHelper.loadSingleFromCache(holiday.getPkValue(), "public_holiday_appointday");
                DynamicObjectCollection collection = appointday.getDynamicObjectCollection("entryentity");
                for (DynamicObject object : collection) {
                    //开始日期
                    Date startdate = object.getDate("startdate");
                    //结束日期
                    Date enddate = object.getDate("enddate");
                    //判断是否为内部节假日
                    if (!calendar.before(dateToCalendar(startdate)) && !calendar.after(dateToCalendar(enddate))) {
                        result.put("valid", TRUE);
                        break;
                    }
                }
                if ((boolean) result.get("valid")) {
                    break;
                }
            } else if ("3".equals(type)) {
                //3.固定周
                DynamicObject fixWeekHoliday = BusinessDataServiceHelper.loadSingleFromCache(holiday.getPkValue(), "public_holiday_fixedweek");
                if (fixWeekHoliday == null)
                    continue;
                //月份
                int holidayMonth = Integer.parseInt(fixWeekHoliday.getString("month"));
                //周
                String week = fixWeekHoliday.getString("weekofmonth");
                //星期
                String dayOfWeekStr = fixWeekHoliday.getString("dayofweek");
                int dayOfWeek = Week.getCodeByName(dayOfWeekStr);
                // A fixed-week holiday only applies in its own month, so holidays configured for
                // other months are skipped before any date arithmetic.
                if (holidayMonth != calendar.get(Calendar.MONTH) + 1)
                    continue;
                // Converts the Week code to Calendar numbering: 7 becomes Calendar.SUNDAY (1) and
                // any other code n becomes n+1, so code 1 lands on Calendar.MONDAY (2).
                dayOfWeek = dayOfWeek == 7 ? Calendar.SUNDAY : dayOfWeek + 1;
                // week is either a 1-based ordinal string or "last". The computed date is compared
                // by year, month and day only.
                Calendar dayByWeek = getDayByIndex(calendar, dayOfWeek, week);
                //判断日期时间是否相同
                if (isInSameDay(calendar, dayByWeek)) {
                    result.put("valid", TRUE);
                    break;
                }
            }
        }
        // Extra details are added only for a matched holiday; otherwise the map carries valid
        // FALSE alone.
        if ((boolean) result.get("valid") && holiday != null) {
            boolean holidayType = holiday.getBoolean("holidaytype");
            //工作时间
            DynamicObject timeperiod = holiday.getDynamicObject("timeperiod");
            if (timeperiod != null) {
                // The reference on the holiday is replaced by the full working_hours record, so
                // that applyWorkingPlan can read its entryentity rows.
                timeperiod = BusinessDataServiceHelper.loadSingleFromCache(timeperiod.getPkValue(), "working_hours");
                result.put("timeperiod", timeperiod);
            }
            //假期类型
            DynamicObject holidayclass = holiday.getDynamicObject("holidayclass");
            if (holidayclass != null) {
                holidayclass = BusinessDataServiceHelper.loadSingleFromCache(holidayclass.getPkValue(), "int_holidayclass");
                Map<String, Object> map = new HashMap<>();
                map.put("id", holidayclass.getString("id"));
                map.put("name", holidayclass.getString("name"));
                map.put("number", holidayclass.getString("number"));
                result.put("holidayClass", map);
            }
            result.put("holidaytype", holidayType);
            result.put("holidayname", holiday.getString("name"));
            result.put("dateType", DateType.HOLIDAY);
        }
        return result;
    }

    /**
     * Returns the index-th occurrence of dayOfWeek (Calendar numbering) in old's month, or the
     * last occurrence when index is "last". The time of day comes from Calendar.getInstance and
     * does not matter, because callers compare days only. A large ordinal such as "5" can run into
     * the next month, which then never matches the queried day.
     */
    private static Calendar getDayByIndex(Calendar old, int dayOfWeek, String index) {
        Calendar instance = Calendar.getInstance();
        //设置年，月，固定一号
        instance.set(Calendar.YEAR, old.get(Calendar.YEAR));
        instance.set(Calendar.MONTH, old.get(Calendar.MONTH));
        instance.set(Calendar.DAY_OF_MONTH, 1);
        //末周则为当前月里对应的星期
        if ("last".equals(index)) {
            //必须同一个月，直接把当前日期向后加一个月，再向前找到对应的那天
            instance.add(Calendar.MONTH, 1);
            // Adding a month to the 1st and stepping back one day lands on the last day of the
            // month, whatever its length.
            instance.add(Calendar.DATE, -1);
            //月末那天是星期几
            int lastDayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
            //做差，正数则直接相减，负数则当前从对应那天起调整到哪一天
            instance.add(Calendar.DATE, dayOfWeek - lastDayOfWeek > 0 ? -lastDayOfWeek - (7 - dayOfWeek) : dayOfWeek - lastDayOfWeek);
        } else {
            int firstDayWeek = instance.get(Calendar.DAY_OF_WEEK);
            //目标星期减月初那天的星期，不小于0则直接加上(周数-1)*7
            int addDay =0;
            // Example: if the 1st is a Wednesday (4), the target is Monday (2) and index is "2",
            // then -2 is negative, so the code adds -2+2*7 = 12 and reaches the 13th, the second
            // Monday. A non-numeric index makes parseInt throw.
            if (dayOfWeek - firstDayWeek >= 0) {
                addDay = dayOfWeek - firstDayWeek + (Integer.parseInt(index) - 1) * 7;
            } else {
                addDay = dayOfWeek - firstDayWeek + Integer.parseInt(index) * 7;
            }
            instance.add(Calendar.DATE, addDay);
        }
        return instance;
    }

    /**
     * extendrules is a comma-separated list of rules, each one weekday digit followed by a
     * two-digit shift. For example, "602" moves a holiday that falls on weekday 6 forward by 2
     * days. Weekdays run from 1 for Monday to 7 for Sunday, as computed below. A rule shorter than
     * three characters makes substring throw, and when a weekday is repeated, the last rule for it
     * is kept.
     */
    private static boolean isInPostponeHoliday(Calendar calendar, DynamicObject holiday, int holidayMonth, int holidayDayOfMonth) {
        String extendRulesStr = holiday.getString("extendrules");
        if (StringUtils.isBlank(extendRulesStr))
            return false;
        Map<Integer, Integer> extendRulesMap = new HashMap<>(16);
        String[] extendRulesStrArr = extendRulesStr.split(",");
        for (String rule : extendRulesStrArr) {
            //星期几
            int weekIndex = Integer.parseInt(rule.substring(0, 1));
            //顺延天数
            int postPoneRule = Integer.parseInt(rule.substring(1, 3));
            extendRulesMap.put(weekIndex, postPoneRule);
        }
        //判断日期在不在固定日的延顺规则内，上一年、当前、下一年都算
        int year = calendar.get(Calendar.YEAR);
        if (extendRulesMap.size() > 0) {
            // The holiday is built in the previous, current and next year, so a shift that crosses
            // the year boundary, such as the last day of December pushed into January, is still
            // matched.
            for (int i = -1; i < 2; i++) {
                GregorianCalendar postponeCal = new GregorianCalendar();
                postponeCal.set(year + i, holidayMonth - 1, holidayDayOfMonth);
                int weekIndex = postponeCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : postponeCal.get(Calendar.DAY_OF_WEEK) - 1;
                Integer postponeRule = extendRulesMap.get(weekIndex);
                if (postponeRule != null) {
                    postponeCal.add(Calendar.DAY_OF_YEAR, postponeRule);
                    //如果被延顺后是当前日期，则是休假日
                    if (isInSameDay(calendar, postponeCal)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every row whose inclusive validity range covers the day is evaluated and overwrites result,
     * so when rows overlap, the last one listed decides. Rows missing the working time or either
     * bound are skipped. If no row matched, valid is absent and the not-in-validity error is
     * filled in.
     */
    private static Map<String, Object> applyWorkingTimeInDayInfo(Calendar calendar, DynamicObjectCollection workingTimeColl) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject workingTimeEntry : workingTimeColl) {
            DynamicObject workingTime = workingTimeEntry.getDynamicObject("workingtime");
            Date startDate = workingTimeEntry.getDate("validity_startdate");
            Date enddate = workingTimeEntry.getDate("validity_enddate");
            if (workingTime == null || startDate == null || enddate == null)
                continue;

            Calendar startDateCal = dateToCalendar(startDate);
            Calendar endDateCal = dateToCalendar(enddate);
            //判断工作时间和作用日期交叉是否有此日期
            if (!calendar.before(startDateCal) && !calendar.after(endDateCal)) {
                //在内部，判断最内层,循环模式：A.固定周、B.自定义工作时间
                String cycleMode = workingTime.getString("cyclemode");
                if ("A".equals(cycleMode)) {
                    result = applyWeekCycleModeWorkingTime(calendar, workingTime);
                } else if ("B".equals(cycleMode)) {
                    // The custom cycle is anchored at this row's validity start, not at the plan's
                    // start.
                    result = applyCustomCycleModeWorkingTime(calendar, startDateCal, workingTime);
                } else {
                    result.put("valid", FALSE);
                    result.put("errorMsg", ResManager.loadKDString("工作时间不支持此种循环模式。",
                            "WorkingPlanUtils_2", BOS_MSERVICE_I18N));
                }
            }
        }
        if (!result.containsKey("valid")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            result.put("valid", FALSE);
            result.put("errorMsg", String.format(ResManager.loadKDString("日期%s不在工作时间有效期内。",
                    "WorkingPlanUtils_3", BOS_MSERVICE_I18N), dateFormat.format(calendar.getTime())));
        }
        return result;
    }

    private static Map<String, Object> applyWeekCycleModeWorkingTime(Calendar calendar, DynamicObject workingTime) {
        //获取本周的哪天
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Maps the day to a Monday-first row index: MONDAY (2) becomes 0, SATURDAY (7) becomes 5
        // and SUNDAY becomes 6. entryentity therefore needs at least seven rows, ordered Monday to
        // Sunday.
        int weekIndex =
                dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
        DynamicObject weekCycleModeDay = workingTime.getDynamicObjectCollection("entryentity").get(weekIndex);
        Map<String, Object> result = new HashMap<>();
        result.put("valid", TRUE);
        DateType dateType = DateType.getByCode(Integer.parseInt(weekCycleModeDay.getString("datetype")));
        result.put("dateType", dateType);
        List<Map<String, Integer>> workRangeList = new ArrayList<>(10);
        if (DateType.WORKING == dateType || DateType.HALF_WORKING == dateType) {
            DynamicObject hours = weekCycleModeDay.getDynamicObject("hours");
            if (hours != null) {
                DynamicObjectCollection workingHoursEntry = BusinessDataServiceHelper.loadSingleFromCache(hours.getPkValue(), "working_hours").getDynamicObjectCollection("entryentity");
                for (DynamicObject hoursEntry : workingHoursEntry) {
                    Integer startTime = hoursEntry.getInt("starttime");
                    Integer endTime = hoursEntry.getInt("endtime");
                    Map<String, Integer> workRange = new HashMap<>();
                    workRange.put("startTime", startTime);
                    workRange.put("endTime", endTime);
                    workRangeList.add(workRange);
                }
            }
        }
        // Here workRangeList is always set; it is empty for non-working types or when no hours are
        // referenced.
        result.put("workRangeList", workRangeList);
        return result;
    }

    private static Map<String, Object> applyCustomCycleModeWorkingTime(Calendar calendar, Calendar startDateCal, DynamicObject workingTime) {
        //获取循环周期天数与item
        DynamicObjectCollection customCycleModeItems = workingTime.getDynamicObjectCollection("entryentity");
        // An empty item list makes cycle zero, and the modulo below then throws
        // ArithmeticException.
        int cycle = customCycleModeItems.size();

        //天数差
        int diffDay = differentDays(startDateCal, calendar);
        // Example: with three items, a query four days after the validity start gives diffDay 4
        // and index 1, so the pattern repeats every three days from the start date.
        int itemsIndex = diffDay % cycle;
        Map<String, Object> result = new HashMap<>();
        result.put("valid", TRUE);

        DateType dateType = DateType.getByCode(Integer.parseInt(customCycleModeItems.get(itemsIndex).getString("datetype")));
        result.put("dateType", dateType);

        if (DateType.WORKING == dateType || DateType.HALF_WORKING == dateType) {
            DynamicObject hours = customCycleModeItems.get(itemsIndex).getDynamicObject("hours");
            // Unlike week mode, a missing hours reference leaves workRangeList out of the result.
            if (hours == null) {
                return result;
            }
            DynamicObjectCollection workingHoursEntry = BusinessDataServiceHelper.loadSingleFromCache(hours.getPkValue(), "working_hours").getDynamicObjectCollection("entryentity");
            List<Map<String, Integer>> workRangeList = new ArrayList<>(10);
            for (DynamicObject hoursEntry : workingHoursEntry) {
                Integer startTime = hoursEntry.getInt("starttime");
                Integer endTime = hoursEntry.getInt("endtime");
                Map<String, Integer> workRange = new HashMap<>();
                workRange.put("startTime", startTime);
                workRange.put("endTime", endTime);
                workRangeList.add(workRange);
            }
            result.put("workRangeList", workRangeList);
        }

        return result;
    }

    /**
     * 获得两个日期的间隔天数
     *
     * @param containsEndDay true包括结束日期，false不包括
     */
    public static int differentDays(Date start, Date end, boolean containsEndDay) {
        Calendar calendarS = dateToCalendar(start);
        Calendar calendarE = dateToCalendar(end);
        int result = differentDays(calendarS, calendarE);
        return containsEndDay ? result + 1 : result;
    }

    /**
     * 两个日期相差的天数
     *
     * @param cal1 日历1
     * @param cal2 日历2
     */
    public static int differentDays(Calendar cal1, Calendar cal2) {
        // Sums whole year lengths from year1 up to but excluding year2, using the Gregorian leap
        // rule, then adds the day-of-year difference. For example, day 365 of a non-leap year to
        // day 1 of the next year gives 365 + (1 - 365) = 1.
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) { // 不在同一年
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) { // 闰年366
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {  // 不是闰年
                    timeDistance += 365;
                }
            }
            return timeDistance + (day2 - day1);
        } else { // 同年
            return day2 - day1;
        }
    }

    /**
     * 每年就只取月和日。判断是否在该假期中
     *
     * @param calendar        需要判定的日期
     * @param holidayMonth    假期的月份
     * @param holidayDayOfMonth  假期的日
     * @return 是否是
     */
    private static boolean isOnFixDayHoliday(Calendar calendar, int holidayMonth, int holidayDayOfMonth) {
        // Calendar months are zero-based, hence the +1 before comparing with the stored one-based
        // month.
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return month == holidayMonth && dayOfMonth == holidayDayOfMonth;
    }

    /**
     * @param calendar 比较的日历
     * @param date     被比较的日历
     */
    public static boolean isInSameDay(Calendar calendar, Date date) {
        return isInSameDay(calendar, dateToCalendar(date));
    }

    /**
     * 两个日历是否在同一天
     *
     * @param calendar1 日历1
     * @param calendar2 日历2
     * @return 是否在同一天
     */
    private static boolean isInSameDay(Calendar calendar1, Calendar calendar2) {
        // Only the year, month and day fields are compared, each in its calendar's own time zone.
        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Uses the default time zone and locale, so every field-based comparison above depends on the
     * JVM default zone.
     */
    public static Calendar dateToCalendar(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }
}
