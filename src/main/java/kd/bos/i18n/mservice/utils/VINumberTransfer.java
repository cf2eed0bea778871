/*
 * Spells a decimal amount string in Vietnamese words, followed by the currency word. convert
 * splits off the sign and the fraction, cuts the integer digits into groups of three from the
 * right, and has trans spell each group with its scale word. appendThreeDigit, appendTwoDigit and
 * getUnitTran apply the rules for lẻ, mười, mốt and lăm. transDecimal reads at most the first two
 * fraction digits.
 */
package kd.bos.i18n.mservice.utils;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 数字转越南语读法
 */
public class VINumberTransfer {

    private static final String[] NUMBERS = {"không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín"};
    /**
     * Indexed by group position from the right, so index i is the scale of 1000 to the power i.
     */
    private static final String[] UNITS = {"", "nghìn", "triệu", "tỷ", "nghìn tỷ", "triệu tỷ"};
    private static final String BLANK_SPACE = " ";
    private static final String ONLY = "đồng chẵn";
    private static final String DECIMAL = "đồng";
    private static final String POINT ="phẩy";
    private static final String MINUS ="âm";


    public static String convert(String number) {
        StringBuilder sb = new StringBuilder();
        //拆分整数部分与小数部分，整数部分去掉正负号后按三位一组转换
        String[] split = number.split("\\.");
        String integerPart = split[0].replaceFirst("[+-]", "");
        // Six groups cover up to 18 integer digits, highest first. For example, 1234567 gives the
        // groups 1, 234 and 567, read as một triệu hai trăm ba mươi bốn nghìn năm trăm sáu mươi
        // bảy.
        for (int i = 5; i >= 0; i--) {
            String group = getGroup(integerPart, i);
            trans(group, i, sb);
        }
        String result = sb.toString().trim();
        if (number.contains("-")) {
            result = String.join(BLANK_SPACE, MINUS, result);
        }
        // A nonzero fraction ends with phẩy ... đồng, so 1.25 gives một phẩy hai mươi lăm đồng;
        // otherwise the text ends with đồng chẵn.
        if (split.length > 1) {
            String decimalResult = transDecimal(split[1]);
            if (StringUtils.isNotEmpty(decimalResult)) {
                return String.join(BLANK_SPACE, result, POINT, decimalResult, DECIMAL);
            }
        }
        return String.join(BLANK_SPACE, result, ONLY);
    }

    private static String getGroup(String number, int index) {
        int len = number.length();
        int startIndex = Math.max(0, len - (index + 1) * 3);
        int endIndex = Math.max(0, len - index * 3);
        return number.substring(startIndex, endIndex);
    }

    private static String transDecimal(String number) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isBlank(number) || Integer.parseInt(number) == 0) {
            return "";
        }
        if (number.length() == 1) {
            return sb.append(NUMBERS[Integer.parseInt(number)]).toString();
        }
        // Only the first two fraction digits are read, stored units first to match appendTwoDigit.
        // For example, 05 gives không năm and 50 gives năm.
        String[] decimal = {number.substring(1, 2), number.substring(0, 1)};
        if (Integer.parseInt(decimal[1]) == 0) {
            sb.append(NUMBERS[0]).append(BLANK_SPACE).append(NUMBERS[Integer.parseInt(decimal[0])]);
        } else if (Integer.parseInt(decimal[0]) == 0) {
            sb.append(NUMBERS[Integer.parseInt(decimal[1])]);
        } else {
            appendTwoDigit(decimal, sb);
        }
        return sb.toString();
    }

    private static void trans(String number, int index, StringBuilder sb) {
        // Empty groups beyond the number's length and all-zero groups add nothing, not even their
        // scale word.
        if (StringUtils.isEmpty(number) || "000".equals(number)) {
            return;
        }
        int len = number.length();
        // Digits are held as units, tens, hundreds. A short leading group leaves the higher slots
        // empty and is handled by its length.
        String[] digits = {
            number.substring(Math.max(0, len - 1), len),
            number.substring(Math.max(0, len - 2), Math.max(0, len - 1)),
            number.substring(Math.max(0, len - 3), Math.max(0, len - 2))};
        switch (len) {
            case 1:
                sb.append(NUMBERS[Integer.parseInt(number)]);
                break;
            case 2:
                appendTwoDigit(digits, sb);
                break;
            case 3:
                appendThreeDigit(digits, sb);
                break;
        }
        sb.append(BLANK_SPACE).append(UNITS[index]).append(BLANK_SPACE);
    }

    private static void appendTwoDigit(String[] digits, StringBuilder sb) {
        int unit = Integer.parseInt(digits[0]);
        int ten = Integer.parseInt(digits[1]);
        sb.append(ten == 1 ? "mười" : NUMBERS[ten] + " mươi");
        String unitTran = getUnitTran(unit, ten);
        if (StringUtils.isNotEmpty(unitTran)) {
            sb.append(BLANK_SPACE).append(unitTran);
        }
    }

    private static void appendThreeDigit(String[] digits, StringBuilder sb) {
        int unit = Integer.parseInt(digits[0]);
        int ten = Integer.parseInt(digits[1]);
        int hundred = Integer.parseInt(digits[2]);
        sb.append(NUMBERS[hundred]).append(" trăm");
        // For example, 105 reads một trăm lẻ năm, while 100 stops after trăm.
        if (ten == 0 && unit > 0) {
            sb.append(" lẻ ").append(getUnitTran(unit, ten));
        }
        if (ten > 0) {
            sb.append(BLANK_SPACE);
            appendTwoDigit(digits, sb);
        }
    }

    /**
     * For example, 21 gives mốt, 15 and 25 give lăm, 11 keeps một, and a zero unit gives an empty
     * string.
     */
    private static String getUnitTran(int unit, int ten) {
        String tran = "";
        if (unit > 0) {
            tran = NUMBERS[unit];
        }
        if (unit == 1 && ten > 1) {
            tran = "mốt";
        }
        if (unit == 5 && ten > 0) {
            tran = "lăm";
        }
        return tran;
    }
}
