/*
 * Seeds addresses, zones of two zone types and the advanced-address switch once for the whole
 * class, then checks the zone lookups and the switch through I18nServiceHelper. Zone 903 is the
 * only type-71 leaf whose condition matches address 801, and the lookup returns it together with
 * the zones on its long-number path. Type 72 has one live match, plus an expired zone and a
 * disabled zone that both match the address by id.
 */
package kd.bos.i18n.mservice;

import static kd.bos.i18n.mservice.Seed.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AddressServiceTest {

    private static final Long ADDRESS = 801L;
    /**
     * This date falls inside every zone's 2020 to 2099 window but after the end date that zone 912
     * is given.
     */
    private static final Date TODAY = date("2027-06-01");

    @BeforeAll
    static void seed() {
        DynamicObject shenzhen = Seed.save("bd_admindivision", "id", 11L, "number", "0755");
        // Address 801 carries the city number 0755 and the street 深南大道, which are the values that
        // zones 903 and 911 test.
        Seed.save("cts_address", "id", ADDRESS, "city", shenzhen, "street", "深南大道");
        Seed.save("cts_address", "id", 802L, "city", 12L, "street", "长安街");
        zone(901L, "01", "01", false, 71L, "city.number", "0010");
        zone(902L, "0102", "01.0102", false, 71L, "street", "none");
        zone(903L, "010203", "01.0102.010203", true, 71L, "city.number", "0755");
        zone(904L, "02", "02", true, 71L, "city.number", "0010");
        zone(905L, "03", "03", true, 71L, null, null);
        zone(911L, "A1", "A1", true, 72L, "street", "深南大道");
        // Both zones match the address by id, so only the earlier end date and the disable flag
        // keep them out of the result.
        DynamicObject expired = zone(912L, "A2", "A2", true, 72L, "id", ADDRESS);
        expired.set("endtime", date("2026-12-31"));
        DynamicObject disabled = zone(913L, "A3", "A3", true, 72L, "id", ADDRESS);
        disabled.set("enable", "0");
        // The two zones were changed after their first save, so they are saved again to store
        // those changes.
        SaveServiceHelper.save(new DynamicObject[] {expired, disabled});
        Seed.save("cts_advance_address", "id", 1235511229410241536L, "enablefeature", "1");
    }

    /**
     * Every zone gets a window from 2020-01-01 to 2099-12-31 and enable "1"; field and value form
     * a single equality filter row.
     */
    private static DynamicObject zone(Long id, String number, String longNumber, boolean leaf, Long zoneType,
            String field, Object value) {
        // the stand-in's plain shape of a stored filter; a blank condition never matches
        String condition = field == null ? "" : "{\"filterRow\":[{\"fieldName\":\"" + field
            + "\",\"compareType\":\"=\",\"value\":\"" + value + "\"}]}";
        return Seed.save("cts_zone", "id", id, "number", number, "longnumber", longNumber, "isleaf", leaf,
            "zonetype", zoneType, "starttime", date("2020-01-01"), "endtime", date("2099-12-31"), "enable", "1",
            "conditionjson", condition);
    }

    @Test
    void getTheZoneGivesTheMatchedZoneAndItsAncestors() {
        // Zones 901 and 902 do not match the address themselves, but they are ancestors of 903 by
        // long number.
        assertEquals(new HashSet<>(Arrays.asList(901L, 902L, 903L)), I18nServiceHelper.getTheZone(71L, ADDRESS, TODAY));
        Map<Long, Set<Object>> zones = I18nServiceHelper.getTheZoneMap(Arrays.asList(71L, 72L), ADDRESS, TODAY);
        assertEquals(new HashSet<>(Arrays.asList(71L, 72L)), zones.keySet());
        // a zone out of its time window or disabled is not matched
        assertEquals(new HashSet<>(Arrays.asList(911L)), zones.get(72L));
    }

    @Test
    void noZoneMatches() {
        // No match gives null, not an empty set: address 802 fits no type-71 zone, and the 2019
        // date lies before the start of every zone.
        assertNull(I18nServiceHelper.getTheZone(71L, 802L, TODAY));
        assertNull(I18nServiceHelper.getTheZone(72L, ADDRESS, date("2019-01-01")));
        // The map form leaves out zone types that have no match, so an address id of 0 gives an
        // empty map.
        assertTrue(I18nServiceHelper.getTheZoneMap(Arrays.asList(71L), 0L, TODAY).isEmpty());
    }

    @Test
    void isEnabledAdvanceAddressReadsTheSwitch() {
        // The true value comes from the seeded switch record, whose enablefeature is "1".
        assertTrue(I18nServiceHelper.isEnabledAdvanceAddress());
    }
}
