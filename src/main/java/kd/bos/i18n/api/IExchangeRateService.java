/*
 * Declares cross-rate lookup, which takes and returns lists of loosely typed rate maps.
 */
package kd.bos.i18n.api;

import java.util.List;
import java.util.Map;

/**
 * 交叉汇率服务
 */
public interface IExchangeRateService {

    List<Map<String, Object>> getCrossRate(List<Map<String, Object>> exchangeRateList);
}
