package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.List;
import java.util.Map;

import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.MainEntityType;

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

    public static List<MainEntityType> getEntityTypeList(String number) {
        throw new UnsupportedOperationException("TODO J9");
    }
}
