/*
 * Spells a string of decimal digits in Chinese financial numerals. toNumber cuts it into
 * four-digit groups from the right. groupToNumber spells each non-empty group with trans and adds
 * that group's magnitude character. The results are joined from the highest group down.
 */
package kd.bos.i18n.mservice.utils;

public class NumberTranslate {

    private final static String NULL_STRING = new String();

    private final static char[] numbers = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};

    /**
     * Indexed by a digit's distance from the right end of its group; the space at index 0 is
     * removed by the final trim in trans.
     */
    private final static char[] units = {' ', '拾', '佰', '仟'};

    private final static char[] groups = {' ', '万', '亿', '兆'};

    /**
     * 转化非负整数
     */
    private String trans(String digits) {
        if (digits == null || digits.length() == 0) return NULL_STRING;

        StringBuilder sb = new StringBuilder();
        char[] chrs = digits.toCharArray();
        int length = chrs.length;
        int zeroCnt = 0;
        char zeroChr = numbers[0];
        if ("0".equals(digits)) {
            return String.valueOf(zeroChr);
        }
        for (int i = 0; i < length; i++) {
            int val = Character.digit(chrs[i], 10);
            // Non-digit characters are skipped but still take a position.
            if (val != -1) {
                // Zeros are only counted, and one 零 is written before the next non-zero digit, so
                // runs collapse and trailing zeros vanish: "0500" gives 零伍佰, while "0000" gives an
                // empty string.
                if (val == 0) {
                    zeroCnt++;
                } else {
                    if (zeroCnt > 0) {
                        sb.append(zeroChr);
                        zeroCnt = 0;
                    }
                    sb.append(numbers[val]);
                    sb.append(units[length - 1 - i]);
                }
            }
        }

        return sb.toString().trim();/* 去除末尾的空格:' ' */
    }

    /**
     * 转化数字
     */
    public String toNumber(String intValue) {
        int length = intValue.length();
        String[] groups = new String[4];
        // For "12345" the groups are "2345", "1", "" and "", which gives 壹万贰仟叁佰肆拾伍.
        groups[0] = intValue.substring(Math.max(0, length - 4), length);/* 取后0-4位 */
        groups[1] = intValue.substring(Math.max(0, length - 8), Math.max(0, length - 4));/* 取后4-8位 */
        groups[2] = intValue.substring(Math.max(0, length - 12), Math.max(0, length - 8));/* 取后8-12位 */
        groups[3] = intValue.substring(0, Math.max(0, length - 12));/* 取后12位以前 */

        StringBuilder sb = new StringBuilder((int) (length * 1.5));

        sb.append(groupToNumber(groups, 3));
        sb.append(groupToNumber(groups, 2));
        sb.append(groupToNumber(groups, 1));
        sb.append(groupToNumber(groups, 0));

        return sb.toString();
    }

    private String groupToNumber(String[] groups, int group) {
        StringBuilder sb = new StringBuilder();
        if (groups[group] != null && groups[group].length() > 0) {
            String str = trans(groups[group]);
            if (str != null && str.length() > 0) {
                sb.append(str);
                // An empty spelling, as for an all-zero group, gets no suffix, so no stray 万 is
                // written.
                if (group != 0) {
                    sb.append(NumberTranslate.groups[group]);
                }
            }
        }
        return sb.toString();
    }
}
