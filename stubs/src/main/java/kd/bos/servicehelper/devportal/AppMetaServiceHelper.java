/*
 * Stand-in for the host platform's AppMetaServiceHelper: loads and saves apps (rows of
 * bos_devportal_bizapp with their menus), creates menu elements. An extension app shows the menus
 * of the app it extends before its own; saving it keeps only its own.
 */
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.bos.id.ID;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    public static AppMenuElement CreateBlankAppMenuElement() {
        AppMenuElement element = new AppMenuElement();
        element.setId(ID.genStringId());
        return element;
    }

    /** The app with this id, or null. */
    public static AppMetadata loadAppMetadataById(String id, boolean withMenus) {
        Map<String, Object> row = RuntimeMeta.findRow(RuntimeMeta.APP_ENTITY, "id", id);
        if (row == null) {
            return null;
        }
        AppMetadata app = new AppMetadata();
        app.setId(id);
        app.setNumber(RuntimeMeta.str(row.get("number")));
        if (withMenus) {
            app.setAppMenus(menus(row));
        }
        return app;
    }

    /**
     * Stores the app and its menus; the result has "success" (Boolean) and, on failure, "message" (String).
     */
    public static Map<String, Object> save(AppMetadata appMetadata) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> rows = HostStore.rows(RuntimeMeta.APP_ENTITY);
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get("id")).equals(appMetadata.getId())) {
                Map<String, Object> base = RuntimeMeta.findRow(RuntimeMeta.APP_ENTITY, "id", row.get("extendbizappid"));
                Set<String> inherited = new HashSet<>();
                for (AppMenuElement menu : base == null ? new ArrayList<AppMenuElement>() : menus(base)) {
                    inherited.add(menu.getId());
                }
                List<AppMenuElement> own = new ArrayList<>();
                for (AppMenuElement menu : appMetadata.getAppMenus()) {
                    if (!inherited.contains(menu.getId())) {
                        own.add(menu);
                    }
                }
                row.put("menus", JSON.toJSON(own));
                HostStore.writeRows(RuntimeMeta.APP_ENTITY, rows);
                result.put("success", Boolean.TRUE);
                return result;
            }
        }
        result.put("success", Boolean.FALSE);
        result.put("message", "app not found, id=" + appMetadata.getId());
        return result;
    }

    private static List<AppMenuElement> menus(Map<String, Object> row) {
        Map<String, Object> base = RuntimeMeta.findRow(RuntimeMeta.APP_ENTITY, "id", row.get("extendbizappid"));
        List<AppMenuElement> menus = base == null ? new ArrayList<>() : menus(base);
        if (row.get("menus") != null) {
            menus.addAll(JSON.parseArray(JSON.toJSONString(row.get("menus")), AppMenuElement.class));
        }
        return menus;
    }
}
