/*
 * Holds one query generation's request, result and view for the current thread. create stores a
 * new context in the thread-local and builders read it through get. bind must be called before
 * AbstractQueryBuilder.build reads the view, and remove clears the thread's context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

/**
 * 查询配置生成上下文：调用方创建，生成完成后移除
 */
public class QueryContext {

    /**
     * Each thread sees only the context set on it. A thread reused without remove still returns
     * its old context.
     */
    private static final ThreadLocal<QueryContext> CONTEXT = new ThreadLocal<>();

    private final QueryGenParam queryGenParam;
    private final QueryGenResult queryGenResult;
    private IFormView queryView;
    private Map<String, QueryField> needQueryFieldMap;

    private QueryContext(QueryGenParam queryGenParam, QueryGenResult queryGenResult) {
        this.queryGenParam = queryGenParam;
        this.queryGenResult = queryGenResult;
    }

    /**
     * Replaces any context already set on this thread.
     */
    public static QueryContext create(QueryGenParam queryGenParam, QueryGenResult queryGenResult) {
        QueryContext queryContext = new QueryContext(queryGenParam, queryGenResult);
        CONTEXT.set(queryContext);
        return queryContext;
    }

    public static QueryContext get() {
        return CONTEXT.get();
    }

    public static void remove() {
        CONTEXT.remove();
    }

    /**
     * AbstractQueryBuilder.build reads this view, which stays null until bound.
     */
    public void bind(IFormView view) {
        this.queryView = view;
    }

    public QueryGenParam getQueryGenParam() {
        return queryGenParam;
    }

    public QueryGenResult getQueryGenResult() {
        return queryGenResult;
    }

    public IFormView getQueryView() {
        return queryView;
    }

    public Map<String, QueryField> getNeedQueryFieldMap() {
        return needQueryFieldMap;
    }

    public void setNeedQueryFieldMap(Map<String, QueryField> needQueryFieldMap) {
        this.needQueryFieldMap = needQueryFieldMap;
    }
}
