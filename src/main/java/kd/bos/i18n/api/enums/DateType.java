/*
 * Gives each kind of calendar day a fixed integer code and maps codes back to constants; getByCode
 * checks every constant and rejects any code it does not know.
 */
package kd.bos.i18n.api.enums;

/**
 * 日期类型
 */
public enum DateType {
    /**
     * 工作日
     */
    WORKING(1),
    /**
     * 半天工作日
     */
    HALF_WORKING(2),
    /**
     * 休息日
     */
    REST(3),
    /**
     * 节假日
     */
    HOLIDAY(4);

    private final int code;

    DateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the four constants in turn; for example, code 3 gives REST, while 0 or 5 throws
     * IllegalArgumentException instead of returning null.
     */
    public static DateType getByCode(int code) {
        for (DateType dateType : values()) {
            if (dateType.code == code) {
                return dateType;
            }
        }
        throw new IllegalArgumentException("DateType code " + code);
    }
}
