package kd.bos.entity.filter;

/**
 * Stand-in for the host platform: one row of a stored filter, as JSON
 * {"fieldName": "city.number", "compareType": "=", "value": "0755"}.
 */
public class SimpleFilterRow {
    public String fieldName;
    public String compareType;
    public Object value;
}
