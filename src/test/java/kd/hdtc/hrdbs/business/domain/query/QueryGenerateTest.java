/*
 * Tests query metadata generation against designs and rows kept in HostStore. Setup registers app
 * APP1 (number hrdbs) and two entity designs: hrdbs_emp, which has operations, and hrdbs_job. Each
 * test drives either the dynamic metadata application service with a cts_querydynsource object, or
 * QueryConfigGenerator with a QueryGenParam bound through QueryContext. It then reads the saved
 * query design back to check its join entities, relations, operations, select fields and
 * permission dimension. The isv.id property picks the scene: under MetaNodeConstants.ISV_KINGDEE
 * the query hrdbs_q is written or rebuilt, while under another ISV an extension design is written
 * beside it.
 */
package kd.hdtc.hrdbs.business.domain.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryConfigGenerator;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

class QueryGenerateTest {

    @BeforeEach
    void home(@TempDir Path home) {
        // Each test points stubs.home at its own fresh temp folder before writing designs and
        // rows.
        System.setProperty("stubs.home", home.toString());
        // The default ISV is the one that owns APP1, so source-based saves and the first generate
        // calls work on the query itself rather than on an extension.
        System.setProperty("isv.id", MetaNodeConstants.ISV_KINGDEE);
        // The app row gives the id APP1 and the number hrdbs that the designs (bizappid) and both
        // generation paths refer to.
        HostStore.writeRows("bos_devportal_bizapp", list("{id:'APP1',number:'hrdbs',isv:'" + MetaNodeConstants.ISV_KINGDEE + "'}"));
        // hrdbs_emp carries view, save and refresh operations; the first test expects only view
        // and refresh on the generated query.
        entity("hrdbs_emp", "[{Key:'view',OperationType:'view'},{Key:'save',OperationType:'save'},"
                + "{Key:'refresh',OperationType:'refresh'}]", "number", "name");
        // hrdbs_job has no operations; emp is the join's child field, and post and grade are
        // fields the tests select.
        entity("hrdbs_job", "[]", "emp", "post", "grade");
    }

    @AfterEach
    void clear() {
        // generate() overwrites isv.id, so clearing it keeps a non-default ISV from leaking into
        // the next test.
        System.clearProperty("isv.id");
    }

