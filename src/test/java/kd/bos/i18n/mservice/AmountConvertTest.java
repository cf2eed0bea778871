/*
 * Seeds the unit names for CNY, JPY and HKD and the display name of CNY, then checks uppercase
 * amount conversion in Chinese, English, Thai and Vietnamese through I18nServiceHelper, both
 * singly and in batch. It also checks the error message returned for each kind of bad input. Small
 * helpers fix the language and the prefix choice, so each test lists only amounts and their
 * expected words.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.i18n.mservice.utils.AmountConvertResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AmountConvertTest {

    @BeforeAll
    static void seed() {
        DynamicObject config = Seed.object("cts_currency_config", "id", 1453710602135519232L);
        // Each row names a currency's main, tenths and hundredths units; JPY and HKD have an empty
        // tenths name.
        Seed.row(config, "cts_currency_config_entry", "currencynumber", "CNY", "currencyname", "元", "tenthsname", "角",
            "percentilename", "分");
        Seed.row(config, "cts_currency_config_entry", "currencynumber", "JPY", "currencyname", "日元", "tenthsname", "",
            "percentilename", "钱");
        Seed.row(config, "cts_currency_config_entry", "currencynumber", "HKD", "currencyname", "港元", "tenthsname", "",
            "percentilename", "仙");
        SaveServiceHelper.save(new DynamicObject[] {config});
        // This CNY name is what the Chinese prefix prints when the prefix is on.
        Seed.save("bd_currency", "number", "CNY", "name", "人民币");
    }

    @Test
    void amountConvertUppercaseInFourLanguages() {
        // Language and currency codes are matched regardless of case. The three-argument form
        // keeps the prefix, which for Chinese is the currency's name and not its code.
        assertEquals("人民币壹仟贰佰叁拾肆元伍角陆分", I18nServiceHelper.amountConvertUppercase("zh", "cny", "1234.56").getResult());
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", I18nServiceHelper.amountConvertUppercase("ZH", "CNY", "1234.56", "false").getResult());

        List<Map<String, String>> amounts = new ArrayList<>();
        // A null prefix flag still gives the English prefix but no Thai prefix. A single decimal
        // is read as tenths, so 0.5 becomes FIFTY cents.
        amounts.add(request("EN", "USD", "-1234.5", null));
        amounts.add(request("VI", "VND", "1000000", "true"));
        amounts.add(request("TH", "THB", "21.5", "true"));
        amounts.add(request("TH", "THB", "21.5", null));
        List<AmountConvertResult> results = I18nServiceHelper.batchAmountConvertUppercase(amounts);
        assertEquals("USD MINUS ONE THOUSAND TWO HUNDRED THIRTY-FOUR AND CENTS FIFTY ONLY", results.get(0).getResult());
        assertEquals("VND một triệu đồng chẵn", results.get(1).getResult());
        assertEquals("THB ยี่สิบเอ็ดบาทห้าสิบสตางค์", results.get(2).getResult());
        assertEquals("ยี่สิบเอ็ดบาทห้าสิบสตางค์", results.get(3).getResult());
    }

    @Test
    void chineseZeroAndUnitRules() {
        // A run of zeros between units reads as a single 零, and an empty jiao place before the fen
        // also reads as 零.
        assertEquals("壹亿元零伍分", zh("CNY", "100000000.05"));
        assertEquals("壹万零壹拾元零壹分", zh("CNY", "10010.01"));
        assertEquals("壹仟零壹元整", zh("CNY", "1001"));
        // The sign is dropped for zero, and a negative amount starts with 负.
        assertEquals("零元整", zh("CNY", "-0.00"));
        assertEquals("零元整", zh("CNY", "+0"));
        assertEquals("零元伍角", zh("CNY", "+0.50"));
        assertEquals("负贰拾元伍角", zh("CNY", "-20.5"));
        // Thirteen integer digits reach the 兆 unit, which is above 亿.
        assertEquals("壹兆贰仟叁佰肆拾伍亿陆仟柒佰捌拾玖万零壹拾贰元整", zh("CNY", "1234567890012"));
        // without a tenths unit both decimals are read as one number of the smallest unit
        assertEquals("壹港元贰拾伍仙", zh("HKD", "1.25"));
    }

    @Test
    void englishGroupsAndCents() {
        // fifteen digits at most; the sign is not counted
        assertEquals("MINUS ONE HUNDRED TWENTY-THREE TRILLION FOUR HUNDRED FIFTY-SIX BILLION SEVEN HUNDRED EIGHTY-NINE"
            + " MILLION TWELVE THOUSAND THREE HUNDRED FORTY-FIVE ONLY", en("-123456789012345"));
        // A zero integer part is still spelled ZERO, and a leading plus sign is dropped.
        assertEquals("ZERO AND CENTS FIVE ONLY", en("0.05"));
        assertEquals("ONE HUNDRED FIVE AND CENTS NINETEEN ONLY", en("+105.19"));
    }

    @Test
    void thaiTensRules() {
        // A 1 in the ones place reads as NUMBERS[1] when it stands alone, but as ET after any
        // higher digit, as 11 and 1000001 show.
        assertEquals("สิบเอ็ดบาทถ้วน", th("11"));
        assertEquals("หนึ่งบาทถ้วน", th("1"));
        assertEquals("ยี่สิบเอ็ดล้านบาทถ้วน", th("21000000"));
        assertEquals("หนึ่งล้านเอ็ดบาทถ้วน", th("1000001"));
        assertEquals("ศูนย์บาทถ้วน", th("0"));
        // A zero baht part is left out when satang is present, and 05 satang reads as a single 5;
        // the 1 in -5.01 has no digit before it, so it stays NUMBERS[1].
        assertEquals("ยี่สิบห้าสตางค์", th("0.25"));
        assertEquals("ลบห้าบาทหนึ่งสตางค์", th("-5.01"));
    }

    @Test
    void vietnameseLeMotAndLam() {
        // These expectations show that a zero tens digit after hundreds reads lẻ, a ones 1 after a
        // tens digit of 2 or more reads mốt, and a ones 5 after any tens digit reads lăm.
        assertEquals("một trăm lẻ năm đồng chẵn", vi("105"));
        assertEquals("hai mươi mốt đồng chẵn", vi("21"));
        assertEquals("mười lăm đồng chẵn", vi("15"));
        assertEquals("một trăm mười lăm đồng chẵn", vi("115"));
        assertEquals("một trăm triệu đồng chẵn", vi("100000000"));
        // Decimals are read as a whole number after phẩy, with the leading zero of 05 read as
        // không, and only whole amounts end in chẵn.
        assertEquals("âm hai mươi lăm phẩy hai mươi lăm đồng", vi("-25.25"));
        assertEquals("một phẩy không năm đồng", vi("1.05"));
    }

    @Test
    void errorPaths() {
        // Sixteen integer digits fail in English while seventeen fail in Vietnamese, and a yen
        // amount with decimals is refused in Chinese because JPY has no tenths unit.
        assertFailure("语言简码不能为空。", "", "CNY", "1");
        assertFailure("语言简码输入错误。", "FR", "EUR", "1");
        assertFailure("不支持币种EUR的大写转换。", "ZH", "EUR", "1");
        assertFailure("金额不能为空。", "EN", "USD", "");
        assertFailure("金额输入错误。", "EN", "USD", "12.345");
        assertFailure("金额输入错误。", "EN", "USD", "1234567890123456");
        assertFailure("金额输入错误。", "VI", "VND", "12345678901234567");
        assertFailure("中文大写数字接口不支持输入小数日元金额，请检查。", "ZH", "JPY", "100.5");
        assertFailure("金额输入错误。", "TH", "THB", "1,000");
    }

    /**
     * Uses the three-argument form and checks only that success is false and that the message is
     * exact.
     */
    private static void assertFailure(String message, String language, String currency, String amount) {
        AmountConvertResult result = I18nServiceHelper.amountConvertUppercase(language, currency, amount);
        assertFalse(result.isSuccess());
        assertEquals(message, result.getErrorMsg());
    }

    /**
     * The batch takes one map per request, and these four keys name the same inputs as the single
     * call does.
     */
    private static Map<String, String> request(String language, String currency, String amount, String isTransCurrNum) {
        Map<String, String> request = new HashMap<>();
        request.put("langAbbrCode", language);
        request.put("currencyNumber", currency);
        request.put("amount", amount);
        request.put("isTransCurrNum", isTransCurrNum);
        return request;
    }

    /**
     * The Chinese and English helpers pass "false" to drop the prefix. The Thai and Vietnamese
     * helpers use the three-argument form, which these expectations show adds no prefix for either
     * language.
     */
    private static String zh(String currency, String amount) {
        return I18nServiceHelper.amountConvertUppercase("ZH", currency, amount, "false").getResult();
    }

    private static String en(String amount) {
        return I18nServiceHelper.amountConvertUppercase("EN", "USD", amount, "false").getResult();
    }

    private static String th(String amount) {
        return I18nServiceHelper.amountConvertUppercase("TH", "THB", amount).getResult();
    }

    private static String vi(String amount) {
        return I18nServiceHelper.amountConvertUppercase("VI", "VND", amount).getResult();
    }
}
