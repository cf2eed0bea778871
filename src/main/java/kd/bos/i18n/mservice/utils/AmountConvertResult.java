/*
 * Immutable outcome of one amount conversion: a success flag, an error message and the converted
 * words.
 */
package kd.bos.i18n.mservice.utils;

/**
 * 金额转大写结果
 */
public class AmountConvertResult {

    private final Boolean success;

    private final String errorMsg;

    private final String result;

    /**
     * The failure form leaves the result text null.
     */
    public AmountConvertResult(Boolean success, String errorMsg) {
        this(success, errorMsg, null);
    }

    public AmountConvertResult(Boolean success, String errorMsg, String result) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.result = result;
    }

    /**
     * Returns a boxed Boolean, so if null was passed to the constructor, null comes back here, and
     * unboxing it in a condition throws NullPointerException.
     */
    public Boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 大写金额，失败时为空
     */
    public String getResult() {
        return result;
    }
}