    /**
     * Builds a design whose first item is the BaseEntity root, followed by one TextField per field
     * that points back to it, e.g. entity("hrdbs_job", "[]", "emp") gives Items
     * [{Id:'hrdbs_job',...,Operations:[]},{Id:'emp',Key:'emp',_Type_:'TextField',ParentId:'hrdbs_job'}].
     */
    private static void entity(String number, String operations, String... fields) {
        StringBuilder items = new StringBuilder("[{Id:'" + number + "',Key:'" + number + "',_Type_:'BaseEntity',Operations:" + operations + "}");
        for (String field : fields) {
            items.append(",{Id:'").append(field).append("',Key:'").append(field).append("',_Type_:'TextField',ParentId:'").append(number).append("'}");
        }
        // The closing bracket of Items is added here because the builder opened the array but
        // never closed it.
        HostStore.writeDesign(JSON.parseObject("{id:'" + number + "',number:'" + number + "',bizappid:'APP1',entitymeta:{Items:" + items + "]}}"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String json) {
        // Relies on fastjson accepting unquoted keys and single-quoted strings; the cast through
        // Object is needed because parseArray is typed as a list of Object, while each element is
        // a JSONObject, which is a Map.
        return (List<Map<String, Object>>) (Object) JSON.parseArray("[" + json + "]");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> root(String number, String key) {
        // The root is always the first entry of entitymeta.Items, and key names one of its lists
        // such as JoinEntitys or SelectFields.
        Map<String, Object> root = ((List<Map<String, Object>>) ((Map<String, Object>) HostStore.readDesign(number).get("entitymeta")).get("Items")).get(0);
        return (List<Map<String, Object>>) root.get(key);
    }

    /**
     * Collects one property from each item in order, so assertions check order as well as content;
     * an empty list yields an empty result, which the extension tests compare against List.of().
     */
    private static List<Object> values(String number, String key, String property) {
        List<Object> values = new ArrayList<>();
        root(number, key).forEach(item -> values.add(item.get(property)));
        return values;
    }

    private static void rows(DynamicObject source, String entry, String json) {
        for (Map<String, Object> row : list(json)) {
            // The receiver of a bound method reference is evaluated once, so each JSON object adds
            // exactly one row and all of its keys are set on that row.
            row.forEach(source.getDynamicObjectCollection(entry).addNew()::set);
        }
    }

    /**
     * The source always names the query hrdbs_q, joins hrdbs_emp (the main alias) with hrdbs_job
     * and selects name; only the relation and condition rows vary.
     */
    private static DynamicObject source(String relations, String conditions) {
        DynamicObject source = new DynamicObject(MetadataServiceHelper.getDataEntityType("cts_querydynsource"));
        source.set("number", "hrdbs_q");
        source.set("mainentityalias", "hrdbs_emp");
        rows(source, "queryentityentry", "{entitynumber:'hrdbs_emp'},{entitynumber:'hrdbs_job'}");
        rows(source, "queryrelationenrtry", relations);
        rows(source, "queryrelaconditionentry", conditions);
        rows(source, "queryselectfieldsentry", "{fieldkey:'name',fieldalias:'name'}");
        return source;
    }

    private static void saveSource(DynamicObject source) {
        QueryMetadataGenParam param = new QueryMetadataGenParam();
        param.setCurrentBizAppNumber("hrdbs");
        // UNIT1 is expected to come out as the design's bizunitid.
        param.setCurrentUnitId("UNIT1");
        ServiceFactory.getService(IDynamicMetadataApplicationService.class).generateQuery(param, source);
    }

    @Test
    void generateQuerySavesSourceWithInnerOperationsAndPermissions() {
        saveSource(source("{parententityalias:'hrdbs_emp',childentitynumber:'hrdbs_job',combinationtype:'LeftJoin'}",
                "{relaparententityprop:'id',relaconditiontype:'=',relachildentityprop:'emp'}"));

        Map<String, Object> design = HostStore.readDesign("hrdbs_q");
        assertEquals("UNIT1", design.get("bizunitid"));
        assertEquals(List.of("hrdbs_emp", "hrdbs_job"), values("hrdbs_q", "JoinEntitys", "EntityName"));
        assertEquals(List.of(list("{parentField:'id',conditionField:'=',childField:'emp'}")),
                values("hrdbs_q", "JoinRelations", "Conditions"));
        assertEquals(List.of("view", "refresh"), values("hrdbs_q", "Operations", "Key"));
        assertEquals(List.of("name"), values("hrdbs_q", "SelectFields", "Alias"));
        // Round-tripping through JSON text lets the nested PermissionDimension be reached with
        // generic JSON getters.
        assertEquals("DIM_NULL", JSON.parseObject(JSON.toJSONString(design)).getJSONObject("entitymeta")
                .getJSONArray("Items").getJSONObject(0).getJSONObject("PermissionDimension").get("DimensionControl"));
    }

    @Test
    void relationConditionsPairWithRelationsByIndex() {
        saveSource(source("{parententityalias:'hrdbs_emp',childentitynumber:'hrdbs_job'},"
                        + "{parententityalias:'hrdbs_job',childentitynumber:'hrdbs_emp'}",
                "{relaparententityprop:'id',relachildentityprop:'emp'},{relaparententityprop:'emp',relachildentityprop:'id'}"));

        List<Object> conditions = values("hrdbs_q", "JoinRelations", "Conditions");
        assertEquals(list("{parentField:'id',childField:'emp'}"), conditions.get(0));
        assertEquals(list("{parentField:'emp',childField:'id'}"), conditions.get(1));
    }

    /**
     * Sets isv.id for the call (it stays set until the test ends) and turns each "entity.field"
     * into a queryFieldList item, e.g. "hrdbs_job.post" becomes
     * {entityNumber:'hrdbs_job',number:'post'}; split takes a regex, so the dot is escaped.
     */
    private static QueryGenResult generate(String isv, String... fields) {
        System.setProperty("isv.id", isv);
        StringBuilder fieldList = new StringBuilder();
        for (String field : fields) {
            String[] parts = field.split("\\.");
            fieldList.append(fieldList.length() == 0 ? "" : ",").append("{entityNumber:'").append(parts[0])
                    .append("',number:'").append(parts[1]).append("'}");
        }
        QueryGenParam param = JSON.parseObject("{number:'hrdbs_q',appId:'APP1',unit:'UNIT1',mainEntity:{number:'hrdbs_emp'},"
                + "subQueryEntityList:[{number:'hrdbs_job',relationConditionList:[{parentField:'id',conditionField:'=',childField:'emp'}]}],"
                + "queryFieldList:[" + fieldList + "]}", QueryGenParam.class);
        QueryGenResult result = new QueryGenResult();
        // generate() takes no arguments and works through the context set up here; the finally
        // removes the context even if generation throws, so the next call starts fresh.
        QueryContext.create(param, result);
        try {
            new QueryConfigGenerator().generate();
        } finally {
            QueryContext.remove();
        }
        return result;
    }

    @Test
    void newSceneSavesEntitiesLeftJoinConditionAndFields() {
        QueryGenResult result = generate(MetaNodeConstants.ISV_KINGDEE, "hrdbs_emp.name", "hrdbs_job.post", "hrdbs_job.nofield");

        assertEquals(HostStore.readDesign("hrdbs_q").get("id"), result.getQueryId());
        assertEquals(List.of("hrdbs_emp", "hrdbs_job"), values("hrdbs_q", "JoinEntitys", "EntityName"));
        assertEquals(List.of("LeftJoin"), values("hrdbs_q", "JoinRelations", "JoinType"));
        assertEquals(List.of(list("{parentField:'id',conditionField:'=',childField:'emp'}")),
                values("hrdbs_q", "JoinRelations", "Conditions"));
        assertEquals(List.of("name", "hrdbs_job.post"), values("hrdbs_q", "SelectFields", "Key"));
    }

    @Test
    void modifySceneRebuildsTheOwnQueryUnderItsId() {
        String id = generate(MetaNodeConstants.ISV_KINGDEE, "hrdbs_emp.name").getQueryId();
        QueryGenResult result = generate(MetaNodeConstants.ISV_KINGDEE, "hrdbs_emp.name", "hrdbs_emp.number");

        assertEquals(id, result.getQueryId());
        assertNull(result.getExtQueryNumber());
        assertEquals(List.of("name", "number"), values("hrdbs_q", "SelectFields", "Alias"));
    }

    @Test
    void extendNewSceneSavesOnlyWhatTheParentLacks() {
        String parentId = generate(MetaNodeConstants.ISV_KINGDEE, "hrdbs_emp.name", "hrdbs_job.post").getQueryId();
        QueryGenResult result = generate("isv_a", "hrdbs_emp.name", "hrdbs_job.post", "hrdbs_emp.number");

        Map<String, Object> ext = HostStore.readDesign("hrdbs_q" + MetaNodeConstants.EXT_SUFFIX);
        assertEquals(ext.get("number"), result.getExtQueryNumber());
        assertEquals(List.of(result.getQueryId(), parentId, result.getExtAppId()),
                List.of(ext.get("id"), ext.get("parentid"), ext.get("bizappid")));
        assertEquals(List.of(), values("hrdbs_q_ext", "JoinEntitys", "EntityName"));
        assertEquals(List.of(), values("hrdbs_q_ext", "JoinRelations", "JoinType"));
        assertEquals(List.of("number"), values("hrdbs_q_ext", "SelectFields", "Alias"));
    }

    @Test
    void extendModifySceneKeepsParentRowsAndAddsJustTheNewField() {
        generate(MetaNodeConstants.ISV_KINGDEE, "hrdbs_emp.name", "hrdbs_job.post");
        generate("isv_a", "hrdbs_emp.name", "hrdbs_job.post", "hrdbs_emp.number");
        Object numberId = values("hrdbs_q_ext", "SelectFields", "Id").get(0);
        List<Object> parentFields = values("hrdbs_q", "SelectFields", "Id");
        QueryGenResult result = generate("isv_a", "hrdbs_emp.name", "hrdbs_job.post", "hrdbs_emp.number", "hrdbs_job.grade");

        assertEquals(HostStore.readDesign("hrdbs_q_ext").get("id"), result.getExtQueryId());
        assertEquals(List.of("number", "hrdbs_job_grade"), values("hrdbs_q_ext", "SelectFields", "Alias"));
        assertEquals(numberId, values("hrdbs_q_ext", "SelectFields", "Id").get(0));
        assertEquals(parentFields, values("hrdbs_q", "SelectFields", "Id"));
        assertEquals(List.of(), values("hrdbs_q_ext", "JoinEntitys", "EntityName"));
    }
}
