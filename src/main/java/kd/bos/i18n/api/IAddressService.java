/*
 * Declares address lookups: the zones that hold an address on a date, for one zone type or
 * several, and the advanced-address switch.
 */
package kd.bos.i18n.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 地址服务：地址所属区域、高级地址开关
 */
public interface IAddressService {

    Set<Object> getTheZone(Long zoneTypeId, Long addrId, Date date);

    Map<Long, Set<Object>> getTheZoneMap(List<Long> zoneTypeIds, Long addrId, Date date);

    boolean isEnabledAdvanceAddress();
}
