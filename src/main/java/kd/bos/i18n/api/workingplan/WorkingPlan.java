/*
 * Mutable bean that carries one working plan to and from IWorkingPlanService. It holds the
 * identity and text fields, the validity window, the country, the org ids the plan applies to,
 * three lists of child rows (working times, holidays and special dates), the status flags, and the
 * audit stamps for creation, modification and disabling. The setters store the references they are
 * given and the getters return those same objects, so changing a returned list or Date changes the
 * plan.
 */
package kd.bos.i18n.api.workingplan;

import java.util.Date;
import java.util.List;

/**
 * 工作日计划
 */
public class WorkingPlan {

    /**
     * This is the key that getById and delete take as their argument.
     */
    private Long id;

    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 适用组织
     */
    private List<Long> orgIdList;

    /**
     * 描述
     */
    private String description;

    /**
     * 有效期开始日期
     */
    private Date startDate;

    /**
     * 有效期结束日期
     */
    private Date endDate;

    /**
     * 国家地区
     */
    private Long countryId;

    /**
     * 工作时间
     */
    private List<WorkingTime> workingTimeList;

    /**
     * 节假日
     */
    private List<WorkingPlanHoliday> holidayList;

    /**
     * 特殊日期
     */
    private List<SpecificDate> specificDateList;

    /**
     * 使用状态：1 可用，0 禁用
     */
    private String enable;

    /**
     * 数据状态
     */
    private String status;

    /**
     * creator, modifier and disabler each hold an id, and each is paired with the time of that
     * action below.
     */
    private Long creator;

    private Date createTime;

    private Long modifier;

    private Date modifyTime;

    private Long disabler;

    private Date disableTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getOrgIdList() {
        return orgIdList;
    }

    /**
     * Stores the list object it is given, not a copy.
     */
    public void setOrgIdList(List<Long> orgIdList) {
        this.orgIdList = orgIdList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The plan's validity runs from startDate to endDate; neither setter compares the two dates.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public List<WorkingTime> getWorkingTimeList() {
        return workingTimeList;
    }

    /**
     * Each WorkingTime fixes its id and dates when it is constructed, so to change a row's dates
     * the row must be replaced in this list.
     */
    public void setWorkingTimeList(List<WorkingTime> workingTimeList) {
        this.workingTimeList = workingTimeList;
    }

    public List<WorkingPlanHoliday> getHolidayList() {
        return holidayList;
    }

    /**
     * Holiday rows refer to public holidays by id only; this bean does not hold their dates.
     */
    public void setHolidayList(List<WorkingPlanHoliday> holidayList) {
        this.holidayList = holidayList;
    }

    public List<SpecificDate> getSpecificDateList() {
        return specificDateList;
    }

    /**
     * Special-date rows are mutable, unlike working-time rows, so they can be edited in place
     * through the returned list.
     */
    public void setSpecificDateList(List<SpecificDate> specificDateList) {
        this.specificDateList = specificDateList;
    }

    public String getEnable() {
        return enable;
    }

    /**
     * Stored as given; nothing here checks that the text is "1" or "0" or converts it.
     */
    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getDisabler() {
        return disabler;
    }

    public void setDisabler(Long disabler) {
        this.disabler = disabler;
    }

    public Date getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(Date disableTime) {
        this.disableTime = disableTime;
    }
}
