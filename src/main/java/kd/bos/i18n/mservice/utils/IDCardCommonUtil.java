/*
 * Validates a mainland identity-card number once, when the object is constructed, and keeps the
 * first failure message, or an empty string if the number is valid. check runs its tests in a
 * fixed order (format, province prefix, birth date, then the check character for 18-digit numbers)
 * and stops at the first test that fails.
 */
package kd.bos.i18n.mservice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * 中国大陆居民身份证号码校验：18位（17位数字加校验码，按 ISO 7064 MOD 11-2）或15位旧号码，
 * 前两位为已知省份编码，出生日期真实且不晚于今天。
 */
public class IDCardCommonUtil {
    private static final String BOS_MSERVICE_I18N = "bos-mservice-i18n";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList("11", "12", "13", "14", "15", "21",
        "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52",
        "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"));

    private final String errorMsg;

    public IDCardCommonUtil(String idNumber) {
        // Upper-casing lets a lowercase x check character pass; a null idNumber throws
        // NullPointerException here.
        this.errorMsg = check(idNumber.toUpperCase());
    }

    /**
     * @return 号码无效的原因，有效时为空字符串
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    private static String check(String idNumber) {
        // The format test runs first, so the substring calls that follow always have enough
        // characters.
        if (!idNumber.matches("\\d{17}[\\dX]|\\d{15}")) {
            return ResManager.loadKDString("身份证号码应为18位（17位数字和校验码0-9或X）或15位数字。", "IDCardCommonUtil_0",
                BOS_MSERVICE_I18N);
        }
        if (!PROVINCES.contains(idNumber.substring(0, 2))) {
            return ResManager.loadKDString("身份证号码的省份编码不存在。", "IDCardCommonUtil_1", BOS_MSERVICE_I18N);
        }
        // A 15-digit number holds a two-digit year at positions 6 to 11, which is read as 19xx;
        // for example, the digits 850312 there give 19850312.
        String birthday = idNumber.length() == 18 ? idNumber.substring(6, 14) : "19" + idNumber.substring(6, 12);
        if (!isValidBirthday(birthday)) {
            return ResManager.loadKDString("身份证号码的出生日期无效。", "IDCardCommonUtil_2", BOS_MSERVICE_I18N);
        }
        // Only 18-digit numbers carry a check character, so 15-digit numbers skip this test.
        if (idNumber.length() == 18 && idNumber.charAt(17) != checkCode(idNumber)) {
            return ResManager.loadKDString("身份证号码的校验码错误。", "IDCardCommonUtil_3", BOS_MSERVICE_I18N);
        }
        return "";
    }

    /**
     * 出生日期须为真实日期（不按宽松规则进位），且不晚于今天
     */
    private static boolean isValidBirthday(String birthday) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Non-lenient parsing rejects a date such as 19990230 instead of rolling it over into
        // March.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            // The parsed date falls at midnight, so a birth date of today is not after now and
            // passes.
            return !format.parse(birthday).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static char checkCode(String idNumber) {
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight, the products are summed, and
        // the sum mod 11 picks the character; for example, a sum of 167 gives 167 % 11 = 2, so the
        // last character must be X.
        return CHECK_CODES.charAt(sum % 11);
    }
}
