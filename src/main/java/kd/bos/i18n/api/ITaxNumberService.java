/*
 * Declares verification of a tax number against a given number code, answered as a string map.
 */
package kd.bos.i18n.api;

import java.util.Map;

/**
 * 税号校验服务
 */
public interface ITaxNumberService {

    Map<String, String> VerifyTaxNumber(String number, String taxNumber);
}
