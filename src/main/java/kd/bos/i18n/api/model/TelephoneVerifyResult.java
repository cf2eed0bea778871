/*
 * Immutable result for one entry of a batch check. It records separately whether the number was
 * parsed and whether its format passed, together with an error message and the map returned by the
 * format check.
 */
package kd.bos.i18n.api.model;

import java.util.Map;

/**
 * 电话号码批量验证结果：先解析，解析成功后再按国家地区校验格式
 */
public class TelephoneVerifyResult {

    private final boolean parseSuccess;

    private final boolean verifySuccess;

    private final String errorMsg;

    private final Map<String, String> verifyResult;

    /**
     * The two flags are set independently of each other; verifySuccess only means something once
     * parseSuccess is true, because verification follows a successful parse.
     */
    public TelephoneVerifyResult(boolean parseSuccess, boolean verifySuccess, String errorMsg, Map<String, String> verifyResult) {
        this.parseSuccess = parseSuccess;
        this.verifySuccess = verifySuccess;
        this.errorMsg = errorMsg;
        this.verifyResult = verifyResult;
    }

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    public boolean isVerifySuccess() {
        return verifySuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 格式校验结果（code、message），解析失败时为空
     */
    public Map<String, String> getVerifyResult() {
        return verifyResult;
    }
}
