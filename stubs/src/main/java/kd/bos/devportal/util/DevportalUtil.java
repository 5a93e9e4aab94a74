/* Stand-in for the host platform's DevportalUtil: removes a page (form metadata) from the designer and its unit. */
package kd.bos.devportal.util;

import java.util.List;
import java.util.Map;

import kd.bos.host.HostStore;

public class DevportalUtil {

    /**
     * Called as deletePage(id, null, false, null, "0", "PAGE_TYPE", "bos_formmeta").
     */
    public static void deletePage(String id, Object option, boolean flag, Object extra, String code,
                                  String pageType, String metaEntity) {
        String number = HostStore.numberOfId(id);
        if (number != null) {
            HostStore.deleteDesign(number);
        }
        List<Map<String, Object>> rows = HostStore.rows("bos_devportal_unitrelform");
        if (rows.removeIf(row -> id.equals(row.get("form")))) {
            HostStore.writeRows("bos_devportal_unitrelform", rows);
        }
    }
}
