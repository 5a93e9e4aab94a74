/*
 * Stand-in for the host platform's main entity type: the root entity of a form with its entries,
 * version, app and database route, derived from the stored designer metadata (kd.bos.host.RuntimeMeta).
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private final String version;
    private final String appId;
    private final String dbRouteKey;
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, String alias, String version, String appId, String dbRouteKey) {
        super(name, alias);
        this.version = version;
        this.appId = appId;
        this.dbRouteKey = dbRouteKey;
        allEntities.put(name, this);
    }

    public String getVersion() {
        return version;
    }

    /** The number of the app that the entity belongs to. */
    public String getAppId() {
        return appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    /** This entity and its entries by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** A property of the root entity or, failing that, of one of its entries. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperty(name);
        if (property != null) {
            return property;
        }
        for (EntityType entityType : allEntities.values()) {
            if (entityType != this && entityType.getProperty(name) != null) {
                return entityType.getProperty(name);
            }
        }
        return null;
    }

    public void addEntry(EntryProp entryProp) {
        addProperty(entryProp);
        allEntities.put(entryProp.getName(), entryProp.getItemType());
    }
}
