/*
 * Immutable pair of a time-zone record id and its number, for example Asia/Shanghai in the
 * division tests.
 */
package kd.bos.i18n.api.model;

/**
 * 时区
 */
public class TimeZone {

    private final Long id;

    private final String number;

    public TimeZone(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
