package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.List;
import java.util.Map;

import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.form.IFormView;

public class QueryConfigHelper {

    private final IFormView view;

    public QueryConfigHelper(IFormView view) {
        this.view = view;
    }

    public void setDataFromEntityMetaCache(String queryEntityId) {
        throw new UnsupportedOperationException("TODO J13");
    }

    public void setQueryConditionsInfoCache(QuerySourceJoinRelation relation) {
        throw new UnsupportedOperationException("TODO J13");
    }

    public void setExtendQueryConditionIntoCache(String mainEntity, String subEntity,
                                                 List<Map<String, Object>> relationConditionList) {
        throw new UnsupportedOperationException("TODO J13");
    }
}
