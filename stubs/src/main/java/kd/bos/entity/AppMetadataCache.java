/* Stand-in for the host platform's app metadata cache: the app info of an app number, read from the host's app rows. */
package kd.bos.entity;

import java.util.Map;

import kd.bos.host.RuntimeMeta;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        Map<String, Object> row = RuntimeMeta.findRow(RuntimeMeta.APP_ENTITY, "number", appNumber);
        return row == null ? null : new AppInfo(row);
    }
}
