/*
 * Tests personal identity number checks in I18nServiceHelper and the ID card rules in
 * IDCardCommonUtil. Seeds, saved before all tests, store China's identity types CN01 (18 or 15
 * digit rules) and CN02 (passport), a disabled CN03, and two rule-less types under country id 2.
 * Identity number checks run the number against each rule of the type; for CN01 a valid number
 * must also pass IDCardCommonUtil. A result map carries isSuccess and msg, and getIdentityNumber
 * also carries data.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.i18n.mservice.utils.IDCardCommonUtil;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class IdentityServiceTest {

    private static final Long CHINA = 1000001L;

    @BeforeAll
    static void seed() {
        DynamicObject china = Seed.save("bd_country", "id", CHINA, "number", "CN");
        // Types are built unsaved so their rule rows can be added before one save at the end.
        DynamicObject cn01 = Seed.object("cts_personal_identity", "number", "CN01", "name", "居民身份证", "group", china,
            "enable", "1");
        // the pattern accepts any well-formed number; the check character is IDCardCommonUtil's
        Seed.row(cn01, "entryentity", "regularexpression", "\\d{17}[\\dX]", "serialno", "1", "displayformat", "18位");
        Seed.row(cn01, "entryentity", "regularexpression", "\\d{15}", "serialno", "2", "displayformat", "15位");
        DynamicObject cn02 = Seed.object("cts_personal_identity", "number", "CN02", "name", "护照", "group", china,
            "enable", "1");
        Seed.row(cn02, "entryentity", "regularexpression", "[EG]\\d{8}", "serialno", "1", "displayformat", "E或G加8位数字");
        DynamicObject cn03 = Seed.object("cts_personal_identity", "number", "CN03", "name", "停用证件", "group", china,
            "enable", "0");
        // HK01 and HK02 point to country 2 by plain id and have no rule rows.
        DynamicObject hk01 = Seed.object("cts_personal_identity", "number", "HK01", "name", "无规则证件", "group", 2L,
            "enable", "1");
        DynamicObject hk02 = Seed.object("cts_personal_identity", "number", "HK02", "name", "无规则证件", "group", 2L,
            "enable", "1");
        SaveServiceHelper.save(new DynamicObject[] {cn01, cn02, cn03, hk01, hk02});
    }

    @Test
    void validIdentityCardNoChecksCN01ThroughTheExtensionPlugin() {
        // The number fits the 18-digit rule and its check character X is correct.
        Map<String, Object> valid = I18nServiceHelper.validIdentityCardNo(CHINA, "CN01", "11010519491231002X");
        assertEquals(Boolean.TRUE, valid.get("isSuccess"));
        assertEquals("证件号码格式校验成功。", valid.get("msg"));

        // Only the last character differs from the valid number, so the pattern matches and the
        // check-code message is given.
        Map<String, Object> wrongCheck = I18nServiceHelper.validIdentityCardNo(CHINA, "CN01", "110105194912310021");
        assertEquals(Boolean.FALSE, wrongCheck.get("isSuccess"));
        assertEquals("身份证号码的校验码错误。", wrongCheck.get("msg"));

        // by country alone every type is tried; other types skip the CN01 check
        assertEquals(Boolean.TRUE, I18nServiceHelper.validIdentityCardNo(CHINA, null, "E12345678").get("isSuccess"));
    }

    @Test
    void getIdentityNumberListsTheEnabledTypesOfACountry() {
        Map<String, Object> result = I18nServiceHelper.getIdentityNumber(CHINA);
        assertEquals(Boolean.TRUE, result.get("isSuccess"));
        Collection<?> types = (Collection<?>) result.get("data");
        assertEquals(Arrays.asList("CN01", "CN02"),
            types.stream().map(type -> ((DynamicObject) type).getString("number")).sorted().collect(Collectors.toList()));
        // An id of 0 is refused with the 无效参数 message.
        assertEquals("无效参数", I18nServiceHelper.getIdentityNumber(0L).get("msg"));
    }

    @Test
    void validIdentityCardNoBranches() {
        assertEquals("国家地区和证件类型编码不能同时为空且身份证号码不能为空，请输入有效的参数。",
            I18nServiceHelper.validIdentityCardNo(null, " ", "123").get("msg"));
        // Disabled CN03 is treated the same as a type with no usable rule.
        assertEquals("个人证件号码格式无效。", I18nServiceHelper.validIdentityCardNo(CHINA, "CN03", "123").get("msg"));
        // two types without rules
        assertEquals("个人证件号码格式无效。", I18nServiceHelper.validIdentityCardNo(2L, null, "123").get("msg"));
        Map<String, Object> noMatch = I18nServiceHelper.validIdentityCardNo(CHINA, "CN01", "12345");
        assertEquals(Boolean.FALSE, noMatch.get("isSuccess"));
        // The message lists each rule as serial number and display format, joined by 或者: 1：18位 and
        // 2：15位.
        assertEquals("号码格式不符合1：18位或者2：15位格式规则，请修改。", noMatch.get("msg"));
    }

    @Test
    void idCardRules() {
        // An empty error message means valid; a lowercase x check character is accepted.
        assertEquals("", new IDCardCommonUtil("11010519491231002x").getErrorMsg());
        // A 15-digit all-number ID is accepted.
        assertEquals("", new IDCardCommonUtil("440304900307123").getErrorMsg());
        String length = "身份证号码应为18位（17位数字和校验码0-9或X）或15位数字。";
        // 16 digits fit neither length and give the length message.
        assertEquals(length, new IDCardCommonUtil("1101051949123100").getErrorMsg());
        // Province code 99 is unknown.
        assertEquals("身份证号码的省份编码不存在。", new IDCardCommonUtil("99010519491231002X").getErrorMsg());
        // 30 Feb 1949 is not a real date, so the birth date is refused.
        assertEquals("身份证号码的出生日期无效。", new IDCardCommonUtil("110105194902300020").getErrorMsg());
    }
}
