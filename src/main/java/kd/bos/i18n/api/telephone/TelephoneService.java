/*
 * Declares telephone-number services: checking a number's format against zero or more country
 * codes, parsing a number into an area code and the countries that match it, batch forms of both,
 * and a batch that parses each number and then verifies it.
 */
package kd.bos.i18n.api.telephone;

import java.util.List;
import java.util.Map;

import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.api.model.TelephoneVerifyResult;

/**
 * 电话号码服务
 */
public interface TelephoneService {

    Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String... countryNumbers);

    List<Map<String, String>> batchVerifyTelephoneNumberFormat(List<Map<String, Object>> telephoneNumberVerifyList);

    TelephoneParseResult parseTelephone(String telephone);

    List<TelephoneParseResult> batchParseTelephone(List<String> telephoneList);

    List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> telephoneNumberVerifyList);
}
