package kd.bos.i18n.mservice.utils;

import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MoneyConvertUtils {
    private static final Log logger = LogFactory.getLog(MoneyConvertUtils.class);

    private static final String BOS_MSERVICE_I18N = "bos-mservice-i18n";

    private static final String ZH = "ZH";

    private static final String EN = "EN";

    private static final String VI = "VI";

    private static final String TH = "TH";

    private static final String JPY = "JPY";

    private static final Pattern moneyPattern = Pattern.compile("^([+-]?([1-9]{1}\\d*)|[+-]?(0{1}))(\\.\\d{1,2})?$");

    private static final Boolean TRUE = Boolean.TRUE;

    private static final Boolean FALSE = Boolean.FALSE;

    /**
     * Interface of renminbi capitalization,convert money to uppercased result.
     * For example, RMB 1234.56 should be returned as '壹仟贰佰叁拾肆元伍角陆分'.
     *
     * @param langAbbrCode     language abbr code:ZH|EN|VI|TH, corresponding to the language of Simplified Chinese|English|Vietnamese|Thai.
     * @param currencyNumber   currency code, for example, CNY represent RMB, JPY represent Japanese yen.
     * @param amount           money, should be compliant with the regular expression: ^([+-]?([1-9]{1}\d*)|[+-]?(0{1}))(\.\d{1,2})?$. Only VND is different, compliant with the regular expression: ^[+-]?(0|[1-9]\d{0,15})(\.\d{1,2})?$.
     * @param isTransCurrNum indicates if the currency code should be returned with uppercased result: "true" for returning the currency code and "false" for returning the uppercased function.
     * @return uppercased result of a money.
     */
    public static AmountConvertResult moneyConvertUppercase(String langAbbrCode, String currencyNumber, String amount, String isTransCurrNum) {
        // Both codes must be non-null here; only empty values are turned into failed results
        // below.
        langAbbrCode = langAbbrCode.toUpperCase();
        currencyNumber = currencyNumber.toUpperCase();
        // parameter validation
        if (StringUtils.isEmpty(langAbbrCode)) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("语言简码不能为空。", "MoneyConvertUtils_0", BOS_MSERVICE_I18N));
        }
        if (!ZH.equalsIgnoreCase(langAbbrCode) && !EN.equalsIgnoreCase(langAbbrCode)
                && !VI.equalsIgnoreCase(langAbbrCode) && !TH.equalsIgnoreCase(langAbbrCode)) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("语言简码输入错误。", "MoneyConvertUtils_1", BOS_MSERVICE_I18N));
        }
        if (StringUtils.isEmpty(currencyNumber)) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("货币代码不能为空。", "MoneyConvertUtils_2", BOS_MSERVICE_I18N));
        }
        /*
         * If it is a Simplified Chinese scene, currency code must be existed in the cts_currency_config table.
         */
        if (ZH.equalsIgnoreCase(langAbbrCode)) {
            boolean hasCurrencyNumber = false;
            // ZH support depends on the cached currency-config record. The code must match the
            // currencynumber of one of its entries, ignoring case.
            DynamicObject currencyConfigDy = BusinessDataServiceHelper.loadSingleFromCache(1453710602135519232L, "cts_currency_config");
            for (DynamicObject currEntryDy : currencyConfigDy.getDynamicObjectCollection("cts_currency_config_entry")) {
                if (currEntryDy.getString("currencynumber").equalsIgnoreCase(currencyNumber)) {
                    hasCurrencyNumber = true;
                    break;
                }
            }
            if (!hasCurrencyNumber) {
                return new AmountConvertResult(FALSE, ResManager.loadResFormat("不支持币种%s的大写转换。", "MoneyConvertUtils_3", BOS_MSERVICE_I18N, currencyNumber));
            }
        }
        if (StringUtils.isEmpty(amount)) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("金额不能为空。", "MoneyConvertUtils_4", BOS_MSERVICE_I18N));
        }
        // amount support 16 bits at the most
        if ("VND".equalsIgnoreCase(currencyNumber) && !amount.matches("^[+-]?(0|[1-9]\\d{0,15})(\\.\\d{1,2})?$")) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("金额输入错误。", "MoneyConvertUtils_5", BOS_MSERVICE_I18N));
        }
        // Vietnamese and Thai leave here, before the general pattern, the 15-digit limit and the
        // two-decimal padding, so their converters get the amount exactly as given.
        if (VI.equalsIgnoreCase(langAbbrCode)) {
            return new AmountConvertResult(TRUE, "", transVI(currencyNumber, amount, isTransCurrNum));
        }
        if (TH.equalsIgnoreCase(langAbbrCode)) {
            return transTH(currencyNumber, amount, isTransCurrNum);
        }
        // for Simplified Chinese or English
        if (!moneyPattern.matcher(amount).matches()) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("金额输入错误。", "MoneyConvertUtils_5", BOS_MSERVICE_I18N));
        }
        // Integer support 15 bits at the most
        int pointIndex = amount.indexOf('.');
        // Only the digits count, not the sign, as in the VND pattern above.
        if (amount.split("\\.")[0].replaceFirst("[+-]", "").length() > 15) {
            return new AmountConvertResult(FALSE, ResManager.loadKDString("金额输入错误。", "MoneyConvertUtils_5", BOS_MSERVICE_I18N));
        }
        if (ZH.equalsIgnoreCase(langAbbrCode)) {
            // JPY doesn`t support decimal places for Simplified Chinese uppercasing
            if (JPY.equalsIgnoreCase(currencyNumber) && pointIndex != -1) {
                return new AmountConvertResult(FALSE, ResManager.loadKDString("中文大写数字接口不支持输入小数日元金额，请检查。", "MoneyConvertUtils_6", BOS_MSERVICE_I18N));
            }
        }
        // The pattern allows at most two decimals, so these two cases leave every amount with
        // exactly two: "20" becomes "20.00" and "20.5" becomes "20.50".
        if (pointIndex == -1) {
            // No decimal point("."), convert it to two decimal places,just like 20.00
            amount = amount + ".00";
        } else if (pointIndex == amount.length() - 2) {
            // one decimal place, just like 20.0
            amount += "0";
        }
        // Different conversion logic according to different language scene
        if (ZH.equalsIgnoreCase(langAbbrCode)) {
            return new AmountConvertResult(TRUE, "", transZh(currencyNumber, amount, isTransCurrNum));
        } else if (EN.equalsIgnoreCase(langAbbrCode)) {
            return new AmountConvertResult(TRUE, "", EnCashTransfer.transfer(currencyNumber, amount, isTransCurrNum));
        }
        return null;
    }

    /**
     * Convert money to Chinese capitalization.
     *
     * @param currencyNumber   currency code.
     * @param amount           the money to be converted.
     * @param isTransCurrNum   indicates if the currency code should be returned with uppercased result: "true" for returning the currency code and "false" for returning the uppercased function.
     * @return Chinese capitalization of money.
     */
    private static String transZh(String currencyNumber, String amount, String isTransCurrNum) {
        String intUnit = "";
        String tenthsUnit = "";
        String percentileUnit = "";
        /*
         * The name keywords of currency,unit and smaller unit of related currency codes are obtained according to the config data.
         */
        DynamicObject currencyConfigDy = BusinessDataServiceHelper.loadSingleFromCache(1453710602135519232L, "cts_currency_config");
        // If no entry matches, the three unit names stay empty. On the ZH path the earlier check
        // guarantees a match.
        for (DynamicObject currEntryDy : currencyConfigDy.getDynamicObjectCollection("cts_currency_config_entry")) {
            if (currEntryDy.getString("currencynumber").equalsIgnoreCase(currencyNumber)) {
                intUnit = currEntryDy.getString("currencyname");
                tenthsUnit = currEntryDy.getString("tenthsname");
                percentileUnit = currEntryDy.getString("percentilename");
                break;
            }
        }
        // Only the exact string "false" drops the currency code; null or "FALSE" keep it. The
        // Vietnamese path below uses the opposite default.
        if ("false".equals(isTransCurrNum)) {
            currencyNumber = "";
        }
        return ZhCashTransfer.transfer(currencyNumber, intUnit, tenthsUnit, percentileUnit, amount);
    }

    /**
     * Convert money to Vietnamese capitalization.
     *
     * @param currencyNumber   currency code.
     * @param number           the money to be converted.
     * @param isTransCurrNum   indicates if the currency code should be returned with uppercased result: "true" for returning the currency code and "false" for returning the uppercased function.
     * @return Vietnamese capitalization of money.
     */
    private static String transVI(String currencyNumber, String number, String isTransCurrNum) {
        String convert = VINumberTransfer.convert(number);
        // Only the exact string "true" adds the code in front, so null or "TRUE" yield the words
        // alone.
        return "true".equals(isTransCurrNum) ? currencyNumber + " " + convert : convert;
    }

    /**
     * Convert money to Thailand capitalization.
     *
     * @param currencyNumber   currency code.
     * @param amount           the money to be converted.
     * @param isTransCurrNum   indicates if the currency code should be returned with uppercased result: "true" for returning the currency code and "false" for returning the uppercased function.
     * @return Thailand capitalization of money.
     */
    private static AmountConvertResult transTH(String currencyNumber, String amount, String isTransCurrNum) {
        // Any exception from the Thai converter becomes a failed result that carries its message
        // instead of propagating.
        try {
            String convertResult = ThCashTransfer.convert(currencyNumber, amount, isTransCurrNum);
            return new AmountConvertResult(TRUE, "", convertResult);
        } catch (Exception e) {
            logger.error(e);
            return new AmountConvertResult(FALSE, e.getMessage());
        }
    }
}
