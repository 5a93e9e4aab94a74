/*
 * Stand-in for the host platform's metadata DAO: ids by number, and form or entity metadata by id,
 * from the host's store. readMeta reads an extension merged with the metadata it extends.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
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

    /** As readRuntimeMeta; an extension's root entity lists hold its parent's items, then its own. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        Map<String, Object> design = merged(id);
        if (design == null) {
            return null;
        }
        return category == MetaCategory.Form ? new FormMetadata(design) : new EntityMetadata(design);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merged(String id) {
        Map<String, Object> design = HostStore.readDesignById(id);
        Map<String, Object> parent = design == null ? null : merged((String) design.get("parentid"));
        if (parent != null) {
            Map<String, Object> root = RuntimeMeta.items(design, "entitymeta").get(0);
            RuntimeMeta.items(parent, "entitymeta").get(0).forEach((key, value) -> {
                if (value instanceof List) {
                    List<Object> items = new ArrayList<>((List<Object>) value);
                    if (root.get(key) instanceof List) {
                        items.addAll((List<Object>) root.get(key));
                    }
                    root.put(key, items);
                }
            });
        }
        return design;
    }
}
