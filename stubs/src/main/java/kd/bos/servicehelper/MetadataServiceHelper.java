/* Stand-in for the host platform's metadata helper: the runtime entity type of a form, derived from its designer metadata. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.RuntimeMeta;

public class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    /** The main entity type of the number, or null when the host has no such metadata. */
    public static MainEntityType getDataEntityType(String number) {
        return RuntimeMeta.entityType(number);
    }
}
