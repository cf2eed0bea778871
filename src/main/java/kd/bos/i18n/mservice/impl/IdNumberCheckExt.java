/*
 * For the identity type numbered CN01 only, strips spaces from the ID number and returns
 * IDCardCommonUtil's error message, or null when blank; every other type gives null.
 */
package kd.bos.i18n.mservice.impl;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.i18n.api.IIdNumberCheckExtPlugin;
import kd.bos.i18n.mservice.utils.IDCardCommonUtil;

public class IdNumberCheckExt implements IIdNumberCheckExtPlugin {
    @Override
    public String checkIdNumber(String number,String idNumber) {
        if("CN01".equals(number)) {
            idNumber = idNumber.replace(" ", "");
            IDCardCommonUtil idCardUtil = new IDCardCommonUtil(idNumber);
            String errorMsg = idCardUtil.getErrorMsg();
            return StringUtils.isNotBlank(errorMsg) ? errorMsg : null;
        }
        return null;
    }
}
