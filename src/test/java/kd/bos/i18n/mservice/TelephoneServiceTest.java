/*
 * Exercises telephone parsing and format checks against countries and rules seeded once before all
 * tests. Parsing splits a raw number into an area code and a number and lists the countries with
 * that area code. Verification runs a number against one or more countries' rules for length and
 * start segment, and the batch verify chains parsing and verification. Each expected message marks
 * which step rejected the input.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TelephoneServiceTest {

    @BeforeAll
    static void seed() {
        DynamicObject cn = Seed.save("bd_country", "id", 1L, "number", "CN", "areacode", "+86", "enable", "1");
        DynamicObject us = Seed.save("bd_country", "id", 2L, "number", "US", "areacode", "+1", "enable", "1");
        // CA's area code lacks the plus sign that US's has, so the parse tests can show that both
        // still count as area code 1.
        DynamicObject ca = Seed.save("bd_country", "id", 3L, "number", "CA", "areacode", "1", "enable", "1");
        // XX has no area code and DD is disabled, each seeded to reach one failure message.
        Seed.save("bd_country", "id", 4L, "number", "XX", "enable", "1");
        Seed.save("bd_country", "id", 5L, "number", "DD", "areacode", "+49", "enable", "0");
        DynamicObject format = Seed.object("cts_telephoneformat", "id", 1087691293334756353L);
        Object[][] rules = {{cn, "11", "130-139,150-159,180-189"}, {us, "10", "2-3"}, {ca, "10,11", "416,905"}};
        for (Object[] rule : rules) {
            Seed.row(format, "entryentity", "countryid", rule[0], "digit", rule[1], "segment", rule[2], "ischeck", "1");
            // Each checked rule is also inserted straight into the t_cts_telephoneformat table
            // under the country's id, so the rules exist both as entity rows and as table rows.
            DB.execute(DBRoute.base, "insert into t_cts_telephoneformat (fcountryid, fdigit, fsegment, fischeck) values (?, ?, ?, ?)",
                new Object[] {((DynamicObject) rule[0]).getPkValue(), rule[1], rule[2], "1"});
        }
        // an unchecked row is not applied
        Seed.row(format, "entryentity", "countryid", cn, "digit", "5", "segment", "9", "ischeck", "0");
        SaveServiceHelper.save(new DynamicObject[] {format});
    }

    @Test
    void parseTelephoneTakesAreaCodeNumberAndCountries() {
        TelephoneParseResult result = I18nServiceHelper.parseTelephone("+86-13812345678");
        assertTrue(result.isSuccess());
        assertEquals("+86", result.getAreaCode());
        assertEquals("13812345678", result.getTelephone());
        assertEquals(Arrays.asList("CN"), result.getCountryList());

        List<TelephoneParseResult> batch = I18nServiceHelper.batchParseTelephone(
            Arrays.asList("8613812345678", "+8613812345678", "+1-4165550123", "1-5555550123", "13812345678", " ", "123-"));
        // With no separator, the leading 86 is expected to be split off as the area code and kept
        // without a plus.
        assertEquals("86", batch.get(0).getAreaCode());
        assertEquals("13812345678", batch.get(0).getTelephone());
        assertEquals("+86", batch.get(1).getAreaCode());
        // a start segment picks the country among those sharing the area code, with or without "+"
        assertEquals(Arrays.asList("CA"), batch.get(2).getCountryList());
        // without a matching segment every country of the area code is given
        assertEquals(Arrays.asList("US", "CA"), batch.get(3).getCountryList());
        // 13812345678 on its own is expected to fail parsing, although 8613812345678 above parses.
        assertFalse(batch.get(4).isSuccess());
        assertEquals("手机号码格式错误，请输入+区号-手机号或区号-手机号。", batch.get(4).getErrorMsg());
        assertEquals("手机号码为空，请输入。", batch.get(5).getErrorMsg());
        assertEquals("手机号码格式错误，请输入+区号-手机号或区号-手机号。", batch.get(6).getErrorMsg());
    }

    @Test
    void verifyTelephoneNumberFormatChecksInOrder() {
        // Each case breaks one rule and is otherwise valid, so each message belongs to one check:
        // unknown or disabled country, blank number, missing area code, non-digits, wrong length,
        // wrong start segment.
        Map<String, String> ok = I18nServiceHelper.verifyTelephoneNumberFormat("13812345678", "CN");
        assertEquals("true", ok.get("code"));
        assertEquals("成功。", ok.get("message"));
        assertMessage("国家地区编码不存在。", "13812345678", "ZZ");
        // DD exists but its enable is 0, and it gets the same message as the unknown ZZ.
        assertMessage("国家地区编码不存在。", "13812345678", "DD");
        assertMessage("手机号码为空，请输入。", "", "CN");
        assertMessage("国家地区未维护区号。", "13812345678", "XX");
        assertMessage("手机号码应为数字，请修改非数字字符。", "138 1234 5678", "CN");
        assertMessage("手机号码位数不正确，应为“11”，请修改。", "1381234567", "CN");
        // 12012345678 has eleven digits but starts with 120, outside 130-139, 150-159 and 180-189.
        assertMessage("手机号码的起始号段错误，请修改。起始号段规则请在“国际化配置”-“手机号码格式”中查看。", "12012345678", "CN");
    }

    @Test
    void segmentRangesTakeTheWidthOfTheirLowerBound() {
        // "2-3" compares one digit, "416,905" three; "10,11" allows either length
        assertEquals("true", I18nServiceHelper.verifyTelephoneNumberFormat("3995550123", "US").get("code"));
        assertEquals("false", I18nServiceHelper.verifyTelephoneNumberFormat("4995550123", "US").get("code"));
        assertEquals("true", I18nServiceHelper.verifyTelephoneNumberFormat("90555501234", "CA").get("code"));
        assertEquals("false", I18nServiceHelper.verifyTelephoneNumberFormat("4175550123", "CA").get("code"));
    }

    @Test
    void aSecondCountryMayAcceptTheNumber() {
        // 4165550123 fails CN on its ten digits but fits CA in length and start segment 416.
        assertEquals("true", I18nServiceHelper.verifyTelephoneNumberFormat("4165550123", "CN", "CA").get("code"));
        // when none accepts it, the first country's failure is given
        Map<String, String> failed = I18nServiceHelper.verifyTelephoneNumberFormat("4175550123", "CN", "CA");
        assertEquals("手机号码位数不正确，应为“11”，请修改。", failed.get("message"));

        Map<String, Object> request = new HashMap<>();
        request.put("telephoneNumber", "4165550123");
        request.put("countryNumberList", Arrays.asList("US", "CA"));
        // Each batch request is a map with the keys telephoneNumber and countryNumberList; US
        // rejects this number's first digit 4 and CA accepts it.
        List<Map<String, String>> batch = I18nServiceHelper.batchVerifyTelephoneNumberFormat(Arrays.asList(request));
        assertEquals("true", batch.get(0).get("code"));
    }

    @Test
    void batchVerifyTelephoneNumberParsesThenVerifies() {
        List<TelephoneVerifyResult> results = I18nServiceHelper.batchVerifyTelephoneNumber(
            Arrays.asList("+86-13812345678", "+86-12012345678", "+55-11987654321", "13812345678"));
        // +86-12012345678 parses but fails its start segment; +55 matches no seeded country;
        // 13812345678 fails parsing, so no verification runs and the verify result is null.
        assertTrue(results.get(0).isParseSuccess());
        assertTrue(results.get(0).isVerifySuccess());
        assertTrue(results.get(1).isParseSuccess());
        assertFalse(results.get(1).isVerifySuccess());
        assertEquals("false", results.get(1).getVerifyResult().get("code"));
        assertFalse(results.get(2).isVerifySuccess());
        assertEquals("未在“国家和地区”基础资料中找到区号为“+55”的国家或地区,请检查区号输入或配置。", results.get(2).getErrorMsg());
        assertFalse(results.get(3).isParseSuccess());
        assertNull(results.get(3).getVerifyResult());
        assertEquals("手机号码格式错误，请输入+区号-手机号或区号-手机号。", results.get(3).getErrorMsg());
    }

    /**
     * Asserts that a single-country check fails with code "false" and exactly the given message.
     */
    private static void assertMessage(String message, String telephone, String country) {
        Map<String, String> result = I18nServiceHelper.verifyTelephoneNumberFormat(telephone, country);
        assertEquals("false", result.get("code"));
        assertEquals(message, result.get("message"));
    }
}
