/*
 * Static metadata lookups: loading design metadata by number, and listing a form's tables as
 * MainEntityType objects so each can be handled like a main entity.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 元数据工具
 */
public class MetadataUtils {

    private MetadataUtils() {
    }

    /**
     * 设计器元数据
     */
    public static Map<String, Object> getDesignerMetadata(String number) {
        return new DesignerData().load(number);
    }

    /**
     * 表单的主实体及各分录中有表的实体；分录以主实体的库路由给出
     */
    public static List<MainEntityType> getEntityTypeList(String number) {
        List<MainEntityType> entityTypeList = new ArrayList<>();
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(number);
        if (mainType == null) {
            // An unknown number gives an empty list, not null.
            return entityTypeList;
        }
        for (EntityType entityType : mainType.getAllEntities().values()) {
            // Entities with an empty alias have no table of their own and are left out.
            if (StringUtils.isEmpty(entityType.getAlias())) {
                continue;
            }
            if (entityType == mainType) {
                entityTypeList.add(mainType);
            } else {
                // Each other entity is wrapped in a new MainEntityType with the main's version,
                // app id and DB route key, so it is reached on the main's route.
                entityTypeList.add(new MainEntityType(entityType.getName(), entityType.getAlias(), mainType.getVersion(),
                        mainType.getAppId(), mainType.getDBRouteKey()));
            }
        }
        return entityTypeList;
    }
}
