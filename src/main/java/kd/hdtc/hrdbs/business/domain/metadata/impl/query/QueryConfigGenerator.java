/*
 * Runs one generation of query configuration. It decides the scene from the requested number,
 * fills in app ids and opens a designer view on form "cts_querydynsource". It then lets the
 * builder chosen for the scene fill the view's model and saves the result as query metadata,
 * writing the new id back into the query result. The view is bound to QueryContext so that
 * builders can reach it, and it is closed at the end even when building or saving throws.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.designer.query.QueryDynSourcePlugIn;
import kd.bos.designer.query.QueryMetadataHelper;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class QueryConfigGenerator {

    private static final Log LOG = LogFactory.getLog(QueryConfigGenerator.class);

    private static final IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(
            IDynamicMetadataApplicationService.class);

    /**
     * Only these four scene types have a builder; a value from judge outside these keys finds no
     * supplier. Each get creates a new builder, so no builder state carries over between runs.
     */
    private static final Map<String, Supplier<AbstractQueryBuilder>> QUERY_BUILDER_SUPPLIER_MAP
            = ImmutableMap.of("new", NewQueryConfigDynamicObjectBuilder::new,
            "modify", ModifyQueryConfigDynamicObjectBuilder::new,
            "extend_new", ExtendNewQueryConfigBuilder::new,
            "extend_modify", ExtendModifyQueryConfigBuilder::new);


    /**
     * Both fields are read from QueryContext when the generator is created, so the context must
     * already hold the parameter and the result at that point.
     */
    private QueryGenParam queryGenParam = QueryContext.get().getQueryGenParam();

    private QueryGenResult queryGenResult = QueryContext.get().getQueryGenResult();

    public void generate() {
        LOG.info("query config generate start...");
        QueryJudge queryJudge = new QueryJudge(queryGenParam.getNumber());
        String sceneType = queryJudge.judge();
        queryGenResult.setExtQueryNumber(queryJudge.getExtNumber());
        // buildTplInfo passes this id to the form as queryEntityId; it is later replaced by the id
        // returned when the metadata is saved.
        queryGenResult.setQueryId(queryJudge.getId());
        //初始化appId，非金蝶isv时获取或创建扩展应用
        initRealAppId();
        IFormView view = null;
        // Called after initRealAppId because it reads the app id from queryGenResult.
        FormShowParameter parameter = buildTplInfo();
        try {
            view = parameter.createView();
            view.addService(IPageCache.class, new PageCache(""));
            parameter.setFormConfig(FormMetadataCache.getFormConfig(parameter.getFormId()));
            view.initialize(parameter);
            // Binding must come before build, because builders read the view and its model through
            // QueryContext.
            QueryContext.get().bind(view);

            LOG.info("sceneType = {}, extNumber = {}", sceneType, queryGenResult.getExtQueryNumber());
            QUERY_BUILDER_SUPPLIER_MAP.get(sceneType).get().build();

            QueryMetadataHelper queryMetadataHelper = new QueryMetadataHelper();
            QueryDynSourcePlugIn plugin = new QueryDynSourcePlugIn();
            plugin.setView(view);
            // The plugin is attached to the same view, so saving reads the model the builder has
            // just filled.
            String queryId = queryMetadataHelper.saveQueryMetadata(plugin, view.getModel());
            queryGenResult.setQueryId(queryId);
        } finally {
            if (view != null) {
                view.close();
            }
            LOG.info("query config generate end");
        }
    }

    /**
     * Always copies the app id from the parameter. When IsvUtils.isKingdeeISV() is false, it also
     * looks up or creates an extension app for the app that owns the entity, and stores that app's
     * id and number.
     */
    private void initRealAppId() {
        queryGenResult.setAppId(queryGenParam.getAppId());
        String entityAppNumber = getEntityAppNumber();
        if (!IsvUtils.isKingdeeISV()) {
            String extAppNumber = iDynamicMetadataApplicationService.getOrCreateExtIsvAppId(entityAppNumber);
            queryGenResult.setExtAppId(AppMetadataCache.getAppInfo(extAppNumber).getId());
            queryGenResult.setExtAppNumber(extAppNumber);
        }
    }

    private FormShowParameter buildTplInfo() {
        FormShowParameter parameter = new FormShowParameter();

        parameter.setFormId("cts_querydynsource");
        parameter.setAppId("cts");
        parameter.setCustomParam("currentBizAppId", queryGenResult.getRealAppId());
        parameter.setCustomParam("currentUnitId", this.queryGenParam.getUnit());
        parameter.setCustomParam("queryEntityId", queryGenResult.getQueryId());

        return parameter;
    }


    /**
     * Returns the app id of the entity named by the request number, which initRealAppId uses for
     * the extension app lookup; a new query number names no entity yet, so its main entity's app.
     */
    private String getEntityAppNumber() {
        String number = queryGenParam.getNumber();
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(number);
        if (mainEntityType == null) {
            mainEntityType = MetadataUtils.getMainEntityType(queryGenParam.getMainEntity().getNumber());
        }
        return mainEntityType.getAppId();
    }
}
