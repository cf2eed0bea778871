/*
 * Validates a personal ID number against the enabled identity types found by country or type
 * number, and lists a country's identity types. validIdentityCardNo tests each type entry's
 * regular expression in load order and returns on the first match. Extension plugins registered
 * under BOS_I18N_ID_NUMBER_CHECK may then override a match with a failure message. Without a match
 * it reports the expected formats. Both public methods return a map with isSuccess plus either msg
 * or data.
 */
package kd.bos.i18n.mservice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.i18n.api.IIdNumberCheckExtPlugin;
import kd.bos.i18n.api.IIdentityService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IdentityServiceImpl implements IIdentityService {

    private static final String PROJECT_NUMBER = "bos-mservice-i18n";

    private static final String PERSONAL_IDENTITY_ENTITY = "cts_personal_identity";

    private static final String IS_SUCCESS = "isSuccess";

    private static final String MSG = "msg";

    /**
     * Fails unless identityNo is non-blank and at least one of countryId and number is given. When
     * both are present, both narrow the query.
     */
    @Override
    public Map<String, Object> validIdentityCardNo(Long countryId, String number, String identityNo) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(IS_SUCCESS, Boolean.FALSE);
        if ((countryId == null && StringUtils.isBlank(number)) || StringUtils.isBlank(identityNo)) {
            resultMap.put(MSG, ResManager.loadKDString("国家地区和证件类型编码不能同时为空且身份证号码不能为空，请输入有效的参数。", "IdentityServiceImpl_0", PROJECT_NUMBER));
            return resultMap;
        }
        // Only enabled types load; the flag is compared with the character '1'.
        QFilter qFilter = new QFilter("enable", "=", '1');
        if (countryId != null) {
            qFilter.and("group", "=", countryId);
        }
        if (StringUtils.isNotBlank(number)) {
            qFilter.and("number", "=", number);
        }
        Collection<DynamicObject> identities = BusinessDataServiceHelper.loadFromCache(PERSONAL_IDENTITY_ENTITY, "number,entryentity.regularexpression,entryentity.serialno,entryentity.displayformat", qFilter.toArray()).values();
        // Stays null until a type is examined. It becomes true when nothing loads, or when only
        // types without entries come before any type with entries, and false once a type with
        // entries is seen. Every path sets it before the unboxing at the final check.
        Boolean isExpressionEmpty = null;
        List<String> numberList = new ArrayList<>(16);
        List<String> formatList = new ArrayList<>(16);
        StringBuffer buffer = new StringBuffer();
        if (identities.isEmpty()) {
            isExpressionEmpty = Boolean.TRUE;
        } else {
            for (DynamicObject identity : identities) {
                // The parameter is overwritten with each loaded type's number, so the extension
                // check receives the matched type's number even when the caller gave only
                // countryId.
                number = identity.getString("number");
                DynamicObjectCollection collection = identity.getDynamicObjectCollection("entryentity");
                if (collection == null || collection.isEmpty()) {
                    isExpressionEmpty = (isExpressionEmpty == null) ? true : isExpressionEmpty;
                    continue;
                }
                isExpressionEmpty = false;
                for (DynamicObject dynamicObject : collection) {
                    numberList.add(dynamicObject.getString("serialno"));
                    formatList.add(dynamicObject.getString("displayformat"));
                    Pattern pattern = Pattern.compile(dynamicObject.get("regularexpression").toString());
                    // The whole identityNo must match, since matches is used rather than find. It
                    // is tested as given, spaces included, while the CN01 extension strips spaces.
                    boolean res = pattern.matcher(identityNo).matches();
                    if (res) {
                        resultMap.put(IS_SUCCESS, Boolean.TRUE);
                        resultMap.put(MSG, ResManager.loadKDString("证件号码格式校验成功。", "IdentityServiceImpl_1", PROJECT_NUMBER));
                        //扩展检查
                        String ext = checkIdNumberExt(number,identityNo);
                        // A non-blank extension message turns the match into a failure carrying
                        // that message.
                        if(StringUtils.isNotBlank(ext)){
                            resultMap.put(MSG,ext);
                            resultMap.put(IS_SUCCESS, Boolean.FALSE);
                        }
                        return resultMap;
                    }
                }
            }
        }
        // Each entry's serial number and display format are joined by a full-width colon, the
        // localized "or" text goes between entries, and the "format rule" text follows the last.
        // Entries 1 and 2 give "1：f1", "or", "2：f2", "format rule". The result fills %s of the
        // failure message.
        for (int i = 0; i < numberList.size(); i++) {
            buffer.append(numberList.get(i)).append('：').append(formatList.get(i));
            if (formatList.size() != 1 && i != formatList.size() - 1) {
                buffer.append(ResManager.loadKDString("或者", "TaxNumberServiceImpl_3", PROJECT_NUMBER));
            }
            if (i == formatList.size() - 1) {
                buffer.append(ResManager.loadKDString("格式规则", "TaxNumberServiceImpl_4", PROJECT_NUMBER));
            }
        }
        // Reached only without a match: the invalid-format message when no type had entries,
        // otherwise the list of expected formats.
        if (isExpressionEmpty) {
            resultMap.put(MSG, ResManager.loadKDString("个人证件号码格式无效。", "IdentityServiceImpl_2", PROJECT_NUMBER));
        } else {
            resultMap.put(MSG, ResManager.loadKDString("号码格式不符合%s，请修改。", "TaxNumberServiceImpl_1", PROJECT_NUMBER, buffer));
        }
        return resultMap;
    }

    /**
     * 获取证件类型
     */
    @Override
    public Map<String, Object> getIdentityNumber(Long countryId) {
        // Any positive countryId yields isSuccess true, with data holding the number and name of
        // the country's enabled types, possibly none.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(IS_SUCCESS, Boolean.FALSE);
        if (countryId == null || countryId <= 0) {
            resultMap.put(MSG, ResManager.loadKDString("无效参数", "IdentityServiceImpl_4", PROJECT_NUMBER));
            return resultMap;
        }
        QFilter qFilter = new QFilter("enable", "=", '1').and("group", "=", countryId);
        Collection<DynamicObject> identities = BusinessDataServiceHelper.loadFromCache(PERSONAL_IDENTITY_ENTITY, "number,name", qFilter.toArray()).values();
        resultMap.put(IS_SUCCESS, Boolean.TRUE);
        resultMap.put("data", identities);
        return resultMap;
    }

    private String checkIdNumberExt(String number, String idNumber) {
        // Collects the results of the plugins that callReplace runs under this extension point,
        // and returns the first non-blank message, or null when there is none.
        PluginProxy<IIdNumberCheckExtPlugin> pluginProxy = PluginProxy.create(IIdNumberCheckExtPlugin.class, "BOS_I18N_ID_NUMBER_CHECK");
        List<String> strings = pluginProxy.callReplace(iIdNumberCheckExtPlugin ->
                iIdNumberCheckExtPlugin.checkIdNumber(number,idNumber)
        );
        return strings.stream().filter(StringUtils::isNotBlank).findFirst().orElse(null);
    }
}
