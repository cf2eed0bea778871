/*
 * Declares checking an identity number for a country and a document type, and lookup of a
 * country's identity-number data.
 */
package kd.bos.i18n.api;

import java.util.Map;

/**
 * 证件号码服务
 */
public interface IIdentityService {

    Map<String, Object> validIdentityCardNo(Long countryId, String number, String identityNo);

    Map<String, Object> getIdentityNumber(Long countryId);
}
