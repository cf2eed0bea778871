/*
 * Runs the working-plan service through add, read, merge-update and delete, and through rejected
 * input, on top of the seeded calendar data and two organisations. The service is looked up by
 * interface from ServiceFactory. The tests expect the request context's user to be recorded as
 * creator, modifier and disabler, so the user is set before such calls and restored afterwards.
 * getDateByWorkingPlan reads a newly added plan to show that the calendar sees its rows.
 */
package kd.bos.i18n.mservice;

import static kd.bos.i18n.mservice.Seed.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.IWorkingPlanService;
import kd.bos.i18n.api.workingplan.SpecificDate;
import kd.bos.i18n.api.workingplan.WorkingPlan;
import kd.bos.i18n.api.workingplan.WorkingPlanHoliday;
import kd.bos.i18n.api.workingplan.WorkingTime;
import kd.bos.service.ServiceFactory;

class WorkingPlanServiceTest {

    private static final IWorkingPlanService SERVICE = ServiceFactory.getService(IWorkingPlanService.class);

    @BeforeAll
    static void seed() {
        Seed.calendar();
        Seed.save("bos_org", "id", 601L, "number", "HQ");
        Seed.save("bos_org", "id", 602L, "number", "SZ");
        // User 7 becomes the current user, the value the tests expect as creator and disabler.
        RequestContext.set(new RequestContext("tenant", 7L));
    }

