/*
 * Tests the calendar functions of I18nServiceHelper against a working plan, holidays and countries
 * stored once by Seed.calendar() before any test runs. Each call returns a map with isSuccess and
 * either data or errorMsg. The private helpers unwrap that map, and error() also asserts the
 * failure flag. Dates come from Seed.date, and at9 adds a time of day to check that each function
 * clears it before comparing with the plan's days.
 */
package kd.bos.i18n.mservice;

import static kd.bos.i18n.mservice.Seed.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalendarServiceTest {

    /**
     * Plan 401 is used by most tests; the assertions show its validity ending on 2028-12-31.
     */
    private static final Long PLAN = 401L;

    @BeforeAll
    static void seed() {
        // Every test reads this shared data and none adds to it, so the order of the tests does
        // not matter.
        Seed.calendar();
    }

    @Test
    void getDateByWorkingPlanGivesTheTypeOfEachDay() {
        // The result carries the requested start as startValidDate, formatted yyyy-MM-dd.
        Map<String, Object> result = I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2027-09-30"), date("2027-10-09"));
        assertEquals(Boolean.TRUE, result.get("isSuccess"));
        assertEquals("2027-09-30", result.get("startValidDate"));
        Map<String, Map<String, Object>> days = data(result);
        // Both ends are included: 30 Sep to 9 Oct gives 10 day entries, keyed by yyyy-MM-dd
        // strings.
        assertEquals(10, days.size());
        assertEquals(1, days.get("2027-09-30").get("dateType"));
        // A working day lists its working ranges; this one has two.
        assertEquals(2, ((List<?>) days.get("2027-09-30").get("workRangeList")).size());
        assertEquals(4, days.get("2027-10-01").get("dateType"));
        // Type 4 comes with the holiday's name on the same day entry.
        assertEquals("国庆", days.get("2027-10-01").get("holidayName"));
        // a special date wins over the holiday and over the Saturday of the working time
        assertEquals(1, days.get("2027-10-07").get("dateType"));
        // The last requested day, 9 Oct, is itself of type 1, so the end date is part of the
        // range.
        assertEquals(1, days.get("2027-10-09").get("dateType"));

        // the range is cut to the plan's validity
        assertEquals("2028-12-31", I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2028-12-30"), null).get("endValidDate"));
        // a time of day on the plan's last day is still in it
        assertEquals(1, data(I18nServiceHelper.getDateByWorkingPlan(PLAN, at9("2028-12-31"), null)).size());
    }

    @Test
    void holidaysWinOverTheWorkingTime() {
        Map<String, Map<String, Object>> days = data(
            I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2022-12-30"), date("2023-01-03")));
        // 30 Dec is a plain working day before the year-end holidays begin on the 31st.
        assertEquals(1, days.get("2022-12-30").get("dateType"));
        assertEquals(4, days.get("2022-12-31").get("dateType"));
        assertEquals(4, days.get("2023-01-01").get("dateType"));
        // holidayClass is a nested map, and its name is read from there.
        assertEquals("法定节假日", ((Map<?, ?>) days.get("2023-01-01").get("holidayClass")).get("name"));
        // 年末 on a Saturday is moved to the Monday of the next year
        assertEquals("年末", days.get("2023-01-02").get("holidayName"));
        // Only 2 Jan is taken by the moved 年末, so 3 Jan is back to type 1.
        assertEquals(1, days.get("2023-01-03").get("dateType"));

        Map<String, Object> memorial = data(
            I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2027-05-31"), date("2027-05-31"))).get("2027-05-31");
        assertEquals(4, memorial.get("dateType"));
        // A holiday can still mark half a working day, and its working range names the working
        // hours record "102".
        assertEquals(Boolean.TRUE, memorial.get("halfDayInWorkDay"));
        assertEquals("102", ((Map<?, ?>) ((List<?>) memorial.get("workRangeList")).get(0)).get("workingHoursId"));
    }

    @Test
    void theCustomCycleCountsFromItsStart() {
        // Plan 402 starts its cycle on 2027-01-01, so the types run 1, 2, 3 and then repeat from
        // the fourth day.
        Map<String, Map<String, Object>> days = data(
            I18nServiceHelper.getDateByWorkingPlan(402L, date("2027-01-01"), date("2027-01-06")));
        assertEquals(Arrays.asList(1, 2, 3, 1, 2, 3), Arrays.asList(days.get("2027-01-01").get("dateType"),
            days.get("2027-01-02").get("dateType"), days.get("2027-01-03").get("dateType"),
            days.get("2027-01-04").get("dateType"), days.get("2027-01-05").get("dateType"),
            days.get("2027-01-06").get("dateType")));
    }

    @Test
    void getDateByWorkingPlanInvalidParameters() {
        // A null plan id is checked before the dates, so the two null dates never reach the later
        // checks.
        assertEquals("工作日计划id为空,无效的参数", error(I18nServiceHelper.getDateByWorkingPlan(null, null, null)));
        assertEquals("结束日期必须大于开始日期",
            error(I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2027-01-02"), date("2027-01-01"))));
        // An unknown plan id gives its own message instead of the date checks.
        assertEquals("无效工作日计划。", error(I18nServiceHelper.getDateByWorkingPlan(999L, null, null)));
        // 2030 lies wholly past the plan's end in 2028, so nothing is left to cut to.
        assertEquals("输入日期不在工作日计划有效期范围内。",
            error(I18nServiceHelper.getDateByWorkingPlan(PLAN, date("2030-01-01"), date("2030-01-02"))));
    }

    @Test
    void calculateDateByIntervalCountsWorkingOrCalendarDays() {
        // counting starts on the start day; the day after the last counted one is given, or with
        // output type 0 the first working day from there
        assertEquals(date("2027-10-01"), interval("2027-09-29", 2, 0, 1).get("date"));
        // Trace with working days (type 0): 29 and 30 Sep are the two counted days, so the answer
        // is 1 Oct, a type 4 holiday.
        assertEquals(4, interval("2027-09-29", 2, 0, 1).get("dateType"));
        // Output type 0 moves from 1 Oct past the holidays to 7 Oct, the special working date.
        assertEquals(date("2027-10-07"), interval("2027-09-29", 2, 0, 0).get("date"));
        // Calendar days (type 1): 29 Sep, 30 Sep and 1 Oct are counted, so the next day, 2 Oct, is
        // returned.
        assertEquals(date("2027-10-02"), interval("2027-09-29", 3, 1, 1).get("date"));
        assertEquals(date("2027-10-07"), interval("2027-09-29", 3, 1, 0).get("date"));
        // An interval of 0 returns the start day itself even though it is a holiday.
        assertEquals(date("2027-10-02"), interval("2027-10-02", 0, 0, 1).get("date"));
        assertEquals(date("2027-10-07"), interval("2027-10-02", 0, 0, 0).get("date"));
        // a half-day holiday counts as a working day
        assertEquals(date("2027-06-01"), interval("2027-05-31", 1, 0, 1).get("date"));
        // the time of day is cleared: the special date's last day and the plan's last day count
        assertEquals(1, I18nServiceHelper.calculateDateByInterval(PLAN, at9("2027-10-09"), 0, 0, 1).get("dateType"));
        // At 09:00 on the plan's last day, zero calendar days still gives that same day back
        // instead of failing the validity check.
        assertEquals(date("2028-12-31"), I18nServiceHelper.calculateDateByInterval(PLAN, at9("2028-12-31"), 0, 1, 1).get("date"));
    }

    @Test
    void calculateDateByIntervalInvalidParameters() {
        // A negative interval and an interval type of 2 are both rejected, so types 0 and 1 are
        // the valid ones here.
        assertEquals("无效的参数", error(interval("2027-09-29", -1, 0, 1)));
        assertEquals("无效的参数", error(interval("2027-09-29", 1, 2, 1)));
        assertEquals("无效的参数", error(I18nServiceHelper.calculateDateByInterval(PLAN, date("2027-09-29"), null, 0, 1)));
        // Five working days from 30 Dec 2028 would run past the plan's end, and the message names
        // the first date outside it.
        assertEquals("日期2029-01-01不在工作日计划有效期内。", error(interval("2028-12-30", 5, 0, 1)));
    }

    @Test
    void calculateDateByStartAndEndDateCountsBothKinds() {
        Map<String, Object> result = I18nServiceHelper.calculateDateByStartAndEndDate(PLAN, date("2027-09-29"), date("2027-10-08"));
        // Calendar days are the plain gap between the two dates: 29 Sep to 8 Oct is 9.
        assertEquals(9, result.get("calendarDayInterval"));
        assertEquals(3, result.get("workingDayInterval"));
        // The half-day holiday of 31 May counts, so one working day lies between 31 May and 1 Jun.
        assertEquals(1, I18nServiceHelper.calculateDateByStartAndEndDate(PLAN, date("2027-05-31"), date("2027-06-01"))
            .get("workingDayInterval"));
        // Equal start and end dates are refused; the end must be strictly later.
        assertEquals("结束日期必须大于开始日期",
            error(I18nServiceHelper.calculateDateByStartAndEndDate(PLAN, date("2027-05-31"), date("2027-05-31"))));
        assertEquals("无效的参数", error(I18nServiceHelper.calculateDateByStartAndEndDate(PLAN, null, date("2027-05-31"))));
    }

    @Test
    void getPublicHolidayGivesTheHolidaysOfEachCountry() {
        Map<String, Object> china = holidays(Collections.singletonList(1000001L), "2027-09-30", "2027-10-02");
        // The data keys are country ids turned into strings, so the Long 1000001 comes back as
        // "1000001".
        assertEquals(Collections.singleton("1000001"), china.keySet());
        Map<?, ?> days = (Map<?, ?>) china.get("1000001");
        // Keys keep date order, which the list comparison depends on; 30 Sep is not a holiday and
        // is absent.
        assertEquals(Arrays.asList("2027-10-01", "2027-10-02"), Arrays.asList(days.keySet().toArray()));
        assertEquals("国庆", ((Map<?, ?>) days.get("2027-10-01")).get("holidayName"));

        // The id is passed as a String this time and gives the same key as the Long.
        Map<?, ?> yearEnd = (Map<?, ?>) holidays(Collections.singletonList("1000001"), "2022-12-30", "2023-01-03").get("1000001");
        assertEquals(Arrays.asList("2022-12-31", "2023-01-01", "2023-01-02"), Arrays.asList(yearEnd.keySet().toArray()));
        Map<?, ?> newYear = (Map<?, ?>) yearEnd.get("2023-01-01");
        assertEquals(Boolean.TRUE, newYear.get("isSystem"));
        // isSystem and holidayNumber are carried in each holiday's map.
        assertEquals("NY", newYear.get("holidayNumber"));
    }

    @Test
    void holidaysOfTheNthAndLastWeekdayAndWithoutACountry() {
        Map<?, ?> us = (Map<?, ?>) holidays(Collections.singletonList(1000002L), "2027-05-01", "2027-11-30").get("1000002");
        // 劳动节 has no country and fills in for the requested one; 2 May is disabled
        assertEquals(Arrays.asList("2027-05-01", "2027-05-31", "2027-11-25"), Arrays.asList(us.keySet().toArray()));
        Map<?, ?> memorial = (Map<?, ?>) us.get("2027-05-31");
        assertEquals(Boolean.TRUE, memorial.get("halfDayInWorkDay"));
        // The half-day holiday brings exactly one working range.
        assertEquals(1, ((List<?>) memorial.get("workRangeList")).size());
        // a country with no holidays of its own gets those without a country
        Map<?, ?> noneOwn = (Map<?, ?>) holidays(Collections.singletonList(1000003L), "2027-05-01", "2027-05-02").get("1000003");
        // Country 1000003 gets only 1 May, since 2 May is disabled.
        assertEquals(Collections.singleton("2027-05-01"), noneOwn.keySet());

        // without countries each group is reported under its own key
        Map<?, ?> all = (Map<?, ?>) I18nServiceHelper.getPublicHoliday(null, date("2027-05-01"), date("2027-05-02")).get("data");
        // With a null country list the data holds the single key "ALL".
        assertEquals(Collections.singleton("ALL"), all.keySet());

        assertEquals("结束日期必须大于开始日期",
            error(I18nServiceHelper.getPublicHoliday(null, date("2027-05-02"), date("2027-05-01"))));
        // A null start date is an invalid parameter even without countries.
        assertEquals("无效的参数", error(I18nServiceHelper.getPublicHoliday(null, null, date("2027-05-01"))));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> data(Map<String, Object> result) {
        // The service's data is an untyped Object, so the cast is unchecked.
        return (Map<String, Map<String, Object>>) result.get("data");
    }

    private static Date at9(String day) {
        // Adds 9 hours (32,400,000 ms) to midnight of the given day.
        return new Date(date(day).getTime() + 9 * 3600 * 1000L);
    }

    private static Object error(Map<String, Object> result) {
        // Asserting the flag first means every error(...) check also proves the call failed.
        assertEquals(Boolean.FALSE, result.get("isSuccess"));
        return result.get("errorMsg");
    }

    private static Map<String, Object> interval(String date, int interval, int intervalType, int outputIntervalType) {
        // Always uses plan 401; the first argument is parsed with Seed.date.
        return I18nServiceHelper.calculateDateByInterval(PLAN, date(date), interval, intervalType, outputIntervalType);
    }

    private static Map<String, Object> holidays(List<?> countryIds, String start, String end) {
        // The ids are copied into a new ArrayList before the call, so an immutable singleton list
        // is never what the service receives.
        Map<String, Object> result = I18nServiceHelper.getPublicHoliday(new java.util.ArrayList<>(countryIds), date(start), date(end));
        assertEquals(Boolean.TRUE, result.get("isSuccess"));
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        return data;
    }
}
