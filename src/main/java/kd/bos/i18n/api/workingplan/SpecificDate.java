/*
 * Mutable bean for one special-date row of a working plan. It holds a date range, its day kind as
 * a DateType code kept as text, a reference to a working-hours record and a note.
 */
package kd.bos.i18n.api.workingplan;

import java.util.Date;

/**
 * 工作日计划的特殊日期行
 */
public class SpecificDate {

    /**
     * 分录id，新增行为空
     */
    private Long entryId;

    /**
     * 开始日期
     */
    private Date date;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 日期类型编码，见 DateType
     */
    private String dateType;

    /**
     * 工作时段id
     */
    private Long hours;

    /**
     * 说明
     */
    private String specialDesc;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDateType() {
        return dateType;
    }

    /**
     * The code is stored as text, so the int code of a DateType goes in as its decimal string; for
     * example, HOLIDAY's code 4 is stored as "4".
     */
    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public Long getHours() {
        return hours;
    }

    /**
     * Holds the id of a working-hours record, not a number of hours.
     */
    public void setHours(Long hours) {
        this.hours = hours;
    }

    public String getSpecialDesc() {
        return specialDesc;
    }

    public void setSpecialDesc(String specialDesc) {
        this.specialDesc = specialDesc;
    }
}
