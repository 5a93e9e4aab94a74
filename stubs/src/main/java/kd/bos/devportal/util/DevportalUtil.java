/* Stand-in for the host platform's DevportalUtil: removes a page (form metadata) from the designer. */
package kd.bos.devportal.util;

public class DevportalUtil {

    /**
     * Called as deletePage(id, null, false, null, "0", "PAGE_TYPE", "bos_formmeta").
     */
    public static void deletePage(String id, Object option, boolean flag, Object extra, String code,
                                  String pageType, String metaEntity) {
        throw new UnsupportedOperationException("stand-in: filled by the delete job");
    }
}
