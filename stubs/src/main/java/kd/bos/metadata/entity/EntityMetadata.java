/* Stand-in for the host platform's entity metadata: the root entity and the items of a stored entity. */
package kd.bos.metadata.entity;

import java.util.List;
import java.util.Map;

import kd.bos.host.RuntimeMeta;
import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {

    public EntityMetadata(Map<String, Object> design) {
        super(design);
    }

    /** The root entity; a query's root is a QueryEntity. */
    public MainEntity getRootEntity() {
        List<Map<String, Object>> items = RuntimeMeta.items(getDesign(), "entitymeta");
        Map<String, Object> root = items.get(0);
        return "QueryEntity".equals(root.get("_Type_")) ? new QueryEntity(root) : new MainEntity(root);
    }

    public EntityItem<?> getItemById(String id) {
        for (Map<String, Object> item : RuntimeMeta.items(getDesign(), "entitymeta")) {
            if (id != null && id.equals(item.get("Id"))) {
                return new EntityItem<>(item);
            }
        }
        return null;
    }
}
