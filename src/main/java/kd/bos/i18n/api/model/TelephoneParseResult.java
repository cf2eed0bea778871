/*
 * Immutable outcome of parsing one telephone number. It is either a failure with its message, or a
 * success that holds the number, its area code and the country or region codes that share that
 * area code. Both public constructors pass through one private constructor, so every field is set
 * exactly once.
 */
package kd.bos.i18n.api.model;

import java.util.List;

/**
 * 电话号码解析结果：区号、号码和区号所属的国家地区编码
 */
public class TelephoneParseResult {

    private final boolean success;

    private final String errorMsg;

    private final String telephone;

    private final String areaCode;

    private final List<String> countryList;

    /**
     * 解析失败
     */
    public TelephoneParseResult(boolean success, String errorMsg) {
        // The failure form leaves the telephone, area code and country list null, so callers
        // should test isSuccess before they read them.
        this(success, errorMsg, null, null, null);
    }

    /**
     * 解析成功
     */
    public TelephoneParseResult(String telephone, String areaCode, List<String> countryList) {
        // A success always carries an empty error message, never a null one.
        this(true, "", telephone, areaCode, countryList);
    }

    private TelephoneParseResult(boolean success, String errorMsg, String telephone, String areaCode, List<String> countryList) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.telephone = telephone;
        this.areaCode = areaCode;
        this.countryList = countryList;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public List<String> getCountryList() {
        return countryList;
    }
}
