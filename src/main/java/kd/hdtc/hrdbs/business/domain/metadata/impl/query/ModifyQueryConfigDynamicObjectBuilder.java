/*
 * Sets the existing query's id before building, so the rebuilt data is for that query under the
 * request number.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

/**
 * 修改：保留已有查询的id，按请求重建其内容
 */
public class ModifyQueryConfigDynamicObjectBuilder extends AbstractQueryBuilder {

    @Override
    protected void doBuild() {
        queryDyn.set("id", QueryContext.get().getQueryGenResult().getQueryId());
        buildFromParam(queryGenParam.getNumber());
    }
}
