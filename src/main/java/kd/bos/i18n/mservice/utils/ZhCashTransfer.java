/*
 * Spells a decimal amount string as a Chinese uppercase amount. The output is an optional currency
 * name, a minus marker when the amount is negative, and the integer part with its unit. It ends
 * with the tenths and hundredths digits and their units, or with the whole-amount marker when both
 * are zero. Digit conversion is delegated to a shared NumberTranslate instance.
 */
package kd.bos.i18n.mservice.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 中文大写金额转换
 */
public class ZhCashTransfer {
    private static final char LING = '零';
    private static final char ZHENG = '整';
    private static final char MINUS = '负';
    private static NumberTranslate numberTranslate = new NumberTranslate();

    /**
     * @param currencyNumber 币种编码
     * @param intUnit        整数单位
     * @param tenthsUnit     小数点首位单位
     * @param percentileUnit 小数点第二位单位
     * @param amount         转换的金额
     * @return 中文大写金额
     */
    public static String transfer(String currencyNumber, String intUnit, String tenthsUnit,
                                  String percentileUnit, String amount) {

        // amount must contain a point followed by at least two digits, such as "12.30". Without a
        // point, indexOf returns -1 and substring throws; any further decimals are ignored.
        int pointIndex = amount.indexOf('.');
        String intStr = amount.substring(0, pointIndex);
        String tenthsStr = amount.substring(pointIndex + 1, pointIndex + 2);
        String percentileStr = amount.substring(pointIndex + 2, pointIndex + 3);
        boolean hasDec = true;
        if ("0".equals(tenthsStr) && "0".equals(percentileStr)) {
            hasDec = false;
        }

        boolean isMinus = false;
        // A sign is assumed to be the first character and is cut off.
        intStr = intStr.replaceFirst("^\\+", "");
        if (intStr.contains("-")) {
            intStr = intStr.substring(1);
            isMinus = true;
        }

        StringBuilder sb = new StringBuilder();
        // The currency name is prefixed only when a number is given and a bd_currency record
        // matches; its Simplified Chinese name is used whatever the locale.
        if (StringUtils.isNotEmpty(currencyNumber)) {
            DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency",
                    new QFilter[]{
                            new QFilter("number", "=", currencyNumber)
                    });
            if (currency != null) {
                sb.append(currency.getLocaleString("name").getLocaleValue_zh_CN());
            }
        }
        // A zero amount such as "0.00" or "-0.00" gives 零, then intUnit, then 整, dropping the
        // sign.
        if (!hasDec && intStr.equals("0")) {
            sb.append(LING).append(intUnit);
        } else if (!isMinus) {
            sb.append(numberTranslate.toNumber(intStr)).append(intUnit);
        } else {
            sb.append(MINUS).append(numberTranslate.toNumber(intStr)).append(intUnit);
        }
        if (hasDec) {
            // Example: "100.05" yields the integer part, then 零, the digit for 5 and
            // percentileUnit. Without tenthsUnit, "12.30" passes "30" to toNumber as one number,
            // followed by percentileUnit.
            if ("0".equals(tenthsStr)) {
                if (!"0".equals(percentileStr)) {
                    sb.append(LING).append(numberTranslate.toNumber(percentileStr)).append(percentileUnit);
                }
            } else {
                boolean hasTenthsUnit = StringUtils.isNotEmpty(tenthsUnit);
                if (hasTenthsUnit) {
                    sb.append(numberTranslate.toNumber(tenthsStr)).append(tenthsUnit);
                    if (!"0".equals(percentileStr)) {
                        sb.append(numberTranslate.toNumber(percentileStr)).append(percentileUnit);
                    }
                } else {
                    sb.append(numberTranslate.toNumber(tenthsStr + percentileStr)).append(percentileUnit);
                }
            }
        } else {
            sb.append(ZHENG);
        }
        return sb.toString();
    }
}
