/*
 * Checks tax-number validation by a format code or a country code against formats saved once
 * before all tests. Each format belongs to a country through its group reference and holds rows of
 * a regular expression and a display name. The expected error messages name each tried row as the
 * format number, a dash and the row's two-digit position.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TaxNumberServiceTest {

    @BeforeAll
    static void seed() {
        DynamicObject cn = Seed.save("bd_country", "id", 1L, "number", "CN");
        DynamicObject hk = Seed.save("bd_country", "id", 2L, "number", "HK");
        // CN01 has one row, CN02 two and HK01 none, so the tests can cover a single rule, several
        // rules across a country and no rules at all.
        DynamicObject cn01 = Seed.object("cts_tax_number_format", "number", "CN01", "group", cn);
        Seed.row(cn01, "entryentity", "regularexpression", "[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}",
            "displayformat", "统一社会信用代码");
        DynamicObject cn02 = Seed.object("cts_tax_number_format", "number", "CN02", "group", cn);
        Seed.row(cn02, "entryentity", "regularexpression", "\\d{15}", "displayformat", "15位数字");
        Seed.row(cn02, "entryentity", "regularexpression", "\\d{20}", "displayformat", "20位数字");
        DynamicObject hk01 = Seed.object("cts_tax_number_format", "number", "HK01", "group", hk);
        SaveServiceHelper.save(new DynamicObject[] {cn01, cn02, hk01});
    }

    @Test
    void verifyTaxNumberChecksTheUnifiedCodeOfCN01() {
        assertEquals("true", I18nServiceHelper.VerifyTaxNumber("CN01", "91350100M000100Y43").get("isSuccess"));
        // This number and the one above both fit the CN01 pattern in length and characters, so its
        // expected failure means the check goes beyond the regular expression.
        Map<String, String> wrongCheckCode = I18nServiceHelper.VerifyTaxNumber("CN01", "91350100M000100Y44");
        assertEquals("false", wrongCheckCode.get("isSuccess"));
        assertEquals("号码格式不符合CN01-01：统一社会信用代码格式规则，请修改。", wrongCheckCode.get("errorMsg"));
        assertEquals("true", I18nServiceHelper.VerifyTaxNumber("CN01", "91110108MA01ABCD1E").get("isSuccess"));
    }

    @Test
    void aGroupCodeTriesEveryFormatOfTheGroup() {
        // CN is a country number rather than a format number, so all three rows of CN01 and CN02
        // are tried; 123456789012345 has fifteen digits and matches CN02-01.
        assertEquals("true", I18nServiceHelper.VerifyTaxNumber("CN", "123456789012345").get("isSuccess"));
        Map<String, String> none = I18nServiceHelper.VerifyTaxNumber("CN", "12345");
        assertEquals("false", none.get("isSuccess"));
        assertEquals("号码格式不符合CN01-01：统一社会信用代码或者CN02-01：15位数字或者CN02-02：20位数字格式规则，请修改。",
            none.get("errorMsg"));
    }

    @Test
    void formatsWithoutRulesOrUnknownCodesPassAndBlanksFail() {
        // HK01 exists but has no rows, and JP matches neither a format nor a country; both are
        // expected to accept any number.
        assertEquals("true", I18nServiceHelper.VerifyTaxNumber("HK01", "anything").get("isSuccess"));
        assertEquals("true", I18nServiceHelper.VerifyTaxNumber("JP", "anything").get("isSuccess"));
        assertEquals("编码和税号不能为空。", I18nServiceHelper.VerifyTaxNumber("CN01", "").get("errorMsg"));
    }
}
