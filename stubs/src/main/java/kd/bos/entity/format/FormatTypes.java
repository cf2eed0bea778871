package kd.bos.entity.format;

/**
 * Stand-in for the host platform: the kinds of user format.
 */
public enum FormatTypes {
    Date, Time, Number, Currency
}
