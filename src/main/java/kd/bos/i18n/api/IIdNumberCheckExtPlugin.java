package kd.bos.i18n.api;

/**
 * 证件号码扩展校验插件（扩展点 BOS_I18N_ID_NUMBER_CHECK）
 */
public interface IIdNumberCheckExtPlugin {

    /**
     * @param number   证件类型编码
     * @param idNumber 证件号码
     * @return 错误信息，校验通过时为空
     */
    String checkIdNumber(String number, String idNumber);
}
