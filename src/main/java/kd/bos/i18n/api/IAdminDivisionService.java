/*
 * Declares time-zone lookup for administrative divisions, either one division at a time or as a
 * map keyed by division id.
 */
package kd.bos.i18n.api;

import java.util.List;
import java.util.Map;

import kd.bos.i18n.api.model.TimeZone;

/**
 * 行政区划服务
 */
public interface IAdminDivisionService {

    TimeZone getAdminDivisionTimeZone(Long adminDivisionId);

    Map<Long, String> batchGetAdminDivisionTimeZone(List<Long> adminDivisionIdList);
}
