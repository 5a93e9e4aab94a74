/*
 * Builds the request's query under the extension number from the context result instead of the
 * request number.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

/**
 * 扩展新增：按请求在扩展编码下建查询；页面打开的是父查询，保存时只留下父查询没有的部分
 */
public class ExtendNewQueryConfigBuilder extends AbstractQueryBuilder {

    @Override
    protected void doBuild() {
        buildFromParam(QueryContext.get().getQueryGenResult().getExtQueryNumber());
    }
}
