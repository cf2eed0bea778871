package kd.bos.entity.format;

/**
 * Stand-in for the host platform: a user's format settings, the date and time patterns.
 */
public class FormatObject {
    private String dateFormat;
    private String timeFormat;

    public FormatObject(String dateFormat, String timeFormat) {
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }
}
