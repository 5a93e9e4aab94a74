/* Stand-in for the host platform's metadata DAO: ids by number, and form or entity metadata by id, from the host's store. */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.host.HostStore;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        Map<String, Object> design = HostStore.readDesign(number);
        return design == null ? null : (String) design.get("id");
    }

    /** The form or entity metadata with this id, or null. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> design = HostStore.readDesignById(id);
        if (design == null) {
            return null;
        }
        return category == MetaCategory.Form ? new FormMetadata(design) : new EntityMetadata(design);
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return readRuntimeMeta(id, category);
    }
}
