package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;

/**
 * 查询配置构建器
 */
public abstract class AbstractQueryBuilder {

    protected IFormView view;
    protected DynamicObject queryDyn;
    protected MainEntityType queryDataEntityType;
    protected QueryGenParam queryGenParam;
    protected Map<String, QueryEntity> queryEntityMap;

    public void build() {
        throw new UnsupportedOperationException("TODO J13");
    }

    protected abstract void doBuild();

    public Map<String, QueryField> getQueryFieldMap() {
        throw new UnsupportedOperationException("TODO J13");
    }

    protected Map<String, QueryEntity> getQueryEntityMap() {
        throw new UnsupportedOperationException("TODO J13");
    }

    protected void buildField(MainEntityType entityType, EntityType entryType, DynamicObjectCollection collection,
                              boolean main) {
        throw new UnsupportedOperationException("TODO J13");
    }
}
