/*
 * A static facade over the platform's internationalization services: address zones, working
 * calendars, identity numbers, telephones, amount-to-words, exchange rates, tax numbers,
 * administrative divisions and holidays. Most methods fetch the matching service from
 * ServiceFactory on each call and forward their arguments unchanged. The formatting methods build
 * a java.text.Format from the current request user's format settings. getCrossRateByIds loads
 * exchange-rate rows from cache, flattens each one into a map and passes the list to getCrossRate.
 * saveUserFormatConfigByDefault creates language rows and then format rows for users that lack
 * them, copying a default configuration, and keeps no state between calls.
 */
package kd.bos.i18n.mservice;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.i18n.api.IAddressService;
import kd.bos.i18n.api.IAdminDivisionService;
import kd.bos.i18n.api.IAmountConvertService;
import kd.bos.i18n.api.ICalendarService;
import kd.bos.i18n.api.IExchangeRateService;
import kd.bos.i18n.api.IIdentityService;
import kd.bos.i18n.api.ITaxNumberService;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.api.telephone.TelephoneService;
import kd.bos.i18n.mservice.utils.AmountConvertResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class I18nServiceHelper {

    /**
     * Used only by timeFormat, to record a seconds value that could not be parsed.
     */
    private static final Log log = LogFactory.getLog(I18nServiceHelper.class);

    /**
     * Entity whose rows getCrossRateByIds loads by primary key; the property-name constants below
     * are read from those rows and reused as keys in the maps it builds.
     */
    private static final String BD_EXRATE_TREE = "bd_exrate_tree";

    /**
     * 汇率表属性
     */
    public static final String EXCTABLE = "exctable";

    /**
     * 原币属性
     */
    public static final String ORGCUR = "orgcur";

    /**
     * 目标币属性
     */
    public static final String CUR = "cur";

    /**
     * 汇率属性
     */
    public static final String EXCVAL = "excval";

    /**
     * 生效日期
     */
    public static final String EFFECTDATE = "effectdate";

    /**
     * 失效日期
     */
    public static final String EXPIRYDATE = "expirydate";

    /**
     * 日期格式
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Forwards zone type, address and date unchanged to the address service; any validation of
     * nulls is left to that service.
     */
    public static Set<Object> getTheZone(Long zoneTypeId, Long addrId, Date date) {
        IAddressService addressService = getAddressService();
        return addressService.getTheZone(zoneTypeId, addrId, date);
    }

    /**
     * Batched form of getTheZone: one address and date checked against several zone types, with
     * results keyed by zone type id.
     */
    public static Map<Long, Set<Object>> getTheZoneMap(List<Long> zoneTypeIds, Long addrId, Date date) {
        IAddressService addressService = getAddressService();
        return addressService.getTheZoneMap(zoneTypeIds, addrId, date);
    }

    /**
     * The service is looked up again on every call rather than kept in a field, so no service
     * instance is shared between calls.
     */
    private static IAddressService getAddressService() {
        return ServiceFactory.getService(IAddressService.class);
    }

    /**
     * 根据工作历获取日期类型表
     *
     * @param workingPlanId 工作历ID
     * @param startDate     起始日期
     * @param endDate       结束日期
     * @return map
     */
    public static Map<String, Object> getDateByWorkingPlan(Long workingPlanId, Date startDate, Date endDate) {
        // Pure delegation; the start and end dates are passed through as given, with no ordering
        // check here.
        ICalendarService calendarService = ServiceFactory.getService(ICalendarService.class);
        return calendarService.getDateByWorkingPlan(workingPlanId, startDate, endDate);
    }

    /**
     * 根据工作历按相隔类型增加时间
     *
     * @param workingPlanId      开始日期所在的工作历id
     * @param date               输入的开始日期
     * @param interval           开始日期到结束日期的相隔值
     * @param intervalType       相隔类型
     * @param outputIntervalType 返回类型
     * @return 根据工作历按相隔类型增加时间
     */
    public static Map<String, Object> calculateDateByInterval(Long workingPlanId, Date date, Integer interval, Integer intervalType, Integer outputIntervalType) {
        // The interval and both type codes are forwarded unchanged; the calendar service alone
        // decides what each type code means.
        ICalendarService calendarService = ServiceFactory.getService(ICalendarService.class);
        return calendarService.calculateDateByInterval(workingPlanId, date, interval, intervalType, outputIntervalType);
    }

    /**
     * 根据工作历计算两个日期之间的相隔值
     *
     * @param workingPlanId 开始日期所在的工作历id
     * @param startDate     输入的开始日期
     * @param endDate       输入的结束日期
     * @return map
     */
    public static Map<String, Object> calculateDateByStartAndEndDate(Long workingPlanId, Date startDate, Date endDate) {
        // Like the two methods above, the calendar service is fetched fresh for this single call.
        ICalendarService calendarService = ServiceFactory.getService(ICalendarService.class);
        return calendarService.calculateDateByStartAndEndDate(workingPlanId, startDate, endDate);
    }

    /**
     * 验证身份证号是否正确
     *
     * @param countryId  国家ID
     * @param number     编号
     * @param identityNo 身份证号
     * @return map
     */
    public static Map<String, Object> validIdentityCardNo(Long countryId, String number, String identityNo) {
        IIdentityService iIdentityService = ServiceFactory.getService(IIdentityService.class);
        // Country id, number and identity number reach the identity service untouched; the result
        // map is returned as the service built it.
        return iIdentityService.validIdentityCardNo(countryId, number, identityNo);
    }

    /**
     * 获取指定国家所支持的身份证号（证件号码）类型
     *
     * @param countryId 国家ID
     * @return map
     */
    public static Map<String, Object> getIdentityNumber(Long countryId) {
        IIdentityService iIdentityService = ServiceFactory.getService(IIdentityService.class);
        return iIdentityService.getIdentityNumber(countryId);
    }

    /**
     * 判断是否启用高级地址
     *
     * @return boolean
     */
    public static boolean isEnabledAdvanceAddress() {
        IAddressService addressService = getAddressService();
        return addressService.isEnabledAdvanceAddress();
    }

    /**
     * 按用户格式格式化秒数
     *
     * @param seconds 秒数
     * @return 格式化后的时间，解析失败时返回空字符串
     */
    public static String timeFormat(int seconds) {
        // Only the user format is consulted, so this method needs a current request context that
        // carries a user id.
        IFormat iFormat = FormatFactory.get(FormatTypes.Time);
        FormatObject userFormat = getFormatObject();
        // Clears the date pattern on the fetched user format before the Time formatter is built
        // from it.
        userFormat.setDateFormat(null);
        Format format = iFormat.getFormat(userFormat);
        Date date = null;
        try {
            // The seconds count is parsed as a single seconds field by a lenient SimpleDateFormat,
            // so overflow carries into minutes and hours: 3725 becomes 01:02:05 on the epoch day,
            // in the JVM's default time zone.
            date = new SimpleDateFormat("ss").parse(String.valueOf(seconds));
        } catch (Exception e) {
            log.error("Format seconds failed, seconds is " + seconds + e.getMessage());
        }
        // A failed parse leaves date null, so the caller receives an empty string instead of an
        // exception.
        if (date != null) {
            return format.format(date);
        }
        return "";
    }

    /**
     * 日期格式化
     *
     * @param date 格式化时间
     * @return 格式后的时间
     */
    public static String dateFormat(Date date) {
        IFormat iFormat = FormatFactory.get(FormatTypes.Date);
        // The Date formatter is built from the current user's format settings on every call;
        // nothing is cached.
        return iFormat.getFormat(getFormatObject()).format(date);
    }

    /**
     * 数字格式化
     *
     * @param number 待格式化的数字
     * @return 格式化后的数字
     */
    public static String numberFormat(double number) {
        IFormat iFormat = FormatFactory.get(FormatTypes.Number);
        // The double is boxed and handed to Format.format(Object), so the number pattern comes
        // from the user's format configuration.
        return iFormat.getFormat(getFormatObject()).format(number);
    }

    /**
     * 用户币别格式化显示
     *
     * @param currency 用户币别
     * @return 格式化后的用户币别
     */
    public static String currencyFormat(double currency) {
        IFormat iFormat = FormatFactory.get(FormatTypes.Currency);
        // Same flow as numberFormat, but with the Currency format type, so currency position and
        // negative-number rules from the user format apply.
        return iFormat.getFormat(getFormatObject()).format(currency);
    }

    /**
     * 获取用户格式
     *
     * @return 用户格式
     */
    private static FormatObject getFormatObject() {
        // Reads the user id from the request context bound to the current thread, so every
        // formatting method depends on being called within a request.
        return InteServiceHelper.getUserFormat(RequestContext.get().getCurrUserId());
    }

    public static Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String... countryNumber) {
        TelephoneService service = ServiceFactory.getService(TelephoneService.class);
        // The country-number varargs reach the service as an array, which is empty when the caller
        // passes none.
        return service.verifyTelephoneNumberFormat(telephoneNumber, countryNumber);
    }

    public static List<Map<String, String>> batchVerifyTelephoneNumberFormat(List<Map<String, Object>> telephoneNumberVerifyList) {
        TelephoneService service = ServiceFactory.getService(TelephoneService.class);
        // Each map in the list describes one number to verify; the list is forwarded as is and the
        // service returns one result map per entry.
        return service.batchVerifyTelephoneNumberFormat(telephoneNumberVerifyList);
    }

    /**
     * 电话号码解析
     *
     * @param telephone 电话号码
     * @return 解析后电话号码
     */
    public static TelephoneParseResult parseTelephone(String telephone) {
        TelephoneService service = ServiceFactory.getService(TelephoneService.class);
        return service.parseTelephone(telephone);
    }

    /**
     * 批量电话号码解析
     *
     * @param telephoneList 电话号码集合
     * @return 解析结果集合
     */
    public static List<TelephoneParseResult> batchParseTelephone(List<String> telephoneList) {
        TelephoneService service = ServiceFactory.getService(TelephoneService.class);
        return service.batchParseTelephone(telephoneList);
    }

    /**
     * 金额转大写(本位币金额转大写)
     *
     * @param langAbbrCode      语言编码
     * @param currencyNumber    本位币编码
     * @param amount            金额数值
     * @return 转换结果
     */
    public static AmountConvertResult amountConvertUppercase(String langAbbrCode, String currencyNumber, String amount) {
        IAmountConvertService service = ServiceFactory.getService(IAmountConvertService.class);
        // Passing null for isTransCurrNum makes this overload equivalent to calling the
        // four-argument version with null.
        return service.amountConvertUppercase(langAbbrCode,currencyNumber, amount, null);
    }

    /**
     * 金额转大写(本位币金额转大写)
     *
     * @param langAbbrCode      语言编码
     * @param currencyNumber    本位币编码
     * @param amount            金额数值
     * @param isTransCurrNum    是否转换币别编码
     * @return 转换结果
     */
    public static AmountConvertResult amountConvertUppercase(String langAbbrCode, String currencyNumber, String amount, String isTransCurrNum) {
        IAmountConvertService service = ServiceFactory.getService(IAmountConvertService.class);
        return service.amountConvertUppercase(langAbbrCode, currencyNumber, amount, isTransCurrNum);
    }

    /**
     * 批量金额转大写
     *
     * @param amountList         金额数据集合
     * @return 转换结果集合
     */
    public static List<AmountConvertResult> batchAmountConvertUppercase(List<Map<String, String>> amountList) {
        IAmountConvertService service = ServiceFactory.getService(IAmountConvertService.class);
        // Each input map carries one amount's parameters; conversion is done entirely by the
        // amount service.
        return service.batchAmountConvertUppercase(amountList);
    }

    /**
     * 批量验证电话号码
     *
     * @param telephoneNumberVerifyList 电话号码集合
     * @return 验证结果集合
     */
    public static List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> telephoneNumberVerifyList) {
        TelephoneService service = ServiceFactory.getService(TelephoneService.class);
        // Unlike batchVerifyTelephoneNumberFormat, this takes plain number strings and returns
        // typed verification results.
        return service.batchVerifyTelephoneNumber(telephoneNumberVerifyList);
    }

    /**
     * 提供对于外币交叉汇率（外币/外币）的换算
     *
     * @param exchangeRateList  交叉汇率数据集合
     * @return  汇率
     */
    public static List<Map<String,Object>> getCrossRate(List<Map<String, Object>> exchangeRateList) {
        IExchangeRateService service = ServiceFactory.getService(IExchangeRateService.class);
        // Called directly by callers and also as the final step of getCrossRateByIds after it has
        // assembled the input maps.
        return service.getCrossRate(exchangeRateList);
    }

    /**
     * 国家地区税号校验API
     *
     * @param number    国家地区编码
     * @param taxNumber 税号
     * @return 校验结果
     */
    public static Map<String, String> VerifyTaxNumber(String number, String taxNumber) {
        ITaxNumberService service = ServiceFactory.getService(ITaxNumberService.class);
        return service.VerifyTaxNumber(number,taxNumber);
    }

    /**
     * 根据交叉汇率id组件交叉汇率数据，再获取交叉汇率
     * @param exchangeRateListIds  交叉汇率集合
     * @return List
     */
    public static List<Map<String, Object>> getCrossRateByIds(List<Long> exchangeRateListIds) {
        // Rows are fetched from the cache by primary key; a null id list fails at toArray before
        // any lookup.
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(exchangeRateListIds.toArray(),BD_EXRATE_TREE);
        List<Map<String, Object>> exchangeRateList = new ArrayList<>();
        dynamicObjectMap.values().forEach(dy -> {
            // One map is built per loaded row, using the entity's property names as keys so the
            // maps match what getCrossRate receives.
            Map<String, Object> map = new HashMap<>();
            DynamicObject exctable = dy.getDynamicObject(EXCTABLE);
            DynamicObject orgcur = dy.getDynamicObject(ORGCUR);
            DynamicObject cur = dy.getDynamicObject(CUR);
            // The return exits only this lambda call, so a row missing its rate table, source
            // currency or target currency is dropped while the others continue.
            if (exctable == null || orgcur == null || cur == null) {
                return;
            }
            // Only primary keys of the referenced objects go into the map, not the objects
            // themselves.
            Object exctableId = exctable.getPkValue();
            Object orgcurId = orgcur.getPkValue();
            Object curId = cur.getPkValue();
            map.put(EXCTABLE, exctableId);
            map.put(ORGCUR,orgcurId);
            map.put(CUR,curId);
            // The rate value is read as a string, so it reaches the cross-rate service in text
            // form.
            map.put(EXCVAL,dy.getString(EXCVAL));
            // Dates become yyyy-MM-dd strings, and a missing date is stored as null under its key.
            map.put(EFFECTDATE,dateFormatToString(dy.getDate(EFFECTDATE)));
            map.put(EXPIRYDATE,dateFormatToString(dy.getDate(EXPIRYDATE)));
            exchangeRateList.add(map);
        });
        // If every row was dropped, an empty list is still sent to getCrossRate.
        return getCrossRate(exchangeRateList);
    }

    /**
     * 将日期转换为 yyyy-MM-dd 形式的时间格式
     * @param date 时间
     * @return 时间的形式yyyy-MM-dd
     */
    private static String dateFormatToString(Date date) {
        // Null in gives null out, which keeps absent effective or expiry dates as null map values.
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is created per call because instances are not thread-safe; it
        // formats in the JVM default time zone.
        SimpleDateFormat sdf =new SimpleDateFormat(YYYY_MM_DD);
        return sdf.format(date);
    }

    /**
     * 批量获取行政区域的时区
     * @param adminDivisionIdList 行政区域
     * @return key:行政区域id,value:时区
     */
    public static Map<Long, String> batchGetAdminDivisionTimeZone(List<Long> adminDivisionIdList) {
        IAdminDivisionService service = ServiceFactory.getService(IAdminDivisionService.class);
        // The list of division ids is forwarded unchanged; the returned map pairs each division id
        // with its time zone string.
        return service.batchGetAdminDivisionTimeZone(adminDivisionIdList);
    }

    /**
     * 批量初始化用户格式配置
     * @param userIdList 用户id集合
     */
    public static void saveUserFormatConfigByDefault(List<Object> userIdList) {
        // Collects the new user-language rows so they can be written in one save call after the
        // loop.
        List<DynamicObject> list = new ArrayList<>(10);

        //判断用户语言是否已维护
        boolean exists = QueryServiceHelper.exists("inte_userlang", new QFilter("user", "in", userIdList).toArray());

        // Reads the enabled language whose isdefaultsend flag is 1; its primary key becomes the
        // language of every new user-language row.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("inte_enabledlanguage","id,isdefaultsend", new QFilter("isdefaultsend","=","1").toArray());
        // Language rows are created only when an enabled language is flagged as the default to
        // send; format settings are still saved below either way. Users that already have a
        // language row are skipped one by one.
        if (dynamicObject != null) {
            for (Object userId : userIdList) {
                // The single "in" query lets the per-user lookup be skipped when none of the given
                // users has a language row. Checks run against stored data, so a user id listed
                // twice gets two new rows.
                if (exists && QueryServiceHelper.exists("inte_userlang", new QFilter("user", "=", userId).toArray())) {
                    continue;
                }
                DynamicObject userLang = BusinessDataServiceHelper.newDynamicObject("inte_userlang");
                userLang.set("user", userId);
                userLang.set("lang",dynamicObject.getPkValue());
                list.add(userLang);
            }
            // Saved once after the loop; if every user was skipped, an empty array is passed to
            // save.
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        }

        //保存用户格式数据
        saveFormatByDefault(userIdList);
    }

    /**
     * 保存用户格式数据
     * @param userIdList 用户id集合
     */
    private static void saveFormatByDefault(List<Object> userIdList) {
        // Gathers new format rows to be written in a single save call.
        List<DynamicObject> dyList = new ArrayList<>(10);

        //判断用户格式是否已维护
        boolean exists = QueryServiceHelper.exists("inte_formatcfg", new QFilter("user", "in", userIdList).toArray());
        // Loads all default format rows with no filter, selecting only the fields copied below.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("inte_formatcfg_default","plan,iscustom,firstdayofweek,dateformat,timeformat,numformat,numgroupformat,decimalpoint,zeroshow,negativeformat,numseparator,amsign,pmsign,currposformat,currnegformat,currcnyshowprefix,democurrency", null);
        // Only the first default format row is used, and every user gets a copy of it.
        // Users that already have a format row are skipped one by one; the others still get theirs.
        if (dynamicObjects != null && dynamicObjects.length>0) {
            for (Object id : userIdList) {
                // Uses the same pattern as the language step: one bulk existence query, then
                // per-user checks only when at least one user already has a format row.
                if (exists && QueryServiceHelper.exists("inte_formatcfg", new QFilter("user", "=", id).toArray())) {
                    continue;
                }
                DynamicObject dynamicObject = dynamicObjects[0];
                DynamicObject formatcfg = BusinessDataServiceHelper.newDynamicObject("inte_formatcfg");
                // The plan is copied as the referenced object, whereas the demo currency below is
                // stored by its id.
                formatcfg.set("plan", dynamicObject.getDynamicObject("plan"));
                // The system time zone is fetched again for each user, and its id is stored as the
                // user's time zone.
                formatcfg.set("timezone", InteServiceHelper.getSysTimezone().get("id"));
                formatcfg.set("user", id);
                formatcfg.set("firstdayofweek", dynamicObject.get("firstdayofweek"));
                formatcfg.set("dateformat", dynamicObject.get("dateformat"));
                formatcfg.set("timeformat", dynamicObject.get("timeformat"));
                formatcfg.set("numformat", dynamicObject.get("numformat"));
                formatcfg.set("numgroupformat", dynamicObject.get("numgroupformat"));
                formatcfg.set("decimalpoint", dynamicObject.get("decimalpoint"));
                formatcfg.set("zeroshow", dynamicObject.get("zeroshow"));
                formatcfg.set("negativeformat", dynamicObject.get("negativeformat"));
                formatcfg.set("numseparator", dynamicObject.get("numseparator"));
                formatcfg.set("amsign", dynamicObject.get("amsign"));
                formatcfg.set("pmsign", dynamicObject.get("pmsign"));
                formatcfg.set("currposformat", dynamicObject.get("currposformat"));
                formatcfg.set("currnegformat", dynamicObject.get("currnegformat"));
                // The source field currcnyshowprefix is written to a target field named
                // cnyshowprefix.
                formatcfg.set("cnyshowprefix", dynamicObject.get("currcnyshowprefix"));
                // The demo currency is read as a reference object and only its id is stored on the
                // new row.
                DynamicObject demoCurrency = (DynamicObject) dynamicObject.get("democurrency");
                formatcfg.set("democurrency", demoCurrency.get("id"));
                formatcfg.set("iscustom", dynamicObject.get("iscustom"));
                dyList.add(formatcfg);
            }
            // Like the language step, all collected rows are saved together, including the case
            // where the array is empty.
            SaveServiceHelper.save(dyList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 获取所属国家/地区节假日
     *
     * @param countryIds 国家/地区
     * @param startDate 返回开始日期
     * @param endDate 返回结束日期
     */
    public static Map<String, Object> getPublicHoliday(Collection<Object> countryIds, Date startDate, Date endDate) {
        ICalendarService calendarService = ServiceFactory.getService(ICalendarService.class);
        // Countries and the date range are forwarded unchanged, and the holiday data is returned
        // as the calendar service built it.
        return calendarService.getPublicHoliday(countryIds, startDate, endDate);

    }

    /**
     * 获取租户默认国别
     *
     * @return 默认id为1000001
     */
    public static Long getDefaultCountry() {
        //默认国别id为1000001
        Object defaultCountry = SystemParamServiceHelper.loadPublicParameterFromCache("defaultcountry");
        // Fallback used when the defaultcountry public parameter is absent from the cache.
        long countryId = 1000001L;
        if (defaultCountry != null) {
            // The parameter is treated as a map holding an id. A stored id of 1000002 yields
            // 1000002L, while a non-numeric id makes Long.parseLong throw NumberFormatException.
            countryId = Long.parseLong(((Map)defaultCountry).get("id").toString());
        }

        // The primitive is boxed on return, so the result is never null.
        return countryId;
    }
}
