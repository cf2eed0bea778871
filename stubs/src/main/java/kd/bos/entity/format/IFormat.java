package kd.bos.entity.format;

import java.text.Format;

/**
 * Stand-in for the host platform: builds a java.text.Format from a user's format settings.
 */
public interface IFormat {
    Format getFormat(FormatObject formatObject);
}
