package kd.bos.entity.format;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Stand-in for the host platform: Date gives the user's date pattern, Time the date pattern (when
 * set) and the time pattern, Number and Currency a DecimalFormat.
 */
public class FormatFactory {
    public static IFormat get(FormatTypes type) {
        switch (type) {
            case Date:
                return object -> new SimpleDateFormat(object.getDateFormat());
            case Time:
                return object -> new SimpleDateFormat(object.getDateFormat() == null ? object.getTimeFormat()
                        : object.getDateFormat() + " " + object.getTimeFormat());
            case Number:
                return object -> new DecimalFormat("#,##0.##########");
            default:
                return object -> new DecimalFormat("#,##0.00");
        }
    }
}
