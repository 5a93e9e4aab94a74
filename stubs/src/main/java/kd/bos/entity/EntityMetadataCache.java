/*
 * Stand-in for the host platform's entity metadata cache. Types are derived from the stored designer
 * metadata on every call, so nothing is cached and removing an entry has nothing to drop.
 */
package kd.bos.entity;

import kd.bos.host.RuntimeMeta;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return RuntimeMeta.typeOf(number);
    }

    public static void removeDataEntityTypeLocalCache(String number) {
        // nothing is cached
    }
}
