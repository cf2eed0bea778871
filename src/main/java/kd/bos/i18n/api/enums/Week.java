/*
 * Numbers the weekdays from Monday as 1 to Sunday as 7 and looks a number up by its name.
 */
package kd.bos.i18n.api.enums;

/**
 * 星期，周一为1
 */
public enum Week {
    MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7);

    private final int code;

    Week(int code) {
        this.code = code;
    }

    /**
     * @param name 星期名称，如 MONDAY（不区分大小写）
     * @return 编码，周一为1、周日为7
     */
    public static int getCodeByName(String name) {
        // valueOf throws IllegalArgumentException for a name that is not a weekday, and a null
        // name throws NullPointerException; for example, "friday" gives 5.
        return valueOf(name.toUpperCase()).code;
    }
}
