/* Stand-in for the host platform's BosErrorCode: the error codes of the platform that the code uses. */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: {0}");
}
