/*
 * Returns the platform's main entity type for an entity number by delegating directly to
 * MetadataServiceHelper.getDataEntityType.
 */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 平台元数据工具
 */
public class MetadataUtils {

    private MetadataUtils() {
    }

    public static MainEntityType getMainEntityType(String number) {
        return MetadataServiceHelper.getDataEntityType(number);
    }
}
