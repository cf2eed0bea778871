/*
 * Mutable row that links a working plan to one public holiday by id, with its own entry id once
 * the row is stored.
 */
package kd.bos.i18n.api.workingplan;

/**
 * 工作日计划的节假日行
 */
public class WorkingPlanHoliday {

    /**
     * 分录id，新增行为空
     */
    private Long entryId;

    /**
     * 公共节假日id
     */
    private Long holiday;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getHoliday() {
        return holiday;
    }

    public void setHoliday(Long holiday) {
        this.holiday = holiday;
    }
}
