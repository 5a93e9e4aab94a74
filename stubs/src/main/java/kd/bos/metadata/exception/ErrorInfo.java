/* Stand-in for the host platform's ErrorInfo: one error found when metadata is saved. */
package kd.bos.metadata.exception;

public class ErrorInfo {

    private String key;

    private String message;

    public ErrorInfo() {
    }

    public ErrorInfo(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return key + ": " + message;
    }
}
