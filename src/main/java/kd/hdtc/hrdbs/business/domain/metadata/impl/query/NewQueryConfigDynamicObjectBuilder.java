/*
 * Builds a new query under the request's number, without setting an id.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

/**
 * 新增：按请求新建查询
 */
public class NewQueryConfigDynamicObjectBuilder extends AbstractQueryBuilder {

    @Override
    protected void doBuild() {
        buildFromParam(queryGenParam.getNumber());
    }
}
