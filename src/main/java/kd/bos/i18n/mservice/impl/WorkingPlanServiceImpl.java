/*
 * Stores and reads working plans by mapping WorkingPlan objects onto the "working_plan" entity
 * with its three entry collections (working times, holidays, specific dates) and its multi-valued
 * organisation field. add builds a fresh entity; update loads the stored one and merges the
 * incoming lists into its entry rows, matching rows by entry id. Both fill organisations through
 * setOrgColl and end in the platform "save" operation, passing "workingPlanType" and a JSON copy
 * of the input as operation variables. getById maps the other way and fills each item's entry id,
 * so a plan read here and passed back to update keeps its existing rows. The class holds no
 * fields, so calls share no state.
 */
package kd.bos.i18n.mservice.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.IWorkingPlanService;
import kd.bos.i18n.api.workingplan.SpecificDate;
import kd.bos.i18n.api.workingplan.WorkingPlan;
import kd.bos.i18n.api.workingplan.WorkingPlanHoliday;
import kd.bos.i18n.api.workingplan.WorkingTime;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class WorkingPlanServiceImpl implements IWorkingPlanService{

  @Override
  public OperationResult add(WorkingPlan workingPlan) {
    if(workingPlan == null){
      throw new KDBizException(ResManager.loadKDString("工作日计划不能为空。","WorkingPlanServiceImpl_1", "bos-mservice-i18n"));
    }
    // The current request's user is recorded as both creator and modifier, and one timestamp is
    // taken so create and modify times are identical.
    Long userId = Long.valueOf(RequestContext.get().getUserId());
    Date now = new Date();
    MainEntityType type = EntityMetadataCache.getDataEntityType("working_plan");
    DynamicObject dynamicObject = new DynamicObject(type);
    // Null holiday, specific-date and org lists become empty lists on the input object itself, so
    // the JSON sent with the save shows [] for them; the working time list is not normalised this
    // way.
    if (workingPlan.getHolidayList() == null){
      workingPlan.setHolidayList(new ArrayList<>());
    }
    if (workingPlan.getSpecificDateList() == null){
      workingPlan.setSpecificDateList(new ArrayList<>());
    }
    if (workingPlan.getOrgIdList() == null){
      workingPlan.setOrgIdList(new ArrayList<>());
    }

    dynamicObject.set("number",workingPlan.getNumber());
    dynamicObject.set("name",workingPlan.getName());
    setOrgColl(workingPlan.getOrgIdList(), dynamicObject);
    dynamicObject.set("description",workingPlan.getDescription());
    dynamicObject.set("startdate",workingPlan.getStartDate());
    dynamicObject.set("enddate",workingPlan.getEndDate());
    dynamicObject.set("countryid",workingPlan.getCountryId());
    dynamicObject.set("enable",workingPlan.getEnable());
    dynamicObject.set("status",workingPlan.getStatus());
    dynamicObject.set("creator",userId);
    dynamicObject.set("createtime",now);
    dynamicObject.set("modifier",userId);
    dynamicObject.set("modifytime",now);
    // A plan created with enable "0" gets its disabler and disable time at creation; any other
    // value leaves both empty.
    if ("0".equals(workingPlan.getEnable())) {
      dynamicObject.set("disabler", userId);
      dynamicObject.set("disabletime", now);
    }

    List<WorkingTime> workingTimeList = workingPlan.getWorkingTimeList();
    // Rows are appended in list order and no seq is set here. Each referenced record is loaded
    // from cache one at a time, and a null id stores a null reference instead of failing.
    if (workingTimeList != null && workingTimeList.size() > 0) {
      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("cardentryentity");
      for (WorkingTime workingTime : workingTimeList) {
        DynamicObject workingTimeDy = coll.addNew();
        Long workingTimeId = workingTime.getWorkingTimeId();
        workingTimeDy.set("workingtime", workingTimeId == null ? null :
            BusinessDataServiceHelper.loadSingleFromCache(workingTimeId, "working_time"));
        workingTimeDy.set("validity_startdate",workingTime.getStartDate());
        workingTimeDy.set("validity_enddate",workingTime.getEndDate());
      }
    }

    List<WorkingPlanHoliday> holidayList = workingPlan.getHolidayList();
    if (holidayList != null && holidayList.size() > 0) {
      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity2");
      for (WorkingPlanHoliday holiday : holidayList) {
        DynamicObject holidayDy = coll.addNew();
        Long holidayId = holiday.getHoliday();
        holidayDy.set("holiday1",holidayId == null ? null :
            BusinessDataServiceHelper.loadSingleFromCache(holidayId, "public_holiday"));
      }
    }

    List<SpecificDate> specificDateList = workingPlan.getSpecificDateList();
    if (specificDateList != null && specificDateList.size() > 0) {
      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity1");
      for (SpecificDate specificDate : specificDateList) {
        DynamicObject specificDateDy = coll.addNew();
        specificDateDy.set("date1",specificDate.getDate());
        specificDateDy.set("enddate1",specificDate.getEndDate());
        specificDateDy.set("datetype1",specificDate.getDateType());
        Long hoursId = specificDate.getHours();
        specificDateDy.set("hours1",hoursId == null ? null :
            BusinessDataServiceHelper.loadSingleFromCache(hoursId,"working_hours"));
        specificDateDy.set("specialdesc",specificDate.getSpecialDesc());
      }
    }
    // The operation variables let save-time logic tell an add from an update and read the caller's
    // plan as JSON. If serialisation fails, the trace is printed, "workingPlanStr" is not set, and
    // the save still runs.
    OperateOption operateOption = OperateOption.create();
    operateOption.setVariableValue("workingPlanType","add");
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      operateOption.setVariableValue("workingPlanStr",objectMapper.writeValueAsString(workingPlan));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return OperationServiceHelper.executeOperate("save", "working_plan", new DynamicObject[]{dynamicObject},
        operateOption);
  }

  @Override
  public OperationResult update(WorkingPlan workingPlan) {
    // A null or non-positive id, or one with no stored record, fails with the same message before
    // anything is loaded.
    if (workingPlan.getId() == null || workingPlan.getId() <=0 ){
      throw new KDBizException(ResManager.loadKDString("工作日计划不存在","WorkingPlanServiceImpl_0", "bos-mservice-i18n"));
    }
    boolean exists = QueryServiceHelper.exists("working_plan", workingPlan.getId());
    if (!exists){
      throw new KDBizException(ResManager.loadKDString("工作日计划不存在","WorkingPlanServiceImpl_0", "bos-mservice-i18n"));
    }
    if (workingPlan.getOrgIdList() == null){
      workingPlan.setOrgIdList(new ArrayList<>());
    }
    if (workingPlan.getHolidayList() == null){
      workingPlan.setHolidayList(new ArrayList<>());
    }
    if (workingPlan.getSpecificDateList() == null){
      workingPlan.setSpecificDateList(new ArrayList<>());
    }
    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(workingPlan.getId(),
        "working_plan");
    Long userId = Long.valueOf(RequestContext.get().getUserId());
    Date now = new Date();

    // The stored enable value is read before it is overwritten, because the disable check below
    // compares old and new.
    String originalEnable = dynamicObject.getString("enable");

    dynamicObject.set("number",workingPlan.getNumber());
    dynamicObject.set("name",workingPlan.getName());
    setOrgColl(workingPlan.getOrgIdList(), dynamicObject);
    dynamicObject.set("description",workingPlan.getDescription());
    dynamicObject.set("startdate",workingPlan.getStartDate());
    dynamicObject.set("enddate",workingPlan.getEndDate());
    dynamicObject.set("countryid",workingPlan.getCountryId());
    dynamicObject.set("enable",workingPlan.getEnable());
    dynamicObject.set("status",workingPlan.getStatus());
    dynamicObject.set("modifier",userId);
    dynamicObject.set("modifytime",now);
    // Disabler and disable time are set only on a change into "0": stored "1" with incoming "0"
    // sets them, while stored "0" with incoming "0" keeps the earlier values.
    if (!"0".equals(originalEnable) && "0".equals(workingPlan.getEnable())) {
      dynamicObject.set("disabler", userId);
      dynamicObject.set("disabletime", now);
    }

    List<WorkingTime> workingTimeList = workingPlan.getWorkingTimeList();
    // An empty or null list skips the whole block, so the stored working time rows stay as they
    // are rather than being cleared. The holiday and specific-date blocks behave the same way.
    if (workingTimeList != null && workingTimeList.size() > 0) {
      Set<Long> workingTimeIds = workingTimeList.stream().map(WorkingTime::getWorkingTimeId)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      Set<Long> entryIds = workingTimeList.stream().map(WorkingTime::getEntryId)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      // All referenced working times are loaded in one batch; an id missing from the returned map
      // leaves the row's reference null.
      Map<Object, DynamicObject> timeMap = BusinessDataServiceHelper.loadFromCache(workingTimeIds.toArray(),
          "working_time");

      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("cardentryentity");
      // The id-to-row map is built before removal, so rows kept by removeIf can still be found by
      // the entry id the caller sent.
      Map<Long, DynamicObject> rowsById = coll.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
      // Rows whose id is absent from the incoming entry ids are dropped. Incoming items with no
      // entry id, or an unmatched one, get new rows with ids of their own.
      coll.removeIf(next -> !entryIds.contains(next.getLong("id")));
      for (int i = 0; i < workingTimeList.size(); i++) {
        WorkingTime workingTime = workingTimeList.get(i);
        // Example: stored rows 11 and 12 with incoming entry ids 12 and null. Row 11 is removed,
        // row 12 is updated in place, and the null item gets a new row. Any incoming id equal to a
        // stored row id is in entryIds, so that row always survives removeIf.
        DynamicObject workingTimeDy = rowsById.get(workingTime.getEntryId());
        if (workingTimeDy == null) {
          workingTimeDy = coll.addNew();
        }
        Long workingTimeId = workingTime.getWorkingTimeId();
        // A matched row keeps its id; a new row gets null so that a fresh id is assigned on save
        // instead of reusing an unmatched caller value.
        workingTimeDy.set("id",rowsById.containsKey(workingTime.getEntryId()) ? workingTime.getEntryId() : null);
        workingTimeDy.set("workingtime",timeMap.get(workingTimeId));
        workingTimeDy.set("validity_startdate",workingTime.getStartDate());
        workingTimeDy.set("validity_enddate",workingTime.getEndDate());
        // seq follows the incoming list position, starting at 1, so the saved order matches the
        // caller's order whatever the old order was.
        workingTimeDy.set("seq",i + 1);
      }
    }

    List<WorkingPlanHoliday> holidayList = workingPlan.getHolidayList();
    if (holidayList != null && holidayList.size() > 0) {
      Set<Long> holidayIds = holidayList.stream().map(WorkingPlanHoliday::getHoliday)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      Set<Long> entryIds = holidayList.stream().map(WorkingPlanHoliday::getEntryId)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      // Holidays follow the same merge as working times: one batch load, stored rows without a
      // matching entry id dropped, and the rest updated or added in list order.
      Map<Object, DynamicObject> holidayMap = BusinessDataServiceHelper.loadFromCache(
          holidayIds.toArray(), "public_holiday");

      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity2");
      Map<Long, DynamicObject> rowsById = coll.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
      coll.removeIf(next -> !entryIds.contains(next.getLong("id")));
      for (int i = 0; i < holidayList.size(); i++) {
        WorkingPlanHoliday workingPlanHoliday = holidayList.get(i);
        DynamicObject holidayDy = rowsById.get(workingPlanHoliday.getEntryId());
        if (holidayDy == null) {
          holidayDy = coll.addNew();
        }
        // As with working times, only entry ids that matched a stored row are kept; others become
        // new rows with null ids.
        holidayDy.set("id",rowsById.containsKey(workingPlanHoliday.getEntryId()) ? workingPlanHoliday.getEntryId() : null);
        Long holidayId = workingPlanHoliday.getHoliday();
        holidayDy.set("holiday1",holidayMap.get(holidayId));
        holidayDy.set("seq",i + 1);
      }
    }

    List<SpecificDate> specificDateList = workingPlan.getSpecificDateList();
    if (specificDateList != null && specificDateList.size() > 0) {
      Set<Long> hoursIds = specificDateList.stream().map(SpecificDate::getHours)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      Set<Long> entryIds = specificDateList.stream().map(SpecificDate::getEntryId)
          .filter(Objects::nonNull).collect(Collectors.toSet());
      // Working hours for every specific date are loaded together; a null hours id is filtered
      // out, and that row ends with a null hours reference.
      Map<Object, DynamicObject> hoursMap = BusinessDataServiceHelper.loadFromCache(
          hoursIds.toArray(), "working_hours");

      DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity1");
      Map<Long, DynamicObject> rowsById = coll.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
      // Specific-date rows are pruned, matched and renumbered exactly like the two collections
      // above.
      coll.removeIf(next -> !entryIds.contains(next.getLong("id")));
      for (int i = 0; i < specificDateList.size(); i++) {
        SpecificDate specificDate = specificDateList.get(i);
        DynamicObject specificDateDy = rowsById.get(specificDate.getEntryId());
        if (specificDateDy == null) {
          specificDateDy = coll.addNew();
        }
        specificDateDy.set("id",rowsById.containsKey(specificDate.getEntryId()) ? specificDate.getEntryId() : null);
        specificDateDy.set("date1",specificDate.getDate());
        specificDateDy.set("enddate1",specificDate.getEndDate());
        specificDateDy.set("datetype1",specificDate.getDateType());
        Long hoursId = specificDate.getHours();
        specificDateDy.set("hours1",hoursMap.get(hoursId));
        specificDateDy.set("specialdesc",specificDate.getSpecialDesc());
        specificDateDy.set("seq",i + 1);
      }
    }

    // The same variables as in add are set, with "update" as the type, and the JSON reflects the
    // input after its null lists were replaced.
    OperateOption operateOption = OperateOption.create();
    operateOption.setVariableValue("workingPlanType","update");
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      operateOption.setVariableValue("workingPlanStr",objectMapper.writeValueAsString(workingPlan));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return OperationServiceHelper.executeOperate("save", "working_plan", new DynamicObject[]{dynamicObject},
        operateOption);
  }

  /**
   * Replaces every organisation on the entity with those in orgIdList, in order. An empty list
   * leaves the field with no organisations, and a repeated id gives a repeated row. Each org is
   * loaded by id from "bos_org" one at a time.
   */
  private void setOrgColl(List<Long> orgIdList, DynamicObject dy) {
    MulBasedataDynamicObjectCollection orgColl =
        (MulBasedataDynamicObjectCollection) dy.get("orgid");
    // Clearing first makes this a full replacement, which update needs so that removed
    // organisations disappear.
    orgColl.clear();
    // New rows must use the collection's own row type, and the loaded org goes in the
    // "fbasedataid" field that getById reads back as "fbasedataid_id".
    DynamicObjectType type = orgColl.getDynamicObjectType();
    for (Long orgId : orgIdList){
      DynamicObject orgDy = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
      DynamicObject item = new DynamicObject(type);
      item.set("fbasedataid", orgDy);
      orgColl.add(item);
    }
    dy.set("orgid",orgColl);
  }

  @Override
  public OperationResult delete(Long id) {
    // Runs the platform "delete" operation for the one id, with no operate option, and returns its
    // result unchanged.
    return OperationServiceHelper.executeOperate("delete", "working_plan", new Object[]{id}, null);
  }

  @Override
  public WorkingPlan getById(Long id) {
    // A null or non-positive id returns null without a query, and so does an id with no stored
    // plan.
    if (id == null || id <=0 ){
      return null;
    }
    DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache("working_plan",
        new QFilter[]{new QFilter("id","=",id)} );
    if (dy == null) return null;

    WorkingPlan workingPlan = new WorkingPlan();
    workingPlan.setId(dy.getLong("id"));
    workingPlan.setNumber(dy.getString("number"));
    workingPlan.setName(dy.getString("name"));
    MulBasedataDynamicObjectCollection coll = (MulBasedataDynamicObjectCollection)dy.getDynamicObjectCollection("orgid");
    // Only the id of each organisation is read, taken from the "fbasedataid_id" column, not the
    // loaded organisation object.
    List<Long> applyOrgIdList = coll.stream().map(orgRow -> (Long)orgRow.get("fbasedataid_id")).collect(Collectors.toList());
    workingPlan.setOrgIdList(applyOrgIdList);
    workingPlan.setDescription(dy.getString("description"));
    workingPlan.setStartDate(dy.getDate("startdate"));
    workingPlan.setEndDate(dy.getDate("enddate"));
    // Each reference field (country, working time, holiday, hours, creator, modifier, disabler) is
    // returned as its primary key, or null when empty.
    workingPlan.setCountryId(dy.getDynamicObject("countryid") == null ? null : (Long) dy.getDynamicObject("countryid").getPkValue());
    List<WorkingTime> workingTimeList = new ArrayList<>();
    DynamicObjectCollection workingTimeColl = dy.getDynamicObjectCollection("cardentryentity");
    for (DynamicObject workingTimeDy : workingTimeColl) {
      DynamicObject workingTimeRef = workingTimeDy.getDynamicObject("workingtime");
      // A row saved without a working time reads back with a null id, as holidays and hours do
      // below.
      WorkingTime time = new WorkingTime(workingTimeRef == null ? null : workingTimeRef.getLong("id"),
          workingTimeDy.getDate("validity_startdate"), workingTimeDy.getDate("validity_enddate"));
      // The row id becomes the entry id, which update uses to keep this row instead of replacing
      // it.
      time.setEntryId(workingTimeDy.getLong("id"));
      workingTimeList.add(time);
    }
    workingPlan.setWorkingTimeList(workingTimeList);
    DynamicObjectCollection holidayColl = dy.getDynamicObjectCollection("entryentity2");
    List<WorkingPlanHoliday> workingPlanHolidayList = new ArrayList<>();
    for (DynamicObject holidayDy : holidayColl) {
      WorkingPlanHoliday workingPlanHoliday = new WorkingPlanHoliday();
      // The entry id is set before the holiday reference, mirroring the working time rows so
      // holidays can be matched again on update.
      workingPlanHoliday.setEntryId(holidayDy.getLong("id"));
      workingPlanHoliday.setHoliday(holidayDy.getDynamicObject("holiday1") == null ? null
          : (Long) holidayDy.getDynamicObject("holiday1").getPkValue());
      workingPlanHolidayList.add(workingPlanHoliday);
    }
    workingPlan.setHolidayList(workingPlanHolidayList);
    DynamicObjectCollection specificDateColl = dy.getDynamicObjectCollection("entryentity1");
    List<SpecificDate> specificDateList = new ArrayList<>();
    for (DynamicObject specificDateDy : specificDateColl) {
      SpecificDate specificDate = new SpecificDate();
      // Specific dates carry their entry id too, so every entry list read here can be passed
      // straight back to update.
      specificDate.setEntryId(specificDateDy.getLong("id"));
      specificDate.setDate(specificDateDy.getDate("date1"));
      specificDate.setEndDate(specificDateDy.getDate("enddate1"));
      specificDate.setDateType(specificDateDy.getString("datetype1"));
      specificDate.setHours(specificDateDy.getDynamicObject("hours1") == null ? null
          : (Long) specificDateDy.getDynamicObject("hours1").getPkValue());
      specificDate.setSpecialDesc(specificDateDy.getString("specialdesc"));
      specificDateList.add(specificDate);
    }
    workingPlan.setSpecificDateList(specificDateList);
    // Enable, status and the audit fields are copied back as stored, including the disabler and
    // time set by add or update.
    workingPlan.setEnable(dy.getString("enable"));
    workingPlan.setStatus(dy.getString("status"));
    workingPlan.setCreator(dy.getDynamicObject("creator") == null ? null :
        (Long) dy.getDynamicObject("creator").getPkValue());
    workingPlan.setCreateTime(dy.getDate("createtime"));
    workingPlan.setModifier(dy.getDynamicObject("modifier") == null ? null :
        (Long) dy.getDynamicObject("modifier").getPkValue());
    workingPlan.setModifyTime(dy.getDate("modifytime"));
    workingPlan.setDisabler(dy.getDynamicObject("disabler") == null ? null :
        (Long) dy.getDynamicObject("disabler").getPkValue());
    workingPlan.setDisableTime(dy.getDate("disabletime"));
    return workingPlan;
  }
}
