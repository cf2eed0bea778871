/*
 * Spells a signed amount in Thai words: the baht part read in six-digit groups joined by MILLION,
 * then the satang, with ONLY added to whole amounts. convert validates and splits the amount, read
 * splits the baht digits into six-digit groups recursively, and readGroup reads one group using
 * the Thai rules for the ones and tens places.
 */
package kd.bos.i18n.mservice.utils;

import java.math.BigInteger;

import kd.bos.dataentity.resource.ResManager;

/**
 * 泰文大写金额转换
 */
public class ThCashTransfer {
    private static final String[] NUMBERS = {"ศูนย์", "หนึ่ง", "สอง", "สาม", "สี่", "ห้า", "หก", "เจ็ด", "แปด", "เก้า"};
    private static final String[] UNITS = {"", "สิบ", "ร้อย", "พัน", "หมื่น", "แสน"};
    private static final String MILLION = "ล้าน";
    private static final String ET = "เอ็ด";
    private static final String YI = "ยี่";
    private static final String BAHT = "บาท";
    private static final String SATANG = "สตางค์";
    private static final String ONLY = "ถ้วน";
    private static final String MINUS = "ลบ";

    /**
     * @param currencyNumber 币种编码
     * @param amount         金额，可带正负号，零到两位小数
     * @param isTransCurrNum 为 "true" 时在前面加币种编码
     * @return 泰文大写金额，如 -21.50 为 ลบยี่สิบเอ็ดบาทห้าสิบสตางค์
     */
    public static String convert(String currencyNumber, String amount, String isTransCurrNum) {
        // Accepts an optional sign, one or more digits and up to two decimals; thousands
        // separators or a third decimal throw IllegalArgumentException with a localized message.
        if (!amount.matches("^[+-]?\\d+(\\.\\d{1,2})?$")) {
            throw new IllegalArgumentException(ResManager.loadKDString("金额输入错误。", "ThCashTransfer_0",
                "bos-mservice-i18n"));
        }
        boolean isMinus = amount.startsWith("-");
        String[] split = amount.replaceFirst("^[+-]", "").split("\\.");
        // BigInteger drops leading zeros and accepts any length; for example, "007" becomes "7"
        // and "000" becomes "0".
        String baht = new BigInteger(split[0]).toString();
        // A single decimal is padded with a zero, so "21.5" gives satang "50".
        String satang = split.length > 1 ? (split[1] + "0").substring(0, 2) : "00";

        StringBuilder sb = new StringBuilder();
        // A negative zero such as "-0.00" gets no minus word.
        if (isMinus && !("0".equals(baht) && "00".equals(satang))) {
            sb.append(MINUS);
        }
        // Whole amounts end with ONLY and read a zero baht part as NUMBERS[0]; when satang is
        // present, a zero baht part is left out, so "0.25" reads only the satang.
        if ("00".equals(satang)) {
            sb.append("0".equals(baht) ? NUMBERS[0] : read(baht)).append(BAHT).append(ONLY);
        } else {
            if (!"0".equals(baht)) {
                sb.append(read(baht)).append(BAHT);
            }
            // BigInteger strips the leading zero, so "05" is read as the single digit 5 and not as
            // a tens digit.
            sb.append(read(new BigInteger(satang).toString())).append(SATANG);
        }
        String result = sb.toString();
        // Only the exact text "true" adds the currency prefix; null does not.
        return "true".equals(isTransCurrNum) ? currencyNumber + " " + result : result;
    }

    /**
     * 读非零整数：每六位一组，组间加 ล้าน
     */
    private static String read(String digits) {
        // Callers pass digits with no leading zeros and never "0", which would read as an empty
        // string.
        if (digits.length() <= 6) {
            return readGroup(digits, false);
        }
        String high = digits.substring(0, digits.length() - 6);
        // The low six digits are read with hasHigher true, so in 1000001 the final 1 reads as ET
        // after MILLION. In 21000000 the low group is all zeros, so the words end right after
        // MILLION.
        return read(high) + MILLION + readGroup(digits.substring(digits.length() - 6), true);
    }

    /**
     * 读至多六位：个位的 1 在前面有非零数字时读 เอ็ด，十位的 1 只读 สิบ，十位的 2 读 ยี่สิบ
     *
     * @param hasHigher 更高的组里是否有数字
     */
    private static String readGroup(String digits, boolean hasHigher) {
        StringBuilder sb = new StringBuilder();
        boolean hasBefore = hasHigher;
        int length = digits.length();
        for (int i = 0; i < length; i++) {
            int digit = digits.charAt(i) - '0';
            int position = length - 1 - i;
            if (digit == 0) {
                continue;
            }
            // Trace for 21: the 2 in the tens place gives YI plus the tens unit, then the 1 in the
            // ones place, which has a digit before it, gives ET.
            if (position == 0 && digit == 1 && hasBefore) {
                sb.append(ET);
            } else if (position == 1 && digit == 1) {
                sb.append(UNITS[1]);
            } else if (position == 1 && digit == 2) {
                sb.append(YI).append(UNITS[1]);
            } else {
                sb.append(NUMBERS[digit]).append(UNITS[position]);
            }
            // Zero digits never reach this line, so they neither print anything nor count as an
            // earlier digit.
            hasBefore = true;
        }
        return sb.toString();
    }
}
