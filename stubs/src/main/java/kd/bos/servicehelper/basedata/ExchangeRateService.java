package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;

/**
 * Stand-in for the host platform: the precision of exchange rates, the system property
 * exrate.precision, or null when none is set.
 */
public class ExchangeRateService {
    public static BigDecimal getExRatePrecision(Long sourceCurrencyId, Long targetCurrencyId) {
        String precision = System.getProperty("exrate.precision");
        return precision == null ? null : new BigDecimal(precision);
    }
}
