/*
 * Answers working-calendar questions against a working plan: the per-day breakdown over a range,
 * the date reached after counting an interval of days, the number of working and calendar days
 * between two dates, and the public holidays of countries. Each method returns a map whose
 * isSuccess flag says whether it worked, with errorMsg on failure and the payload under keys such
 * as data or date. The plan methods classify each day through WorkingPlanUtils.applyWorkingPlan
 * while stepping a midnight-aligned GregorianCalendar forward one day at a time, and they stop at
 * the first day that utility reports invalid.
 */
package kd.bos.i18n.mservice.impl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.i18n.api.ICalendarService;
import kd.bos.i18n.mservice.utils.PublicHolidayUtils;
import kd.bos.i18n.mservice.utils.WorkingPlanUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CalendarServiceImpl implements ICalendarService {
    private static final Boolean TRUE = Boolean.TRUE;
    private final static Boolean FALSE = Boolean.FALSE;
    /**
     * Formats the day keys of the breakdown map and the clamped range bounds as year-month-day
     * strings.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final String BOS_MSERVICE_I18N = "bos-mservice-i18n";

    /**
     * Null bounds default to the plan's own start and end dates, and given bounds are clamped
     * inside them. For a plan valid through the 10th, a request from the 5th to the 20th covers
     * the 5th to the 10th: six entries keyed by day. A range wholly outside the plan fails after
     * clamping.
     */
    public Map<String, Object> getDateByWorkingPlan(Long workingPlanId, Date startDate, Date endDate) {
        Map<String, Object> resultMap = new HashMap<>();
        if (workingPlanId == null || workingPlanId <= 0L) {
            resultMap.put("isSuccess", FALSE);
            resultMap.put("errorMsg", ResManager.loadKDString("工作日计划id为空,无效的参数", "CalendarServiceImpl_0", "bos-mservice-i18n", new Object[0]));
            return resultMap;
        } else if (startDate != null && endDate != null && startDate.after(endDate)) {
            resultMap.put("isSuccess", FALSE);
            resultMap.put("errorMsg", ResManager.loadKDString("结束日期必须大于开始日期", "CalendarServiceImpl_1", "bos-mservice-i18n", new Object[0]));
            return resultMap;
        } else {
            DynamicObject workingPlan = BusinessDataServiceHelper.loadSingleFromCache(workingPlanId, "working_plan");
            if (workingPlan == null) {
                resultMap.put("isSuccess", FALSE);
                resultMap.put("errorMsg", ResManager.loadKDString("无效工作日计划。", "CalendarServiceImpl_2", "bos-mservice-i18n", new Object[0]));
                return resultMap;
            } else {
                Date startValidDate = workingPlan.getDate("startdate");
                Date endValidDate = workingPlan.getDate("enddate");

                GregorianCalendar calendar = new GregorianCalendar();
                GregorianCalendar endCal = new GregorianCalendar();
                calendar.setTime(startValidDate);
                endCal.setTime(endValidDate);
                if (startDate != null && startDate.after(startValidDate)) {
                    calendar.setTime(startDate);
                }

                if (endDate != null && endDate.before(endValidDate)) {
                    endCal.setTime(endDate);
                }

                // Clearing the time of day compares whole days and makes the loop step whole days
                // and include the end day.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                endCal.set(Calendar.MILLISECOND, 0);

                if (endCal.before(calendar)) {
                    resultMap.put("isSuccess", FALSE);
                    resultMap.put("errorMsg", ResManager.loadKDString("输入日期不在工作日计划有效期范围内。", "CalendarServiceImpl_3", "bos-mservice-i18n", new Object[0]));
                    return resultMap;
                } else {
                    // The reported bounds are the clamped ones, not the caller's input.
                    resultMap.put("startValidDate", DATE_FORMAT.format(calendar.getTime()));
                    resultMap.put("endValidDate", DATE_FORMAT.format(endCal.getTime()));
                    Map<String, Object> dateMap = new HashMap<>(16);
                    while (!calendar.after(endCal)) {
                        // An invalid day aborts the whole call, and the days already collected are
                        // discarded.
                        Map<String, Object> data = WorkingPlanUtils.applyWorkingPlan(workingPlan, calendar);
                        if (!(Boolean)data.get("valid")) {
                            resultMap.put("isSuccess", FALSE);
                            resultMap.put("errorMsg", data.get("errorMsg"));
                            return resultMap;
                        }
                        dateMap.put(DATE_FORMAT.format(calendar.getTime()), data);
                        calendar.add(Calendar.DATE, 1);
                    }

                    resultMap.put("data", dateMap);
                    resultMap.put("isSuccess", TRUE);
                    return resultMap;
                }
            }
        }
    }

    /**
     * intervalType 0 counts only working days and 1 counts every day; the given date is the first
     * day counted. outputIntervalType 0 returns the first working day after the day that reaches
     * the count, and 1 returns the next day of any kind. Example from a working Friday before a
     * rest weekend, interval 2: type 0 counts Friday and Monday and returns Tuesday; type 1 counts
     * Friday and Saturday and returns Sunday, or Monday for working-day output. Interval 0 returns
     * the date itself, or with output 0 the first working day from it.
     */
    public Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType, Integer outputIntervalType) {
        Map<String, Object> resultMap = new HashMap<>(16);
        if (workingPlanId != null && interval != null && intervalType != null && outputIntervalType != null) {
            // Negative intervals, a null date and type codes other than 0 or 1 are rejected with
            // the same message as null arguments.
            if (workingPlanId > 0L && date != null && interval >= 0 && (intervalType == 0 || intervalType == 1) && (outputIntervalType == 0 || outputIntervalType == 1)) {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                int currInterval = 0;

                // Stepping back one day lets the loop's first advance land on the given date, so
                // that date is examined and can be counted.
                calendar.add(Calendar.DATE, -1);

                Map<String, Object> result;
                int dateType;
                // The loop has no end condition of its own; it stops only by returning a found day
                // or a day the plan rejects.
                while(true) {
                    calendar.add(Calendar.DATE, 1);
                    result = WorkingPlanUtils.applyWorkingPlan(workingPlanId, calendar);
                    if (!(Boolean)result.get("valid")) {
                        resultMap.put("isSuccess", FALSE);
                        resultMap.put("errorMsg", result.get("errorMsg"));
                        return resultMap;
                    }

                    dateType = (Integer)result.get("dateType");
                    // && binds tighter than ||, so type 1 or 2 is always a working day, and type 4
                    // is one only when holidaytype and halfDayInWorkDay are both true.
                    boolean isWorkingDay = dateType == 1 || dateType == 2 || dateType == 4 && (Boolean)result.get("holidaytype") && (Boolean)result.get("halfDayInWorkDay");

                    boolean isAddInterval;
                    if (intervalType == 0) {
                        isAddInterval = false;
                        // Once the count is reached it stops growing; the day that reached it sets
                        // isAddInterval and is always skipped, so the search moves on to the next
                        // day.
                        if (isWorkingDay && currInterval != interval) {
                            ++currInterval;
                            isAddInterval = true;
                        }

                        if (currInterval == interval) {
                            if (outputIntervalType == 0) {
                                if (isAddInterval || !isWorkingDay) {
                                    continue;
                                }

                                return getDateInfoByWorkingPlan(result, calendar);
                            }

                            if (isAddInterval) {
                                continue;
                            }

                            return getDateInfoByWorkingPlan(result, calendar);
                        }
                        continue;
                    }

                    // Here every day advances the count until it equals interval, and then the
                    // same output rules as above pick the day.
                    isAddInterval = false;
                    if (currInterval != interval) {
                        ++currInterval;
                        isAddInterval = true;
                    }

                    if (currInterval == interval) {
                        if (outputIntervalType == 0) {
                            if (isAddInterval || !isWorkingDay) {
                                continue;
                            }

                            return getDateInfoByWorkingPlan(result, calendar);
                        }

                        if (isAddInterval) {
                            continue;
                        }

                        return getDateInfoByWorkingPlan(result, calendar);
                    }
                }
            } else {
                resultMap.put("isSuccess", FALSE);
                resultMap.put("errorMsg", ResManager.loadKDString("无效的参数", "CalendarServiceImpl_4", "bos-mservice-i18n", new Object[0]));
                return resultMap;
            }
        } else {
            resultMap.put("isSuccess", FALSE);
            resultMap.put("errorMsg", ResManager.loadKDString("无效的参数", "CalendarServiceImpl_4", "bos-mservice-i18n", new Object[0]));
            return resultMap;
        }
    }

    /**
     * Builds the success payload for the found day; a missing workRangeList becomes an empty list,
     * so callers always receive a list.
     */
    private Map<String, Object> getDateInfoByWorkingPlan(Map<String, Object> result, Calendar calendar) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("isSuccess", TRUE);
        resultMap.put("errorMsg", "");
        resultMap.put("date", calendar.getTime());
        resultMap.put("dateType", result.get("dateType"));
        resultMap.put("workRangeList", Optional.ofNullable(result.get("workRangeList")).orElseGet(ArrayList::new));
        return resultMap;
    }

    /**
     * Counts days from startDate inclusive up to endDate exclusive, compared as whole days; an end
     * on or before the start fails. Example: start Monday and end Thursday, with Monday to
     * Wednesday all working days, gives 3 working days and 3 calendar days.
     */
    public Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate) {
        Map<String, Object> resultMap = new HashMap<>();
        if (workingPlanId != null && workingPlanId > 0L && startDate != null && endDate != null) {
            GregorianCalendar calendar = new GregorianCalendar();
            GregorianCalendar endCal = new GregorianCalendar();
            calendar.setTime(startDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            endCal.setTime(endDate);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 0);
            endCal.set(Calendar.MILLISECOND, 0);
            if (!endCal.getTime().after(calendar.getTime())) {
                resultMap.put("isSuccess", FALSE);
                resultMap.put("errorMsg", ResManager.loadKDString("结束日期必须大于开始日期", "CalendarServiceImpl_1", "bos-mservice-i18n", new Object[0]));
                return resultMap;
            } else {
                int workingDayInterval = 0;
                int calendarDayInterval = 0;
                // Stepping back one day makes the first advance land on startDate, so the start
                // day itself is counted.
                calendar.add(Calendar.DATE, -1);

                int dateType;
                while (true) {
                    calendar.add(Calendar.DATE, 1);
                    // The end check runs before the plan is applied, so the end day itself is
                    // neither counted nor checked against the plan.
                    if (WorkingPlanUtils.isInSameDay(calendar, endDate)) {
                        resultMap.put("isSuccess", TRUE);
                        resultMap.put("errorMsg", "");
                        resultMap.put("workingDayInterval", workingDayInterval);
                        resultMap.put("calendarDayInterval", calendarDayInterval);
                        return resultMap;
                    }

                    Map<String, Object> result = WorkingPlanUtils.applyWorkingPlan(workingPlanId, calendar);
                    if (!(Boolean)result.get("valid")) {
                        resultMap.put("isSuccess", FALSE);
                        resultMap.put("errorMsg", result.get("errorMsg"));
                        return resultMap;
                    }

                    dateType = (Integer)result.get("dateType");
                    // The working-day rule matches calculateDateByInterval: type 1 or 2, or type 4
                    // with holidaytype and halfDayInWorkDay both true.
                    boolean isWorkingDay = dateType == 1 || dateType == 2 || dateType == 4 && (Boolean)result.get("holidaytype") && (Boolean)result.get("halfDayInWorkDay");
                    if (isWorkingDay) {
                        ++workingDayInterval;
                    }

                    ++calendarDayInterval;
                }
            }
        } else {
            resultMap.put("isSuccess", FALSE);
            resultMap.put("errorMsg", ResManager.loadKDString("无效的参数", "CalendarServiceImpl_4", "bos-mservice-i18n", new Object[0]));
            return resultMap;
        }
    }

    /**
     * Unlike the plan methods, equal start and end dates are accepted here; the country ids are
     * passed to PublicHolidayUtils as given, and its result is returned under data.
     */
    public Map<String, Object> getPublicHoliday(Collection<Object> countryIds, Date startDate, Date endDate) {
        Map<String, Object> resultMap = new HashMap<String, Object>(16);
        if (startDate != null && endDate != null) {
            if (startDate.after(endDate)) {
                resultMap.put("isSuccess", Boolean.FALSE);
                resultMap.put("errorMsg", ResManager.loadKDString("结束日期必须大于开始日期", "CalendarServiceImpl_1", "bos-mservice-i18n", new Object[0]));
                return resultMap;
            }
            Map<String, Object> publicHoliday = PublicHolidayUtils.getPublicHoliday(countryIds, startDate, endDate);
            resultMap.put("isSuccess", Boolean.TRUE);
            resultMap.put("data", publicHoliday);
            return resultMap;
        }
        resultMap.put("isSuccess", Boolean.FALSE);
        resultMap.put("errorMsg", ResManager.loadKDString("无效的参数", "CalendarServiceImpl_4", "bos-mservice-i18n", new Object[0]));
        return resultMap;
    }
}
