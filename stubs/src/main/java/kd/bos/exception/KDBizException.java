package kd.bos.exception;

/**
 * Stand-in for the host platform: a business error shown to the user.
 */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
