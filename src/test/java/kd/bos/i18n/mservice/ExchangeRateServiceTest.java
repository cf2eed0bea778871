/*
 * Tests cross exchange rates that I18nServiceHelper builds through table 50's base currency, CNY.
 * The class seeds three currencies, one cross entry that can be used (USD to EUR), and stored
 * rates to CNY. getCrossRate pairs the legs passed to it with each other or with stored legs of
 * the same dates. getCrossRateByIds takes stored rows as if they had been passed in. Results are
 * maps whose excval is a string rounded to a set number of decimals.
 */
package kd.bos.i18n.mservice;

import static kd.bos.i18n.mservice.Seed.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ExchangeRateServiceTest {

    /**
     * These fields hold the saved records so later seed rows can point to them.
     */
    private static DynamicObject table;
    private static DynamicObject cny;
    private static DynamicObject usd;
    private static DynamicObject eur;

    @BeforeAll
    static void seed() {
        cny = Seed.save("bd_currency", "id", 1L, "number", "CNY");
        usd = Seed.save("bd_currency", "id", 2L, "number", "USD");
        eur = Seed.save("bd_currency", "id", 3L, "number", "EUR");
        // The table's cur field sets CNY as its base currency.
        table = Seed.save("bd_exratetable", "id", 50L, "cur", cny);
        DynamicObject cross = Seed.object("bd_exrate_cross", "id", 1615103559727292416L);
        // USD to EUR is the one usable pair: its source, target and base currencies all differ.
        Seed.row(cross, "bd_exrate_crossentry", "exratetable", table, "orgcur", usd, "targetcur", eur);
        // rows whose source, target or base currency are the same form no cross rate
        Seed.row(cross, "bd_exrate_crossentry", "exratetable", table, "orgcur", usd, "targetcur", usd);
        Seed.row(cross, "bd_exrate_crossentry", "exratetable", table, "orgcur", usd, "targetcur", cny);
        SaveServiceHelper.save(new DynamicObject[] {cross});
        // an earlier cross result is not taken as a leg
        stored(9000L, eur, "1.0", "2027-01-01", "2027-12-31", "FX_002");
        // 7.8 is the stored EUR/CNY rate for 2027 that the passed USD/CNY leg pairs with.
        stored(9001L, eur, "7.8", "2027-01-01", "2027-12-31", "FX_001");
        // The 2026 pair is only stored, never passed, and so produces no result.
        stored(9002L, usd, "7.0", "2026-01-01", "2026-12-31", null);
        stored(9003L, eur, "8.0", "2026-01-01", "2026-12-31", null);
    }

    private static void stored(Long id, DynamicObject from, String rate, String effect, String expiry, String source) {
        // Every stored row is enabled and quotes its source currency against CNY.
        Seed.save("bd_exrate_tree", "id", id, "exctable", table, "orgcur", from, "cur", cny, "excval", rate,
            "effectdate", date(effect), "expirydate", date(expiry), "enable", "1", "datasource", source);
    }

    private static Map<String, Object> leg(Long from, Long to, String rate, String effect, String expiry) {
        // Passed legs hold plain ids and yyyy-MM-dd strings, not records and Dates like the stored
        // rows.
        Map<String, Object> leg = new HashMap<>();
        leg.put("exctable", 50L);
        leg.put("orgcur", from);
        leg.put("cur", to);
        leg.put("excval", rate);
        leg.put("effectdate", effect);
        leg.put("expirydate", expiry);
        return leg;
    }

    @Test
    void getCrossRateThroughTheBaseCurrency() {
        List<Map<String, Object>> legs = new ArrayList<>();
        // 2027: passed USD/CNY over stored EUR/CNY; a passed CNY/EUR on the same date loses to it
        legs.add(leg(2L, 1L, "7.2", "2027-01-01", "2027-12-31"));
        legs.add(leg(1L, 3L, "0.2", "2027-01-01", "2027-12-31"));
        // 2028: USD/CNY * CNY/EUR; 2029: 1 / (CNY/USD * EUR/CNY); 2030: CNY/EUR / CNY/USD
        legs.add(leg(2L, 1L, "7.0", "2028-01-01", "2028-12-31"));
        legs.add(leg(1L, 3L, "0.125", "2028-01-01", "2028-12-31"));
        legs.add(leg(1L, 2L, "0.14", "2029-01-01", "2029-12-31"));
        legs.add(leg(3L, 1L, "8", "2029-01-01", "2029-12-31"));
        legs.add(leg(1L, 3L, "0.12", "2030-01-01", "2030-12-31"));
        legs.add(leg(1L, 2L, "0.15", "2030-01-01", "2030-12-31"));
        // toMap throws on a repeated key, so the results must have at most one rate per effective
        // date.
        Map<String, Map<String, Object>> byDate = I18nServiceHelper.getCrossRate(legs).stream()
            .collect(Collectors.toMap(rate -> (String) rate.get("effectdate"), rate -> rate));

        // 2026 comes from stored legs alone and is left out
        assertEquals(Arrays.asList("2027-01-01", "2028-01-01", "2029-01-01", "2030-01-01"),
            byDate.keySet().stream().sorted().collect(Collectors.toList()));
        Map<String, Object> first = byDate.get("2027-01-01");
        // 7.2 / 7.8 = 0.923076923…, rounded to 10 decimals by default.
        assertEquals("0.9230769231", first.get("excval"));
        assertEquals("USD/CNY,EUR/CNY", first.get("computationrules"));
        // The expiry date and the table come from the legs and are set on the result.
        assertEquals("2027-12-31", first.get("expirydate"));
        assertEquals(50L, first.get("exctable"));
        assertEquals(2L, first.get("orgcur"));
        assertEquals(3L, first.get("cur"));
        // 7.0 × 0.125 = 0.875.
        assertEquals("0.8750000000", byDate.get("2028-01-01").get("excval"));
        // 0.14 × 8 = 1.12, and 1 / 1.12 = 0.892857142857… rounds to 0.8928571429.
        assertEquals("0.8928571429", byDate.get("2029-01-01").get("excval"));
        // 0.12 / 0.15 = 0.8, written with ten decimals.
        assertEquals("0.8000000000", byDate.get("2030-01-01").get("excval"));
        assertEquals("CNY/EUR,CNY/USD", byDate.get("2030-01-01").get("computationrules"));

        // a rate passed in another kind of map pairs the same way
        assertEquals("0.9230769231", I18nServiceHelper.getCrossRate(Collections.singletonList(new TreeMap<>(legs.get(0))))
            .get(0).get("excval"));

        // The exrate.precision property sets the decimals, so 0.923076923… becomes 0.9231; it is
        // cleared afterwards so the default applies again.
        System.setProperty("exrate.precision", "4");
        assertEquals("0.9231", I18nServiceHelper.getCrossRate(legs.subList(0, 1)).get(0).get("excval"));
        System.clearProperty("exrate.precision");
    }

    @Test
    void getCrossRateByIdsTakesStoredRatesAsPassedLegs() {
        // This row has enable "0" and still yields the single result below.
        Seed.save("bd_exrate_tree", "id", 9100L, "exctable", table, "orgcur", usd, "cur", cny, "excval", "7.2",
            "effectdate", date("2027-01-01"), "expirydate", date("2027-12-31"), "enable", "0");
        // This row has no target currency and no expiry date, and on its own it gives no rate.
        Seed.save("bd_exrate_tree", "id", 9101L, "exctable", table, "orgcur", usd, "excval", "7.2",
            "effectdate", date("2027-01-01"));
        List<Map<String, Object>> rates = I18nServiceHelper.getCrossRateByIds(Arrays.asList(9100L, 9101L));
        assertEquals(1, rates.size());
        assertEquals("0.9230769231", rates.get(0).get("excval"));
        assertTrue(I18nServiceHelper.getCrossRateByIds(Arrays.asList(9101L)).isEmpty());
    }
}
