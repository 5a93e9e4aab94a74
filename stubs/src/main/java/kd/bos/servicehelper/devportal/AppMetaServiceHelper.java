/* Stand-in for the host platform's AppMetaServiceHelper: loads and saves apps, creates menu elements. */
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.id.ID;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    public static AppMenuElement CreateBlankAppMenuElement() {
        AppMenuElement element = new AppMenuElement();
        element.setId(ID.genStringId());
        return element;
    }

    public static AppMetadata loadAppMetadataById(String id, boolean withMenus) {
        throw new UnsupportedOperationException("stand-in: filled by the app job");
    }

    /**
     * Stores the app and its menus; the result has "success" (Boolean) and, on failure, "message" (String).
     */
    public static Map<String, Object> save(AppMetadata appMetadata) {
        throw new UnsupportedOperationException("stand-in: filled by the app job");
    }
}
