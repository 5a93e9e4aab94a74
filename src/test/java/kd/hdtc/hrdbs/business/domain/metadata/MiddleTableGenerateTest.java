/*
 * Tests generating a middle-table entity whose fields copy fields of other entities. One test runs
 * the whole service: it copies referred fields, renames clashing column names, and on a rerun
 * clears fields no longer requested. Two others drive single steps against a MetadataContext built
 * by hand. In these, the context must be created and given the existing design before the
 * converter or loader handle runs. The entity helper writes each entity design under app 1001,
 * with one text field per key:column pair.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.RefMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.NodeFileNameRepeatConverter;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

class MiddleTableGenerateTest {

    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
    }

    @AfterEach
    void clear() {
        // Drops the context created with MetadataContext.create so a later test cannot pick it up.
        MetadataContext.remove();
    }

    /** An entity of app 1001 with one text field per key:column pair. */
    private static Map<String, Object> entity(String number, String id, String... fields) {
        // The form part holds the root and one FieldAp per field. The entity part holds a
        // BaseEntity with table tk_ plus the number, and one TextField per field with MaxLength
        // 50.
        StringBuilder form = new StringBuilder("{Id:'" + id + "',Key:'" + number + "'}");
        StringBuilder entity = new StringBuilder("{Id:'" + id + "',Key:'" + number + "',_Type_:'BaseEntity',TableName:'tk_" + number + "'}");
        for (String field : fields) {
            // Each pair is split at the colon, so neither key nor column may contain one.
            String[] kc = field.split(":");
            // Item ids join entity id and key, and names join number and key. For example,
            // REFA00000001 and code give id REFA00000001code and name hrdbs_refa.code.
            String item = "{Id:'" + id + kc[0] + "',Key:'" + kc[0] + "',Name:'" + number + "." + kc[0] + "',ParentId:'" + id + "',";
            form.append(",").append(item).append("_Type_:'FieldAp'}");
            entity.append(",").append(item).append("_Type_:'TextField',MaxLength:50,FieldName:'").append(kc[1]).append("'}");
        }
        // The same entity items serve as both entitymeta and entitytree.
        Map<String, Object> design = JSON.parseObject("{id:'" + id + "',number:'" + number + "',bizappid:'1001',formmeta:{Items:["
                + form + "]},entitymeta:{Items:[" + entity + "]},entitytree:{Items:[" + entity + "]}}");
        HostStore.writeDesign(design);
        return design;
    }

    private static MetadataGenParam request(String... fields) {
        // No type is given, and every request names PARENT000001 as parent.
        return JSON.parseObject("{baseParam:{metadataNumber:'hrdbs_mid',metadataName:'Mid',parentId:'PARENT000001',bizUnitId:'U1'},"
                + "fieldParamList:[" + String.join(",", fields) + "]}", MetadataGenParam.class);
    }

    private static String field(String number, String type, String entity) {
        // The BaseEntity rule names the referred entity, and type is the key of the field to copy
        // from it.
        return "{number:'" + number + "',type:'" + type + "',add:true,fieldRuleMap:{BaseEntity:'" + entity + "'}}";
    }

    private static List<Object> keys(String part) {
        return RuntimeMeta.items(HostStore.readDesign("hrdbs_mid"), part).stream().map(it -> it.get("Key")).collect(Collectors.toList());
    }

    @Test
    void generatesMiddleTableOfCopiedFieldsAndClearsDroppedOnes() {
        HostStore.writeRows("bos_devportal_bizapp", Collections.singletonList(JSON.parseObject("{id:'1001',number:'hrdbs_app',isv:'isv_local'}")));
        entity("hrdbs_parent", "PARENT000001", "pname:fk_pname");
        entity("hrdbs_refa", "REFA00000001", "code:fk_code");
        // FK_CODE differs from refa's fk_code only in case.
        entity("hrdbs_refb", "REFB00000001", "code:FK_CODE");
        IDynamicMetadataApplicationService service = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

        MetadataGenResult result = service.generate(request(field("a_code", "code", "hrdbs_refa"), field("b_code", "code", "hrdbs_refb")));

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        Map<String, Object> design = HostStore.readDesign("hrdbs_mid");
        assertEquals(design.get("version"), result.getVersionNumber());
        List<Map<String, Object>> entityItems = RuntimeMeta.items(design, "entitymeta");
        assertEquals("tk_hrdbs_mid", entityItems.get(0).get("TableName"));
        assertEquals("[hrdbs_mid, a_code, b_code]", keys("entitymeta").toString());
        // Each copied field takes the referred field's Name and MaxLength.
        assertEquals("hrdbs_refa.code", entityItems.get(1).get("Name"));
        assertEquals("hrdbs_refb.code", entityItems.get(2).get("Name"));
        assertEquals(50, entityItems.get(2).get("MaxLength"));
        assertEquals("fk_code", entityItems.get(1).get("FieldName"));
        // b_code's column clashes with fk_code when case is ignored, so it gets suffix 1 and keeps
        // its own case: FK_CODE1.
        assertEquals("FK_CODE1", entityItems.get(2).get("FieldName"));
        assertEquals("1001", HostStore.rows("bos_devportal_unitrelform").get(0).get("bizapp"));
        assertEquals(design.get("id"), HostStore.rows("bos_devportal_unitrelform").get(0).get("form"));

        // A rerun without b_code removes it from every part and leaves no trace of it anywhere in
        // the design.
        assertTrue(service.generate(request(field("a_code", "code", "hrdbs_refa"))).isSuccess());
        assertEquals("[hrdbs_mid, a_code]", keys("entitymeta").toString());
        assertEquals("[hrdbs_mid, a_code]", keys("entitytree").toString());
        // The form also holds the toolbar tbmain and its save item.
        assertEquals("[hrdbs_mid, tbmain, bar_save, a_code]", keys("formmeta").toString());
        assertFalse(JSON.toJSONString(HostStore.readDesign("hrdbs_mid")).contains("b_code"));

        // A request without parentId fails with exactly one message rather than an exception.
        MetadataGenResult noParent = service.generate(JSON.parseObject("{baseParam:{metadataNumber:'hrdbs_mid'}}", MetadataGenParam.class));
        assertEquals("[parentId is empty]", noParent.getMsgList().toString());
    }

    @Test
    void laterFieldsGetTheLowestFreeSuffixWithinTheLength() {
        MetadataContext context = MetadataContext.create(request(), MetadataGenResult.success());
        // a, c and e ask for the same 25-character name, and b already holds the U1 form of it in
        // upper case. Trace: a keeps its name. c drops the last letter for a digit; 1 is taken by
        // b when case is ignored, so c becomes fk_abcdefghijklmnopqrstu2. d is unique. e then
        // takes 3.
        context.setOriginMetadataNodeMap(entity("hrdbs_mid", "MID000000001", "a:fk_abcdefghijklmnopqrstuv",
                "b:FK_ABCDEFGHIJKLMNOPQRSTU1", "c:fk_abcdefghijklmnopqrstuv", "d:fk_other", "e:fk_abcdefghijklmnopqrstuv"));

        new NodeFileNameRepeatConverter().handle();

        // skip(1) leaves out the root entity.
        List<Object> names = context.getDesignMetadataParser().getEntityMetadata().stream().skip(1)
                .map(it -> it.get("FieldName")).collect(Collectors.toList());
        // 前面的字段（已有的在前）保留列名；比较不分大小写
        assertEquals("[fk_abcdefghijklmnopqrstuv, FK_ABCDEFGHIJKLMNOPQRSTU1, fk_abcdefghijklmnopqrstu2, fk_other, "
                + "fk_abcdefghijklmnopqrstu3]", names.toString());
    }

    @Test
    void referenceNodeIsTheReferredEntitysFieldNamedByType() {
        entity("hrdbs_refa", "REFA00000001", "code:fk_code", "title:fk_title");
        MetadataGenParam param = request(field("kept", "title", "hrdbs_refa"), field("new_code", "code", "hrdbs_refa"));
        MetadataContext context = MetadataContext.create(param, MetadataGenResult.success());
        // The existing middle table already holds kept, with column fk_title.
        context.setOriginMetadataNodeMap(entity("hrdbs_mid", "MID000000001", "kept:fk_title"));

        new RefMetadataNodeLoader().handle();

        FieldParam kept = param.getFieldParamList().get(0);
        FieldParam added = param.getFieldParamList().get(1);
        // Each field param maps to the referred entity's field with the key given by its type, so
        // the ids are REFA00000001title and REFA00000001code.
        assertEquals("REFA00000001title", context.getEntityObjNodeMap().get(kept).getMetadataSingleNode().getId());
        assertEquals("REFA00000001code", context.getEntityObjNodeMap().get(added).getMetadataSingleNode().getId());
        // A field already in the middle table keeps its id there and is tied to its param. A newly
        // added field has no existing node.
        assertEquals("MID000000001kept", context.getCurrentNodeMap().get(kept).getNewId());
        assertSame(kept, context.getCurrentNodeMap().get(kept).getFieldParam());
        assertNull(context.getCurrentNodeMap().get(added).getMetadataSingleNode());

        // For an added field, an unknown type is an error naming the type and the entity. With add
        // turned off, the same unknown type no longer raises.
        param.getFieldParamList().get(1).setType("nosuch");
        HRDBSBizException error = assertThrows(HRDBSBizException.class, () -> new RefMetadataNodeLoader().handle());
        assertEquals("no field nosuch in entity hrdbs_refa", error.getMessage());
        param.getFieldParamList().get(1).setAdd(false);
        new RefMetadataNodeLoader().handle();
    }
}
