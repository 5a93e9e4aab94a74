/* Stand-in for the host platform's app info: the id, number and owner of an app row. */
package kd.bos.entity;

import java.util.Map;

public class AppInfo {

    private final String id;
    private final String appId;
    private final String isv;

    public AppInfo(Map<String, Object> row) {
        this.id = String.valueOf(row.get("id"));
        this.appId = (String) row.get("number");
        this.isv = (String) row.get("isv");
    }

    public String getId() {
        return id;
    }

    /** The app's number. */
    public String getAppId() {
        return appId;
    }

    public String getIsv() {
        return isv;
    }
}
