/* Stand-in for the host platform's KDException: an unchecked error whose message comes from an ErrorCode. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + fill(errorCode.getMessage(), args), cause);
    }

    private static String fill(String message, Object[] args) {
        String result = message;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
