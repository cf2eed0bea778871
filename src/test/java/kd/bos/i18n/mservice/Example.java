/*
 * Shows a host program using I18nServiceHelper end to end. Records are built in memory and stored
 * with one SaveServiceHelper.save call, the telephone format goes in through plain SQL, and a
 * request context is set. Only after those steps does it print a telephone parse, a tax number
 * check and an amount written out in words. Each call relies on the rows seeded above it.
 */
package kd.bos.i18n.mservice;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The host's part for three jobs: seeds a country, its mobile number format, a tax number format
 * and the Chinese currency configuration, sets a request context, then calls I18nServiceHelper.
 */
public class Example {

    public static void main(String[] args) {
        DynamicObject china = BusinessDataServiceHelper.newDynamicObject("bd_country");
        china.set("id", 1000001L);
        china.set("number", "CN");
        china.set("areacode", "+86");
        // The country is stored as enabled, with "1" as a string flag.
        china.set("enable", "1");

        DynamicObject taxFormat = BusinessDataServiceHelper.newDynamicObject("cts_tax_number_format");
        taxFormat.set("number", "CN01");
        taxFormat.set("group", china);
        DynamicObject taxRule = taxFormat.getDynamicObjectCollection("entryentity").addNew();
        // The pattern demands 2 characters from the set, then 6 digits, then 10 characters from
        // the set: 18 in all, as the display format says. The sample number splits as 91, 350100
        // and M000100Y43.
        taxRule.set("regularexpression", "[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}");
        taxRule.set("displayformat", "18位统一社会信用代码");

        DynamicObject currencyConfig = BusinessDataServiceHelper.newDynamicObject("cts_currency_config");
        currencyConfig.set("id", 1453710602135519232L);
        DynamicObject cny = currencyConfig.getDynamicObjectCollection("cts_currency_config_entry").addNew();
        cny.set("currencynumber", "CNY");
        cny.set("currencyname", "元");
        cny.set("tenthsname", "角");
        cny.set("percentilename", "分");

        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("number", "CNY");
        currency.set("name", "人民币");

        // All four records are saved in a single call.
        SaveServiceHelper.save(new DynamicObject[] {china, taxFormat, currencyConfig, currency});
        // The row gives country 1000001 mobile numbers of 11 digits in the listed prefix ranges,
        // with checking on. The sample 13812345678 has 11 digits and starts with 138, inside
        // 130-139.
        DB.execute(DBRoute.base, "insert into t_cts_telephoneformat (fcountryid, fdigit, fsegment, fischeck) values (?, ?, ?, ?)",
            new Object[] {1000001L, "11", "130-139,150-159,180-189", "1"});
        // The context is set after the data is seeded and before the service calls, which then run
        // under tenant "tenant" and user 1.
        RequestContext.set(new RequestContext("tenant", 1L));

        TelephoneParseResult telephone = I18nServiceHelper.parseTelephone("+86-13812345678");
        System.out.println("parseTelephone(+86-13812345678): area code " + telephone.getAreaCode() + ", number "
            + telephone.getTelephone() + ", countries " + telephone.getCountryList());
        System.out.println("VerifyTaxNumber(CN01, 91350100M000100Y43): "
            + I18nServiceHelper.VerifyTaxNumber("CN01", "91350100M000100Y43"));
        System.out.println("amountConvertUppercase(ZH, CNY, 1234.56): "
            + I18nServiceHelper.amountConvertUppercase("ZH", "CNY", "1234.56").getResult());
    }
}
