/* Stand-in for the host platform's business app helper: the id of the app with a number, from the host's app rows. */
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.host.RuntimeMeta;

public class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /** The id of the app with this number, or null. */
    public static String getAppIdByAppNumber(String appNumber) {
        Map<String, Object> row = RuntimeMeta.findRow(RuntimeMeta.APP_ENTITY, "number", appNumber);
        return row == null ? null : String.valueOf(row.get("id"));
    }
}
