/*
 * Tests the formatting functions of I18nServiceHelper, which read the current user's format config
 * from the request context. It also tests how default configs are written for new users and how
 * the default country is read. Seeds, saved before all tests, give user 5 his own formats, two
 * enabled languages (only zh_CN marked for default sending), and a default config tied to plan 41.
 * The save test writes rows that it then checks, and the same data stays stored for the other
 * tests.
 */
package kd.bos.i18n.mservice;

import static kd.bos.i18n.mservice.Seed.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class I18nServiceHelperTest {

    @BeforeAll
    static void seed() {
        // User 5's own config sets the date pattern dd/MM/yyyy and the time pattern HH.mm.ss.
        Seed.save("inte_formatcfg", "user", 5L, "dateformat", "dd/MM/yyyy", "timeformat", "HH.mm.ss");
        Seed.save("inte_enabledlanguage", "id", 31L, "number", "zh_CN", "isdefaultsend", "1");
        Seed.save("inte_enabledlanguage", "id", 32L, "number", "en_US", "isdefaultsend", "0");
        // The default config names plan 41, the yyyy/MM/dd pattern, the CNY prefix flag and demo
        // currency 1, which the save test expects to be copied.
        Seed.save("inte_formatcfg_default", "plan", Seed.object("inte_formatplan", "id", 41L), "dateformat", "yyyy/MM/dd",
            "timeformat", "HH:mm", "currcnyshowprefix", true, "democurrency", Seed.object("bd_currency", "id", 1L));
    }

    @Test
    void formatsInTheUsersFormat() {
        RequestContext.set(new RequestContext("tenant", 5L));
        // the seconds roll leniently into minutes and hours
        assertEquals("01.01.01", I18nServiceHelper.timeFormat(3661));
        assertEquals("04/03/2027", I18nServiceHelper.dateFormat(date("2027-03-04")));
        assertEquals("1,234,567.891", I18nServiceHelper.numberFormat(1234567.891));
        // Currency output keeps two decimals: 1234.5 becomes 1,234.50.
        assertEquals("1,234.50", I18nServiceHelper.currencyFormat(1234.5));
    }

    @Test
    void saveUserFormatConfigByDefaultWritesLanguageAndFormatOnce() {
        I18nServiceHelper.saveUserFormatConfigByDefault(Arrays.asList(11L, 12L));
        DynamicObject[] languages = BusinessDataServiceHelper.load("inte_userlang", "user,lang", null);
        // One language row per user; both point to language 31, the one marked isdefaultsend.
        assertEquals(2, languages.length);
        assertEquals(31L, languages[0].getDynamicObject("lang").getPkValue());
        DynamicObject format = formats(11L)[0];
        assertEquals(41L, format.getDynamicObject("plan").getPkValue());
        // democurrency is stored as the id 1L, not as a record.
        assertEquals(1L, format.get("democurrency"));
        assertEquals(Boolean.TRUE, format.get("cnyshowprefix"));
        // The time zone saved is the JVM's default zone id.
        assertEquals(TimeZone.getDefault().getID(), format.get("timezone"));
        RequestContext.set(new RequestContext("tenant", 12L));
        // User 12 has no config of his own until now, so dateFormat now follows the default's
        // yyyy/MM/dd.
        assertEquals("2027/03/04", I18nServiceHelper.dateFormat(date("2027-03-04")));

        // a user already configured keeps his rows, and a new user in the same batch gets his own
        I18nServiceHelper.saveUserFormatConfigByDefault(Arrays.asList(11L, 13L));
        assertEquals(1, formats(11L).length);
        assertEquals(1, formats(13L).length);
        // Only user 13's language row is added to the two already stored.
        assertEquals(3, BusinessDataServiceHelper.load("inte_userlang", "user,lang", null).length);
    }

    @Test
    void getDefaultCountryFromThePublicParameter() {
        // With no param.defaultcountry property the default country is 1000001.
        assertEquals(Long.valueOf(1000001L), I18nServiceHelper.getDefaultCountry());
        System.setProperty("param.defaultcountry", "1000002");
        assertEquals(Long.valueOf(1000002L), I18nServiceHelper.getDefaultCountry());
        // The property is cleared so other tests read the default again.
        System.clearProperty("param.defaultcountry");
    }

    private static DynamicObject[] formats(Long user) {
        // Loads only the user field of a given user's format rows; the tests check only how many
        // rows there are and their plan.
        return BusinessDataServiceHelper.load("inte_formatcfg", "user", new QFilter("user", "=", user).toArray());
    }
}
