/* Stand-in for the host platform's ISVInfo: the id of the current ISV. */
package kd.bos.isv;

public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
