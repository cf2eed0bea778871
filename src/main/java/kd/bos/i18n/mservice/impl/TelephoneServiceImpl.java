/*
 * Validates mobile numbers against per-country rules and parses area-code-prefixed strings into an
 * area code, a local number and candidate countries. Format checks run verifyItems once per
 * country number, reading bd_country and the cached cts_telephoneformat record SYSTEM_SET_ID,
 * whose entry rows hold digit counts, starting segments and a check flag per country. Parsing
 * splits a string such as +86-13812345678, then maps the area code to enabled countries using a
 * list that getCountryAndAreaCode builds from a raw SQL read of segment rules joined to
 * bd_country. batchVerifyTelephoneNumber chains both steps: parse first, then verify the local
 * number against the countries found. Batch methods build the country list once and reuse it for
 * every entry.
 */
package kd.bos.i18n.mservice.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.api.telephone.TelephoneService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TelephoneServiceImpl implements TelephoneService {

    private final static String CODE_LABEL = "code";
    private final static String MSG_LABEL = "message";
    private final static String SYSTEM_ID = "bos-mservice-i18n";
    private final static String CTS_TELEPHONE_FORMAT = "cts_telephoneformat";
    private final static String ENTRY_ENTITY = "entryentity";
    /**
     * Primary key of the single cts_telephoneformat record whose entry rows both the digit-count
     * check and the segment check load.
     */
    private final static long SYSTEM_SET_ID = 1087691293334756353L;
    //输入数字以外字符正则表达式
    private final static String CONTAINS_NON_NUMERIC = "\\D+\\d+|\\d+\\D+|\\D+|\\d+\\D+\\d+|\\D+\\d+\\D+";
    //纯数字正则表达式
    private final static String ALL_NUMERIC = "\\d+";
    /**
     * Field keys used on the entry rows and bd_country records; SEGMENT, NUMBER and AREACODE also
     * serve as keys in the maps built by getCountryAndAreaCode.
     */
    private final static String IS_CHECK = "ischeck";
    private final static String NUMBER = "number";
    private final static String COUNTRYID = "countryid";
    private final static String BD_COUNTRY = "bd_country";
    private final static String AREACODE = "areacode";
    private final static String SEGMENT = "segment";
    private final static String DIGIT = "digit";

    /**
     * 验证手机号码的格式是否正确
     * @param telephoneNumber 手机号码
     * @param countryNumbers 国家地区的编码,至少传一个国家编码
     * @return 校验结果
     */
    @Override
    public Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String... countryNumbers) {
        List<Map<String, String>> list = new ArrayList<>(10);

        // Countries are tried in order and the first passing result is returned at once, so a
        // number valid for any one given country passes.
        for (String countryNumber: countryNumbers) {
            Map<String, String> aResultWithCountryNumber = this.verifyItems(countryNumber, telephoneNumber);
            if(StringUtils.equals(aResultWithCountryNumber.get(CODE_LABEL), Boolean.TRUE.toString())){
                return aResultWithCountryNumber;
            }
            list.add(aResultWithCountryNumber);
        }

        // When every country fails, the failure for the first country number is returned; with no
        // country numbers the list is empty and the result is null.
        return list.stream().findFirst().orElse(null);
    }

    @Override
    public List<Map<String, String>> batchVerifyTelephoneNumberFormat(List<Map<String, Object>> telephoneNumberVerifyList) {
        List<Map<String, String>> resultList = new ArrayList<>(10);

        // Each input map must carry telephoneNumber as a String and countryNumberList as a List of
        // String; results keep the input order.
        for(Map<String, Object> telephoneNumberVerifyMap: telephoneNumberVerifyList){
            String telephoneNumber = (String) telephoneNumberVerifyMap.get("telephoneNumber");
            List<String> countryNumberList = (List<String>) telephoneNumberVerifyMap.get("countryNumberList");
            resultList.add(this.verifyTelephoneNumberFormat(telephoneNumber, countryNumberList.toArray(new String[0])));
        }

        return resultList;
    }

    /**
     * 按国家地区编码逐项校验手机号码
     */
    private Map<String, String> verifyItems(String countryNumber, String telephoneNumber) {
        // Starts as failed so every early return reports code false; the checks run in a fixed
        // order and only the first failing one supplies the message.
        Map<String, String> result = new HashMap<>();
        result.put(CODE_LABEL, Boolean.FALSE.toString());
        if (StringUtils.isEmpty(countryNumber) || !this.isCountryExist(countryNumber)) {
            result.put(MSG_LABEL, ResManager.loadKDString("国家地区编码不存在。", "TelephoneServiceImpl_0", SYSTEM_ID));
            return result;
        }

        if (StringUtils.isEmpty(telephoneNumber)) {
            result.put(MSG_LABEL, ResManager.loadKDString("手机号码为空，请输入。", "TelephoneServiceImpl_6", SYSTEM_ID));
            return result;
        }

        if (this.isCountryAreaCodeNotBeMaintained(countryNumber)) {
            result.put(MSG_LABEL, ResManager.loadKDString("国家地区未维护区号。", "TelephoneServiceImpl_2", SYSTEM_ID));
            return result;
        }

        if (this.isContainsNonNumberChar(telephoneNumber)) {
            result.put(MSG_LABEL, ResManager.loadKDString("手机号码应为数字，请修改非数字字符。", "TelephoneServiceImpl_1", SYSTEM_ID));
            return result;
        }

        // Digit count is checked before the segment, so the segment check reads its prefix from a
        // number whose length matches a configured count when a digit rule is active. The map also
        // carries the allowed digit text for the message.
        Map<String, Object> map = this.isNumberOfDigitsNotMatched(countryNumber, telephoneNumber);
        if ((Boolean) map.get("isFlag")) {
            result.put(MSG_LABEL, String.format(ResManager.loadKDString("手机号码位数不正确，应为“%s”，请修改。", "TelephoneServiceImpl_4", SYSTEM_ID), map.get(DIGIT)));
            return result;
        }

        if (this.isStartedNumberSegmentNotMatched(countryNumber, telephoneNumber)) {
            result.put(MSG_LABEL, ResManager.loadKDString("手机号码的起始号段错误，请修改。起始号段规则请在“国际化配置”-“手机号码格式”中查看。", "TelephoneServiceImpl_3", SYSTEM_ID));
            return result;
        }

        result.put(CODE_LABEL, Boolean.TRUE.toString());
        result.put(MSG_LABEL, ResManager.loadKDString("成功。", "TelephoneServiceImpl_5", SYSTEM_ID));
        return result;
    }

    /**
     * 判断手机号是否包含非数字字符
     */
    private boolean isContainsNonNumberChar(String telephoneNumber) {
        // Pattern.matches requires the whole string to be digits, so a leading plus, spaces or
        // dashes all count as non-numeric.
        return !Pattern.matches(ALL_NUMERIC, telephoneNumber);
    }

    /**
     * 判断国家地区编码是否存在校验
     */
    private boolean isCountryExist(String countryNumber) {
        // Only enabled countries with exactly this number count; the loaded map is empty when none
        // match.
        QFilter filter = new QFilter(NUMBER, "=", countryNumber);
        filter.and("enable", "=", Boolean.TRUE);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(BD_COUNTRY, AREACODE, filter.toArray());
        return map.size() > 0;

    }

    /**
     * 判断国家地区未维护区号
     */
    private boolean isCountryAreaCodeNotBeMaintained(String countryNumber) {
        QFilter filter = new QFilter(NUMBER, "=", countryNumber);
        filter.and("enable", "=", Boolean.TRUE);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(BD_COUNTRY, AREACODE, filter.toArray());
        // allMatch is true for an empty map as well, but verifyItems calls this only after
        // isCountryExist found a row; true then means every matching country has a blank area
        // code.
        return map.values().stream().map(item -> item.getString(AREACODE)).allMatch(StringUtils::isEmpty);
    }

    /**
     * 判断手机号码的起始号段错误 true错误
     */
    private boolean isStartedNumberSegmentNotMatched(String countryNumber, String telephoneNumber) {
        // The holder lets the lambda write the outcome; with no entry row for the country whose
        // ischeck is 1, or with an empty segment, the check passes.
        AtomicBoolean result = new AtomicBoolean(false);
        DynamicObject telephoneFormat = BusinessDataServiceHelper.loadSingleFromCache(SYSTEM_SET_ID, CTS_TELEPHONE_FORMAT, ENTRY_ENTITY + "." + IS_CHECK + "," + ENTRY_ENTITY + "." + SEGMENT + "," + ENTRY_ENTITY + "." + COUNTRYID);
        DynamicObjectCollection dynamicObjectCollection = telephoneFormat.getDynamicObjectCollection(ENTRY_ENTITY);
        dynamicObjectCollection.forEach(item -> {
            DynamicObject country = item.getDynamicObject(COUNTRYID);
            // When several entry rows match the country, the last one processed with a non-empty
            // segment decides the result.
            if (country != null && StringUtils.equals(country.getString(NUMBER), countryNumber) && item.getInt(IS_CHECK) == 1) {
                String segment = item.getString(SEGMENT);    // 起始号段
                Set<int[]> multiSegments = this.getMultiSegments(segment);
                if (multiSegments != null) {
                    // Each range is compared on as many leading digits as its lower bound has: for
                    // segment 130-139,150 and number 13812345678, the range [130,139] reads prefix
                    // 138 and matches, so noneMatch is false and the check passes.
                    boolean noneMatch = multiSegments.stream().noneMatch(segments -> isMatchSegment(segments, String.valueOf(segments[0]).length(), telephoneNumber));
                    result.set(noneMatch);
                }

            }
        });
        return result.get();
    }

    /**
     * 判断是否匹配起始号段
     *
     * @param segments   起始号段区间
     * @param segNums    起始号段位数
     * @param telephoneNumber 手机号
     */
    private boolean isMatchSegment(int[] segments, int segNums, String telephoneNumber) {
        // A one-element array is treated as a single value, a range from that value to itself.
        int first = segments[0];
        int second;
        if (segments.length == 1) {
            second = segments[0];
        } else {
            second = segments[1];
        }

        // segNums comes from the decimal length of the lower bound, so the number must have at
        // least that many characters for the substring to be taken.
        int startNumber = Integer.parseInt(telephoneNumber.substring(0, segNums));

        return startNumber >= first && startNumber <= second;
    }


    /**
     * 解析起始号段
     */
    private Set<int[]> getMultiSegments(String segment) {
        if (StringUtils.isNotEmpty(segment)) {
            // A comma separates entries and a dash separates the bounds of a range; a single value
            // fills both slots, so 150 becomes [150,150] and 130-139 becomes [130,139].
            String[] multiSegment = segment.split(",");
            return Arrays.stream(multiSegment)
                    .map(item -> item.split("-"))
                    .map(inner -> {
                        int[] segments = new int[2];
                        for (int i = 0; i < inner.length; i++) {
                            segments[i] = Integer.parseInt(inner[i]);
                        }
                        if (inner.length == 1) {
                            segments[1] = Integer.parseInt(inner[0]);
                        }
                        return segments;
                    }).collect(Collectors.toSet());
        }
        // Null means no segment is configured, which the caller treats as no restriction.
        return null;
    }


    /**
     * 判断手机号码位数不正确 true错误
     */
    private Map<String, Object> isNumberOfDigitsNotMatched(String countryNumber, String telephoneNumber) {
        // Returns isFlag, true when the length is not allowed, and digit, the comma-separated
        // allowed lengths of the last matching entry row; with no active rule isFlag is false and
        // digit is absent.
        Map<String, Object> map = new HashMap<>();
        AtomicBoolean result = new AtomicBoolean(false);
        DynamicObject telephoneFormat = BusinessDataServiceHelper.loadSingleFromCache(SYSTEM_SET_ID,CTS_TELEPHONE_FORMAT, ENTRY_ENTITY + "." + IS_CHECK + "," + ENTRY_ENTITY + "." + DIGIT + "," + ENTRY_ENTITY + "." + COUNTRYID);
        DynamicObjectCollection dynamicObjectCollection = telephoneFormat.getDynamicObjectCollection(ENTRY_ENTITY);

        dynamicObjectCollection.forEach(item -> {
            DynamicObject country = item.getDynamicObject(COUNTRYID);
            if (country != null && StringUtils.equals(country.getString(NUMBER), countryNumber) && item.getInt(IS_CHECK) == 1) {
                String[] digitArr = item.getString(DIGIT).split(",");
                // Each configured count is compared with the trimmed length: for digit 11,12 and
                // number 13812345678, length 11 matches, so isFlag becomes false.
                boolean anyMatch = Arrays.stream(digitArr).anyMatch(digit -> Integer.parseInt(digit) == telephoneNumber.trim().length());
                result.set(!anyMatch);
                map.put(DIGIT, item.getString(DIGIT));
            }
        });
        map.put("isFlag", result.get());
        return map;
    }


    @Override
    public TelephoneParseResult parseTelephone(String telephone) {
        // Builds the enabled country list for this single call; the batch methods below build it
        // once and reuse it for every entry.
        List<Map<String, Object>> countryAreaCodeMap = getCountryAndAreaCode();
        return parseTelephone(telephone, countryAreaCodeMap);
    }

    @Override
    public List<TelephoneParseResult> batchParseTelephone(List<String> telephoneList) {
        List<Map<String, Object>> countryAreaCodeMap = getCountryAndAreaCode();
        List<TelephoneParseResult> resultList = new ArrayList<>(10);
        for (String telephone : telephoneList) {
            resultList.add(parseTelephone(telephone, countryAreaCodeMap));
        }
        return resultList;
    }

    @Override
    public List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> telephoneNumberVerifyList) {
        List<TelephoneVerifyResult> resultList = new ArrayList<>();
        List<Map<String, Object>> countryAreaCodeMap = getCountryAndAreaCode();
        for (String telephoneNumber : telephoneNumberVerifyList) {
            TelephoneParseResult result = parseTelephone(telephoneNumber, countryAreaCodeMap);
            if (result.isSuccess()) {
                String[] countryArray = result.getCountryList().toArray(new String[0]);
                // Parsing can succeed yet find no country for the area code; that case yields a
                // failed result with the area code in the message and no verify map.
                if (countryArray.length == 0) {
                    resultList.add(new TelephoneVerifyResult(false, false,String.format(ResManager.loadKDString("未在“国家和地区”基础资料中找到区号为“%s”的国家或地区,请检查区号输入或配置。", "TelephoneServiceImpl_9", SYSTEM_ID), result.getAreaCode()), null));
                    continue;
                }
                // Only the local part after the area code is verified, against every candidate
                // country; it passes if any one country accepts it.
                Map<String, String> verifyMap = this.verifyTelephoneNumberFormat(result.getTelephone(), countryArray);
                if (verifyMap != null && StringUtils.equals(verifyMap.get(CODE_LABEL), Boolean.TRUE.toString())) {
                    resultList.add(new TelephoneVerifyResult(true, true, "", verifyMap));
                } else {
                    resultList.add(new TelephoneVerifyResult(true, false, "", verifyMap));
                }
            } else {
                // Parse failures pass on the parser's message, such as an empty or wrongly shaped
                // input.
                resultList.add(new TelephoneVerifyResult(false, false, result.getErrorMsg(), null));
            }
        }
        return resultList;
    }

    //解析手机号码
    private TelephoneParseResult parseTelephone(String telephone, List<Map<String, Object>> countryAreaCodeMap) {
        // isBlank already covers null, so empty, null and whitespace-only input all take the final
        // branch.
        if (telephone != null && !StringUtils.isBlank(telephone)) {
            String areaCode = null;
            String telephoneStr = null;
            // With a dash only the first two parts are used: +86-13812345678 gives area code +86
            // and number 13812345678, while 86- splits into one part and fails.
            if (telephone.contains("-")) {
                String[] telephoneArray = telephone.split("-");
                if (telephoneArray.length <= 1) {
                    return new TelephoneParseResult(false, ResManager.loadKDString("手机号码格式错误，请输入+区号-手机号或区号-手机号。", "TelephoneServiceImpl_8", SYSTEM_ID));
                }
                areaCode = telephoneArray[0];
                telephoneStr = telephoneArray[1];
            } else if (telephone.startsWith("+86")) {
                areaCode = "+86";
                telephoneStr = telephone.substring(3);
            } else if (telephone.startsWith("86")) {
                areaCode = "86";
                telephoneStr = telephone.substring(2);
            } else {
                return new TelephoneParseResult(false, ResManager.loadKDString("手机号码格式错误，请输入+区号-手机号或区号-手机号。", "TelephoneServiceImpl_8", SYSTEM_ID));
            }
            List<String> countryList = this.parseTelephoneCountry(areaCode, telephoneStr, countryAreaCodeMap);
            return new TelephoneParseResult(telephoneStr, areaCode, countryList);
        } else {
            return new TelephoneParseResult(false, ResManager.loadKDString("手机号码为空，请输入。", "TelephoneServiceImpl_6", SYSTEM_ID));
        }
    }

    //解析国家
    private List<String> parseTelephoneCountry(String areaCode, String telephone, List<Map<String, Object>> countryAreaCodeMap) {
        // Plus signs are removed on both sides so +86 and 86 compare equal.
        String areaCodeWithoutPlus = areaCode.replace("+", "");
        List<String> matchSegmentCountryList = new ArrayList<>();
        List<String> matchAreaCodeCountryList = new ArrayList<>();

        for (Map<String, Object> countryCheck : countryAreaCodeMap) {
            String countryAreaCode = countryCheck.get(AREACODE) != null ? ((String) countryCheck.get(AREACODE)).replace("+", "") : null;
            if (areaCodeWithoutPlus.equals(countryAreaCode)) {
                matchAreaCodeCountryList.add((String) countryCheck.get(NUMBER));
                // Segments here are prefix strings expanded by splitSegment; one matching prefix
                // is enough for the country.
                HashSet<String> segment = (HashSet<String>) countryCheck.get(SEGMENT);
                if (segment != null && segment.size() > 0) {
                    for (String seg : segment) {
                        if (telephone.startsWith(seg)) {
                            matchSegmentCountryList.add((String) countryCheck.get(NUMBER));
                            break;
                        }
                    }
                }
            }
        }

        // Countries whose segments match the number take precedence; otherwise every country
        // sharing the area code is returned, which may be an empty list.
        if (matchSegmentCountryList.size() != 0) {
            return matchSegmentCountryList;
        } else {
            return matchAreaCodeCountryList;
        }
    }





    private List<Map<String, Object>> getCountryAndAreaCode(){
        // Rules are keyed by the country id text from fcountryid and joined below with each
        // bd_country id read as a string.
        Map<String, Map<String, Object>> rules = new HashMap<>(16);
        List<Map<String, Object>> countryList = new ArrayList<>(16);
        String sql = "select fcountryid, fdigit, fsegment, fischeck from t_cts_telephoneformat ";
        //按国家地区读取手机号码起始号段规则
        DB.query(DBRoute.base, sql, null, rs -> {
            // Each row's segment text becomes a set of prefix strings; a later row with the same
            // country id replaces an earlier one.
            while (rs.next()) {
                Map<String, Object> rule = new HashMap<>(16);
                rule.put(SEGMENT, TelephoneServiceImpl.splitSegment(rs.getString(3)));
                rules.put(rs.getString(1), rule);
            }
            return rules;
        });
        //加载已启用的国家地区
        Map<Object, DynamicObject> countries = BusinessDataServiceHelper.loadFromCache(BD_COUNTRY, "id,number,areacode", new QFilter[]{new QFilter("enable", "=", '1')});
        for (DynamicObject country : countries.values()) {
            String areaCode = country.getString(AREACODE);
            // Countries with a blank area code are left out, so parseTelephoneCountry can never
            // return them.
            if (!(null == areaCode || "".equals(areaCode.trim()))) {
                Map<String, Object> countryMap = new HashMap<>(16);
                countryMap.put(AREACODE, areaCode);
                countryMap.put(NUMBER, country.getString(NUMBER));
                Map<String, Object> map = rules.get(country.getString("id"));
                // A country without a rule row gets no segment entry and is matched on area code
                // alone.
                if (map != null && map.size() > 0) {
                    countryMap.put(SEGMENT, map.get(SEGMENT));
                }
                countryList.add(countryMap);
            }
        }
        return countryList;
    }


    /**
     * Expands each range into every integer between its bounds, so 130-132,150 gives 130, 131, 132
     * and 150. Integer.toString drops leading zeros, so expanded range values lose them while
     * single values are kept exactly as typed.
     */
    private static Set<String> splitSegment(String segment) {
        HashSet<String> set = new HashSet<>(16);
        String[] split = segment.split(",");
        for (String s : split) {
            if (s.contains("-")) {
                String[] strings = s.split("-");
                String s1 = strings[0];
                String s2 = strings[1];
                for (int i = Integer.parseInt(s1); i <= Integer.parseInt(s2); i++) {
                    set.add(Integer.toString(i));
                }
            } else {
                set.add(s);
            }
        }
        return set;
    }

}
