/*
 * Declares working-calendar queries on a working plan: the dates in a range, a date moved by an
 * interval, the span between two dates, and the public holidays of given countries in a range. All
 * of them answer with loosely typed maps.
 */
package kd.bos.i18n.api;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 工作日历服务
 */
public interface ICalendarService {

    Map<String, Object> getDateByWorkingPlan(Long workingPlanId, Date startDate, Date endDate);

    Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType, Integer outputIntervalType);

    Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate);

    Map<String, Object> getPublicHoliday(Collection<Object> countryIds, Date startDate, Date endDate);
}
