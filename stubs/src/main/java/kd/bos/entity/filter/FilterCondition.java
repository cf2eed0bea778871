package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a stored filter, as JSON {"filterRow": [SimpleFilterRow, ...]}.
 */
public class FilterCondition {
    public List<SimpleFilterRow> filterRow = new ArrayList<>();
}
