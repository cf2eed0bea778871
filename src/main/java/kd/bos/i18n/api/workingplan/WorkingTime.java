/*
 * Row of a working plan that names a working-time record and the date range in which it applies.
 * The id and the dates are fixed at construction, and only the entry id can be set afterwards.
 */
package kd.bos.i18n.api.workingplan;

import java.util.Date;

/**
 * 工作日计划的工作时间行
 */
public class WorkingTime {

    /**
     * 分录id，新增行为空
     */
    private Long entryId;

    /**
     * 工作时间id
     */
    private final Long workingTimeId;

    /**
     * 生效开始日期
     */
    private final Date startDate;

    /**
     * 生效结束日期
     */
    private final Date endDate;

    /**
     * entryId is left null here and stays null until setEntryId is called.
     */
    public WorkingTime(Long workingTimeId, Date startDate, Date endDate) {
        this.workingTimeId = workingTimeId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getWorkingTimeId() {
        return workingTimeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