    @Test
    void addGetUpdateAndDeleteAPlan() {
        WorkingPlan plan = new WorkingPlan();
        plan.setNumber("WP-2027");
        plan.setName("2027");
        plan.setStartDate(date("2027-01-01"));
        plan.setEndDate(date("2027-12-31"));
        plan.setCountryId(1000001L);
        plan.setEnable("1");
        plan.setOrgIdList(Arrays.asList(601L, 602L));
        // Working time 201 is the seeded five-day week with a half-day Saturday, and holiday 303
        // covers 1 to 7 October 2027.
        plan.setWorkingTimeList(Collections.singletonList(new WorkingTime(201L, date("2027-01-01"), date("2027-12-31"))));
        WorkingPlanHoliday national = new WorkingPlanHoliday();
        national.setHoliday(303L);
        plan.setHolidayList(Collections.singletonList(national));
        SpecificDate special = new SpecificDate();
        special.setDate(date("2027-10-09"));
        special.setEndDate(date("2027-10-09"));
        special.setDateType("1");
        special.setHours(101L);
        plan.setSpecificDateList(Collections.singletonList(special));

        OperationResult added = SERVICE.add(plan);
        assertTrue(added.isSuccess());
        Long id = (Long) added.getSuccessPkIds().get(0);

        WorkingPlan saved = SERVICE.getById(id);
        assertEquals("WP-2027", saved.getNumber());
        assertEquals(Arrays.asList(601L, 602L), saved.getOrgIdList());
        assertEquals(Long.valueOf(201L), saved.getWorkingTimeList().get(0).getWorkingTimeId());
        assertNotNull(saved.getWorkingTimeList().get(0).getEntryId());
        assertEquals(Long.valueOf(303L), saved.getHolidayList().get(0).getHoliday());
        assertEquals(Long.valueOf(101L), saved.getSpecificDateList().get(0).getHours());
        assertEquals(Long.valueOf(1000001L), saved.getCountryId());
        assertEquals(Long.valueOf(7L), saved.getCreator());
        assertNull(saved.getDisabler());

        // the calendar jobs read the plan as it was added
        Map<String, Object> days = I18nServiceHelper.getDateByWorkingPlan(id, date("2027-10-07"), date("2027-10-09"));
        Map<?, ?> data = (Map<?, ?>) days.get("data");
        // 2027-10-07 falls inside holiday 303 and reads back as date type 4; 2027-10-09 is a
        // Saturday, seeded as type 2 in working time 201, so its type 1 comes from the special
        // date.
        assertEquals(4, ((Map<?, ?>) data.get("2027-10-07")).get("dateType"));
        assertEquals(1, ((Map<?, ?>) data.get("2027-10-09")).get("dateType"));

        // rows are merged by entry id: a kept row keeps its id, a new one is added, unlisted ones go
        Long keptEntry = saved.getWorkingTimeList().get(0).getEntryId();
        WorkingTime kept = new WorkingTime(201L, date("2027-01-01"), date("2027-06-30"));
        kept.setEntryId(keptEntry);
        saved.setWorkingTimeList(Arrays.asList(kept, new WorkingTime(202L, date("2027-07-01"), date("2027-12-31"))));
        WorkingPlanHoliday newYear = new WorkingPlanHoliday();
        newYear.setHoliday(301L);
        saved.setHolidayList(Collections.singletonList(newYear));
        // A null organisation list is expected to clear the organisations; the special dates stay
        // as they were read, so their one row remains.
        saved.setOrgIdList(null);
        // Disabling in this update is expected to record the current user, 7, as disabler.
        saved.setEnable("0");
        assertTrue(SERVICE.update(saved).isSuccess());

        WorkingPlan updated = SERVICE.getById(id);
        assertEquals(2, updated.getWorkingTimeList().size());
        assertEquals(keptEntry, updated.getWorkingTimeList().get(0).getEntryId());
        assertEquals(date("2027-06-30"), updated.getWorkingTimeList().get(0).getEndDate());
        assertEquals(Long.valueOf(202L), updated.getWorkingTimeList().get(1).getWorkingTimeId());
        assertEquals(Arrays.asList(301L), Arrays.asList(updated.getHolidayList().get(0).getHoliday()));
        assertEquals(1, updated.getHolidayList().size());
        assertEquals(1, updated.getSpecificDateList().size());
        assertTrue(updated.getOrgIdList().isEmpty());
        assertEquals(Long.valueOf(7L), updated.getDisabler());

        // a plan already disabled keeps its first disabler
        RequestContext.set(new RequestContext("tenant", 8L));
        // Only the modifier is expected to follow the new user 8.
        SERVICE.update(updated);
        assertEquals(Long.valueOf(7L), SERVICE.getById(id).getDisabler());
        assertEquals(Long.valueOf(8L), SERVICE.getById(id).getModifier());
        // User 7 is restored because invalidPlans also expects 7 as disabler, and the two tests
        // may run in either order.
        RequestContext.set(new RequestContext("tenant", 7L));

        assertTrue(SERVICE.delete(id).isSuccess());
        assertNull(SERVICE.getById(id));
        // A second delete of the same id is expected to fail, since no plan is left.
        assertFalse(SERVICE.delete(id).isSuccess());
    }

    @Test
    void invalidPlans() {
        WorkingPlan disabled = new WorkingPlan();
        disabled.setEnable("0");
        // a working time row without a working time reads back with none
        disabled.setWorkingTimeList(Collections.singletonList(new WorkingTime(null, null, null)));
        // A plan holding nothing but enable 0 is still accepted; its id comes from the operation
        // result.
        Long id = (Long) SERVICE.add(disabled).getSuccessPkIds().get(0);
        assertEquals(Long.valueOf(7L), SERVICE.getById(id).getDisabler());
        assertNull(SERVICE.getById(id).getWorkingTimeList().get(0).getWorkingTimeId());

        // On write, a null plan, a plan without an id and an unknown id all raise KDBizException;
        // on read, ids 0 and 999 give null instead.
        assertThrows(KDBizException.class, () -> SERVICE.add(null));
        assertEquals("工作日计划不存在", assertThrows(KDBizException.class, () -> SERVICE.update(new WorkingPlan())).getMessage());
        WorkingPlan unknown = new WorkingPlan();
        unknown.setId(999L);
        assertThrows(KDBizException.class, () -> SERVICE.update(unknown));
        assertNull(SERVICE.getById(0L));
        assertNull(SERVICE.getById(999L));
    }
}
