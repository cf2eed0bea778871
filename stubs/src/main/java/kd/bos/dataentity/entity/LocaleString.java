package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform: a text in several languages; only the Chinese one is kept.
 */
public class LocaleString {
    private final String zhCN;

    public LocaleString(String zhCN) {
        this.zhCN = zhCN;
    }

    public String getLocaleValue_zh_CN() {
        return zhCN;
    }
}
