/*
 * Seeds two time zones, two countries (one with a zone and one without) and a small tree of
 * divisions. It then checks time-zone lookup one division at a time through the service, and in
 * batch through I18nServiceHelper. The expectations show the order of lookup: the division's own
 * zone first, then its parent's, then its country's, and null when none of these is set.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.IAdminDivisionService;
import kd.bos.i18n.api.model.TimeZone;
import kd.bos.service.ServiceFactory;

class AdminDivisionServiceTest {

    private static final IAdminDivisionService SERVICE = ServiceFactory.getService(IAdminDivisionService.class);

    @BeforeAll
    static void seed() {
        DynamicObject shanghai = Seed.save("inte_timezone", "id", 21L, "number", "Asia/Shanghai");
        DynamicObject urumqi = Seed.save("inte_timezone", "id", 22L, "number", "Asia/Urumqi");
        Seed.save("bd_country", "id", 1000001L, "number", "CN", "timezone", shanghai);
        Seed.save("bd_country", "id", 1000002L, "number", "AQ");
        Seed.save("bd_admindivision", "id", 1001L, "level", 1, "country", 1000001L);
        Seed.save("bd_admindivision", "id", 1002L, "level", 2, "country", 1000001L, "parent", 1001L);
        // 1003 has its own zone, which differs from its country's zone, so it shows that the
        // division's own zone comes first.
        Seed.save("bd_admindivision", "id", 1003L, "level", 2, "country", 1000001L, "parent", 1001L, "timezone", urumqi);
        Seed.save("bd_admindivision", "id", 1004L, "level", 1, "country", 1000002L);
        // 1005 has no parent and its country has no zone, so nothing supplies a zone for it.
        Seed.save("bd_admindivision", "id", 1005L, "level", 2, "country", 1000002L);
        // 1006's parent 1003 has Urumqi while the country has Shanghai, so 1006 shows the parent
        // taking precedence over the country.
        Seed.save("bd_admindivision", "id", 1006L, "level", 3, "country", 1000001L, "parent", 1003L);
    }

    @Test
    void getAdminDivisionTimeZoneFromTheDivisionTheCountryOrTheParent() {
        TimeZone own = SERVICE.getAdminDivisionTimeZone(1003L);
        assertEquals(Long.valueOf(22L), own.getId());
        assertEquals("Asia/Urumqi", own.getNumber());
        assertEquals("Asia/Shanghai", SERVICE.getAdminDivisionTimeZone(1001L).getNumber());
        assertEquals("Asia/Shanghai", SERVICE.getAdminDivisionTimeZone(1002L).getNumber());
        // A division with no zone anywhere gives null, not an exception.
        assertNull(SERVICE.getAdminDivisionTimeZone(1004L));
        assertNull(SERVICE.getAdminDivisionTimeZone(1005L));
        // A null id and an unknown id both throw KDBizException, each with its own message.
        assertEquals("行政区划不能为空。", assertThrows(KDBizException.class, () -> SERVICE.getAdminDivisionTimeZone(null)).getMessage());
        assertEquals("行政区划不存在。", assertThrows(KDBizException.class, () -> SERVICE.getAdminDivisionTimeZone(9L)).getMessage());
    }

    @Test
    void batchGetAdminDivisionTimeZoneFromTheDivisionOrTheCountry() {
        Map<Long, String> expected = new HashMap<>();
        expected.put(1001L, "Asia/Shanghai");
        expected.put(1002L, "Asia/Shanghai");
        expected.put(1003L, "Asia/Urumqi");
        // a division without its own zone takes its parent's, as the single call does
        expected.put(1006L, "Asia/Urumqi");
        // 1004, which has no zone, and 9, which is not stored, are both absent from the map; the
        // batch leaves them out instead of throwing or mapping them to null.
        assertEquals(expected, I18nServiceHelper.batchGetAdminDivisionTimeZone(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1006L, 9L)));
    }
}
