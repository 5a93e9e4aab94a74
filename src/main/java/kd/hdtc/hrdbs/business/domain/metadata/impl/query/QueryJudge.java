/*
 * Classifies a query number as new, modify, extend_new or extend_modify. As a side effect it
 * records the existing id and the extension number, which can be read after judge.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.Map;

import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;

/**
 * 查询场景判断：编码无元数据为新增；元数据属当前ISV为修改；否则扩展（扩展编码 = 编码 + _ext），
 * 扩展编码已有元数据为扩展修改，没有为扩展新增
 */
public class QueryJudge {

    private final String number;

    private String extNumber;

    private String id;

    public QueryJudge(String number) {
        this.number = number;
    }

    public String judge() {
        Map<String, Object> designerMetadata = MetadataUtils.getDesignerMetadata(number);
        if (designerMetadata == null) {
            return "new";
        }
        // id is set for every case except new, extensions included.
        id = (String) designerMetadata.get("id");
        // A null isv value on the metadata never matches the current ISV id.
        if (ISVService.getISVInfo().getId().equals(designerMetadata.get("isv"))) {
            return "modify";
        }
        extNumber = number + MetaNodeConstants.EXT_SUFFIX;
        // No id for the extension number in the entity category means the extension does not exist
        // yet.
        return MetadataDao.getIdByNumber(extNumber, MetaCategory.Entity) == null ? "extend_new" : "extend_modify";
    }

    /**
     * 扩展编码，非扩展场景为null
     */
    public String getExtNumber() {
        return extNumber;
    }

    /**
     * 编码已有查询的id（扩展场景即父查询），新增为null
     */
    public String getId() {
        return id;
    }
}
