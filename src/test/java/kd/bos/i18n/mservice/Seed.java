package kd.bos.i18n.mservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data through the stand-in's own calls: objects are made with newDynamicObject and saved
 * with SaveServiceHelper.save.
 */
final class Seed {

    private Seed() {
    }

    /** A new object of the entity with the given property, value pairs, not yet saved. */
    static DynamicObject object(String entityName, Object... properties) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entityName), properties);
    }

    static DynamicObject save(String entityName, Object... properties) {
        DynamicObject object = object(entityName, properties);
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /** Adds a row to an entry collection of an unsaved object. */
    static DynamicObject row(DynamicObject parent, String entry, Object... properties) {
        return fill(parent.getDynamicObjectCollection(entry).addNew(), properties);
    }

    static DynamicObject fill(DynamicObject object, Object... properties) {
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        return object;
    }

    /**
     * Working plans and public holidays. Plan 401 (2022 to 2028): a week of five working days,
     * a half day on Saturday and Sunday off, the Chinese holidays 元旦 (1 January), 年末 (31
     * December, a Saturday moved two days on), 国庆 (1 to 7 October 2027) and the half-day US
     * Memorial Day (last Monday of May), and special working days from 7 to 9 October 2027.
     * Plan 402 (2027): a custom cycle of a working day, a half day and a day off. Public holidays
     * also hold Thanksgiving (fourth Thursday of November, US), 劳动节 (1 May, no country) and a
     * disabled one.
     */
    static void calendar() {
        DynamicObject hours = object("working_hours", "id", 101L);
        row(hours, "entryentity", "starttime", 32400, "endtime", 43200);
        row(hours, "entryentity", "starttime", 46800, "endtime", 64800);
        DynamicObject halfDay = object("working_hours", "id", 102L);
        row(halfDay, "entryentity", "starttime", 32400, "endtime", 43200);
        DynamicObject week = object("working_time", "id", 201L, "cyclemode", "A");
        for (String type : "1,1,1,1,1,2,3".split(",")) {
            row(week, "entryentity", "datetype", type, "hours", "3".equals(type) ? null : (Object) ("1".equals(type) ? 101L : 102L));
        }
        DynamicObject cycle = object("working_time", "id", 202L, "cyclemode", "B");
        for (String type : "1,2,3".split(",")) {
            row(cycle, "entryentity", "datetype", type, "hours", 101L);
        }
        DynamicObject holidayClass = object("int_holidayclass", "id", 501L, "number", "PH", "name", "法定节假日");
        DynamicObject newYear = holiday(301L, "1", "public_holiday_fixeddate", "month", "1", "dayofmonth", "1",
            "countryid", 1000001L, "name", "元旦", "number", "NY", "holidayclass", 501L, "issystem", true);
        DynamicObject yearEnd = holiday(302L, "1", "public_holiday_fixeddate", "month", "12", "dayofmonth", "31",
            "extendrules", "602", "countryid", 1000001L, "name", "年末");
        DynamicObject national = holiday(303L, "2", "public_holiday_appointday", "countryid", 1000001L, "name", "国庆");
        row(national, "entryentity", "startdate", date("2027-10-01"), "enddate", date("2027-10-07"));
        DynamicObject memorial = holiday(304L, "3", "public_holiday_fixedweek", "month", "5", "weekofmonth", "last",
            "dayofweek", "MONDAY", "countryid", 1000002L, "name", "Memorial Day", "holidaytype", "1", "timeperiod", 102L);
        DynamicObject thanksgiving = holiday(305L, "3", "public_holiday_fixedweek", "month", "11", "weekofmonth", "4",
            "dayofweek", "THURSDAY", "countryid", 1000002L, "name", "Thanksgiving");
        DynamicObject labour = holiday(306L, "1", "public_holiday_fixeddate", "month", "5", "dayofmonth", "1,",
            "name", "劳动节");
        DynamicObject disabled = holiday(307L, "1", "public_holiday_fixeddate", "month", "5", "dayofmonth", "2",
            "countryid", 1000001L, "name", "停用", "enable", "0");

        DynamicObject plan = object("working_plan", "id", 401L, "startdate", date("2022-01-01"),
            "enddate", date("2028-12-31"), "enable", "1");
        row(plan, "cardentryentity", "workingtime", week, "validity_startdate", date("2022-01-01"),
            "validity_enddate", date("2028-12-31"));
        SaveServiceHelper.save(new DynamicObject[] {hours, halfDay, week, cycle, holidayClass, newYear, yearEnd,
            national, memorial, thanksgiving, labour, disabled});
        // the third row has no holiday (0 is no record), as a plan whose holiday was not found
        for (long holiday : new long[] {301L, 302L, 0L, 303L, 304L}) {
            row(plan, "entryentity2", "holiday1", BusinessDataServiceHelper.loadSingle(holiday, "public_holiday"));
        }
        row(plan, "entryentity1", "date1", date("2027-10-07"), "enddate1", date("2027-10-09"), "datetype1", "1",
            "hours1", hours);
        DynamicObject cyclePlan = object("working_plan", "id", 402L, "startdate", date("2027-01-01"),
            "enddate", date("2027-12-31"), "enable", "1");
        row(cyclePlan, "cardentryentity", "workingtime", cycle, "validity_startdate", date("2027-01-01"),
            "validity_enddate", date("2027-12-31"));
        SaveServiceHelper.save(new DynamicObject[] {plan, cyclePlan});
    }

    /** Saves the public_holiday record and gives its record of the type's entity, not yet saved. */
    private static DynamicObject holiday(long id, String type, String entityName, Object... properties) {
        DynamicObject holiday = object("public_holiday", "id", id, "type", type, "enable", "1");
        SaveServiceHelper.save(new DynamicObject[] {fill(holiday, properties)});
        return fill(object(entityName, "id", id), properties);
    }

    /** yyyy-MM-dd, at midnight in the JVM's zone. */
    static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
