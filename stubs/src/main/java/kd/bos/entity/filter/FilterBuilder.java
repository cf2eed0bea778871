package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

/**
 * Stand-in for the host platform: turns a stored filter into a QFilter that ANDs its rows; null
 * when it has none. The time and user services are kept but no row refers to them here.
 */
public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.condition = condition;
    }

    public void setTimeService(TimeService timeService) {
    }

    public void setUserService(UserService userService) {
    }

    public void buildFilter(boolean ignoreInvalid) {
        qFilter = null;
        for (SimpleFilterRow row : condition.filterRow) {
            QFilter rowFilter = new QFilter(row.fieldName, row.compareType, row.value);
            qFilter = qFilter == null ? rowFilter : qFilter.and(rowFilter);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
