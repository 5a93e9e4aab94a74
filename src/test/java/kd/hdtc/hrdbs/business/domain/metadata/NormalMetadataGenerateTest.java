/*
 * Tests generating a new bill form, or changing one already stored, through the dynamic metadata
 * service. Each request is built from a small base object plus field, entry, button, operation,
 * plugin and list params. The tests check several things: nodes come from template samples chosen
 * by field type, and ids match across formmeta, entitymeta and entitytree. Table and column names
 * are derived from the numbers and the ISV, and multi-basedata tables are numbered after existing
 * ones. A rerun updates, adds and hides fields in place.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

class NormalMetadataGenerateTest {

    /**
     * Only number and name are read from this object.
     */
    private static final String FORM = "{number:'hrdbs_demo',name:'Demo'}";

    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("isv.id");
    }

    private static MetadataGenResult generate(String base, String fields, String more) {
        // The other base keys are fixed: type, model type, app and business unit.
        Map<String, Object> baseParam = JSON.parseObject(base);
        // more follows the field list directly, so a non-empty value must start with a comma.
        String text = "{baseParam:{type:'NORMAL_METADATA',metadataNumber:'" + baseParam.get("number") + "',metadataName:'"
                + baseParam.get("name") + "',modelType:'BillFormModel',appId:'hrdbs_app',bizUnitId:'U1'},fieldParamList:["
                + fields + "]" + more + "}";
        return ServiceFactory.getService(IDynamicMetadataApplicationService.class)
                .generate(JSON.parseObject(text, MetadataGenParam.class));
    }

    private static String field(String number, String type, String extra) {
        // extra is spliced after add:true, so a non-empty value must start with a comma.
        return "{number:'" + number + "',name:'" + number + "',type:'" + type + "',add:true" + extra + "}";
    }

    /** The items of one part of the form, entry items included. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(String number, String part) {
        List<Map<String, Object>> items = new ArrayList<>();
        // Only one level is flattened: root items and the direct Items of each, which covers
        // fields inside entries.
        for (Map<String, Object> item : RuntimeMeta.items(HostStore.readDesign(number), part)) {
            items.add(item);
            items.addAll((List<Map<String, Object>>) item.getOrDefault("Items", Collections.emptyList()));
        }
        return items;
    }

    private static Map<String, Object> item(String number, String part, String key) {
        // Returns null when no item has the key.
        return items(number, part).stream().filter(it -> key.equals(it.get("Key"))).findFirst().orElse(null);
    }

    @Test
    void generatesNewBillForm() {
        HostStore.writeRows("bos_devportal_bizapp", Collections.singletonList(JSON.parseObject(
                "{id:'1001',number:'hrdbs_app',isv:'isv_local'}")));
        MetadataGenResult result = generate(FORM,
                field("textf", "TextField", ",containerNumber:'fs',fieldListParam:{tableHeader:true,fastFilter:true}") + ","
                + field("combof", "ComboField", ",containerNumber:'fs',fieldRuleMap:{ComboItems:[{Value:'1'}]},"
                        + "fieldListParam:{tableHeader:true,normalQueryFilter:true}") + ","
                + field("curf", "CurrencyField", "") + ","
                + field("amountf", "AmountField", ",containerNumber:'fs',currencyFieldParam:{$ref:'$.fieldParamList[2]'}") + ","
                + field("mulf", "MulBasedataField", ",containerNumber:'fs'"),
                ",containerParamList:[{number:'fs',type:'FieldsetPanelAp',parentNumber:'hrdbs_demo'}],"
                + "entryParamList:[{entryKey:'entry',entryName:'Lines',tableName:'tk_hrdbs_demo_e',fieldParamList:["
                + field("e_text", "TextFieldentry", ",containerNumber:'entry'") + ","
                + field("e_mulf", "MulBasedataFieldentry", ",containerNumber:'entry'") + "]}],"
                + "buttonParamList:[{number:'btn_calc',type:'BarItemAp',parentNumber:'tbmain',operationKey:'calc'}],"
                + "operationParamList:[{key:'calc',type:'Operation',operationType:'donothing'}],"
                + "formPluginParamList:[{className:'demo.Plugin'}],"
                + "listParam:{listButtonParamList:[{number:'tblrefresh',type:'BarItemAp',parentNumber:'toolbarap',operationKey:'reload'}]}");

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        Map<String, Object> design = HostStore.readDesign("hrdbs_demo");
        assertEquals(design.get("id"), result.getEntityId());
        assertEquals("hrdbs_demo", result.getEntityNumber());
        assertEquals(design.get("version"), result.getVersionNumber());
        assertEquals("1001", design.get("bizappid"));
        String fs = (String) item("hrdbs_demo", "formmeta", "fs").get("Id");
        String entry = (String) item("hrdbs_demo", "entitymeta", "entry").get("Id");
        // For each field the three parts share one id, and that id is not a template sample id
        // starting with TPL. Name is the key, and the column is fk_ plus the key.
        for (String key : new String[]{"textf", "combof", "curf", "amountf", "mulf", "e_text", "e_mulf"}) {
            Map<String, Object> form = item("hrdbs_demo", "formmeta", key);
            Map<String, Object> entity = item("hrdbs_demo", "entitymeta", key);
            assertEquals(form.get("Id"), entity.get("Id"), key);
            assertEquals(form.get("Id"), item("hrdbs_demo", "entitytree", key).get("Id"), key);
            assertFalse(((String) form.get("Id")).startsWith("TPL"), key);
            assertEquals(key, entity.get("Name"));
            assertEquals("fk_" + key, entity.get("FieldName"));
            // 分录字段属于分录，没有容器的字段挂在根上
            assertEquals(key.startsWith("e_") ? entry : "curf".equals(key) ? design.get("id") : fs,
                    key.startsWith("e_") ? entity.get("ParentId") : form.get("ParentId"), key);
        }
        // The $ref above becomes curf's id on amountf.
        assertEquals(item("hrdbs_demo", "entitymeta", "curf").get("Id"), item("hrdbs_demo", "entitymeta", "amountf").get("CurrencyFieldId"));
        assertEquals("tk_hrdbs_demo", RuntimeMeta.items(design, "entitymeta").get(0).get("TableName"));
        // Multi-basedata fields get a table named after their owner's table plus _m1. The root and
        // the entry have different table names, so each counts from 1.
        assertEquals("tk_hrdbs_demo_m1", item("hrdbs_demo", "entitymeta", "mulf").get("TableName"));
        assertEquals("tk_hrdbs_demo_e_m1", item("hrdbs_demo", "entitymeta", "e_mulf").get("TableName"));
        assertEquals("[{\"Value\":\"1\"}]", String.valueOf(item("hrdbs_demo", "entitymeta", "combof").get("ComboItems")));
        assertTrue(JSON.toJSONString(design.get("entitymeta")).contains("\"Key\":\"calc\""));
        assertTrue(JSON.toJSONString(design.get("formmeta")).contains("demo.Plugin"));
        String list = JSON.toJSONString(design.get("formmeta"));
        // 已有的列表按钮就地修改，不再追加一份
        assertEquals(1, list.split("\"Key\":\"tblrefresh\"", -1).length - 1);
        assertTrue(list.contains("\"OperationKey\":\"reload\""));
        // Columns follow the list flags. tableHeader gives listcolumnap (combolistcolumnap for a
        // combo), fastFilter gives filtercolumnap, and normalQueryFilter gives
        // commonfiltercolumnap.
        for (String key : new String[]{"listcolumnaptextf", "filtercolumnaptextf", "combolistcolumnapcombof", "commonfiltercolumnapcombof"}) {
            assertTrue(list.contains("\"Key\":\"" + key + "\""), key);
        }
        assertEquals(design.get("id"), HostStore.rows("bos_devportal_unitrelform").get(0).get("form"));
        assertEquals("SUCCESS", HostStore.rows("hrdbs_metadatalog").get(0).get("status"));
    }

    @Test
    void templateSampleIsChosenByFieldType() {
        // The entry has no tableName of its own.
        assertTrue(generate(FORM, field("datef", "DateField", "") + "," + field("intf", "IntegerField", ""),
                ",entryParamList:[{entryKey:'entry',fieldParamList:[" + field("e_big", "BigintFieldEntry", ",containerNumber:'entry'")
                + "]}]").isSuccess());
        assertEquals("DateField", item("hrdbs_demo", "entitymeta", "datef").get("_Type_"));
        assertEquals("IntegerField", item("hrdbs_demo", "entitytree", "intf").get("Type"));
        // BigintFieldEntry uses the BigintField sample in entitymeta and an EntryFieldAp in
        // formmeta.
        assertEquals("BigintField", item("hrdbs_demo", "entitymeta", "e_big").get("_Type_"));
        assertEquals("EntryFieldAp", item("hrdbs_demo", "formmeta", "e_big").get("_Type_"));
        assertEquals("EntryEntity", item("hrdbs_demo", "entitymeta", "entry").get("_Type_"));
        // 只有根和请求的节点，模板的样例不进表单
        assertEquals(5, items("hrdbs_demo", "entitymeta").size());

        // An unknown field type fails with a single message, and no design is stored for that
        // number.
        MetadataGenResult result = generate("{number:'hrdbs_other',name:'Other'}", field("x", "NoSuchField", ""), "");
        assertFalse(result.isSuccess());
        assertEquals("[no template node for type: NoSuchField]", result.getMsgList().toString());
        assertNull(HostStore.readDesign("hrdbs_other"));
    }

    @Test
    void tableAndColumnNamesFollowTheIsv() {
        // Under the vendor ISV, tables take t_ and columns f instead of tk_ and fk_. Both are cut
        // to 25 characters: t_ plus hrdbs_a_rather_long_for, and f plus a_rather_long_field_numb.
        System.setProperty("isv.id", "kingdee");
        // With autoGenFieldName false, the FieldName from the rule map is used as given.
        generate("{number:'hrdbs_a_rather_long_form_number',name:'L'}", field("a_rather_long_field_number", "TextField", "")
                + "," + field("named", "TextField", ",autoGenFieldName:false,fieldRuleMap:{FieldName:'fmine'}"), "");
        assertEquals("t_hrdbs_a_rather_long_for", items("hrdbs_a_rather_long_form_number", "entitymeta").get(0).get("TableName"));
        assertEquals("fa_rather_long_field_numb", item("hrdbs_a_rather_long_form_number", "entitymeta", "a_rather_long_field_number").get("FieldName"));
        assertEquals("fmine", item("hrdbs_a_rather_long_form_number", "entitymeta", "named").get("FieldName"));

        System.setProperty("isv.id", "isv_other");
        generate("{number:'hrdbs_b',name:'B'}", field("textf", "TextField", ""), "");
        assertEquals("tk_hrdbs_b", items("hrdbs_b", "entitymeta").get(0).get("TableName"));
        assertEquals("fk_textf", item("hrdbs_b", "entitymeta", "textf").get("FieldName"));
    }

    @Test
    void mulTablesAreNumberedAfterTheExistingOnes() {
        // The main table name tk_hrdbs_mul_table_prefix_long and the entry table
        // tk_hrdbs_mul_table_prefix are both cut to the prefix tk_hrdbs_mul_table_pr for
        // multi-basedata tables. Each such table name is 24 characters with its _mN.
        String form = "{number:'hrdbs_mul_table_prefix_long',name:'M'}";
        generate(form, field("m1", "MulBasedataField", ""), "");
        // 分录表名与主表同前缀：分录字段（先加）和主表字段共用序号
        assertTrue(generate(form, field("m1", "MulBasedataField", "") + "," + field("m2", "MulBasedataField", "") + ","
                + field("m3", "MulBasedataField", ""), ",entryParamList:[{entryKey:'entry',tableName:'tk_hrdbs_mul_table_prefix',"
                + "fieldParamList:[" + field("e_m", "MulBasedataFieldentry", ",containerNumber:'entry'") + "]}]").isSuccess());
        // m1 keeps _m1 from the first run. The entry field then takes _m2, and m2 and m3 follow
        // with _m3 and _m4.
        String[][] expected = {{"m1", "_m1"}, {"e_m", "_m2"}, {"m2", "_m3"}, {"m3", "_m4"}};
        for (String[] pair : expected) {
            assertEquals("tk_hrdbs_mul_table_pr" + pair[1], item("hrdbs_mul_table_prefix_long", "entitymeta", pair[0]).get("TableName"));
        }
    }

    @Test
    void rerunChangesTheExistingFormInPlace() {
        // The same button goes into both runs, so it adds nothing on the rerun.
        String button = ",buttonParamList:[{number:'btn_calc',type:'BarItemAp',parentNumber:'tbmain'}]";
        generate(FORM, field("textf", "TextField", "") + "," + field("datef", "DateField", ""), button);
        Map<String, Object> before = item("hrdbs_demo", "entitymeta", "textf");
        int formItems = items("hrdbs_demo", "formmeta").size();

        // textf is renamed with update:true, intf is added, and datef is marked for DELETE.
        MetadataGenResult result = generate(FORM, "{number:'textf',name:'Text 2',type:'TextField',add:true,update:true},"
                + field("intf", "IntegerField", "") + ",{number:'datef',type:'DateField',nodeHandleTypeEnum:'DELETE'}", button);

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        // Only intf adds a form item. datef stays, marked invisible rather than removed.
        assertEquals(formItems + 1, items("hrdbs_demo", "formmeta").size());
        for (String part : new String[]{"formmeta", "entitymeta", "entitytree"}) {
            Map<String, Object> textf = item("hrdbs_demo", part, "textf");
            assertEquals(before.get("Id"), textf.get("Id"));
            assertEquals("Text 2", textf.get("Name"));
        }
        // An update changes the name but keeps the existing column name.
        assertEquals(before.get("FieldName"), item("hrdbs_demo", "entitymeta", "textf").get("FieldName"));
        assertEquals(Boolean.TRUE, item("hrdbs_demo", "formmeta", "datef").get("Invisible"));
        // 新字段排在已有字段（1001、1002）之后
        assertEquals(1003, item("hrdbs_demo", "formmeta", "intf").get("Index"));
        // The new field gets a fresh id rather than reusing an existing one.
        assertNotEquals(before.get("Id"), item("hrdbs_demo", "formmeta", "intf").get("Id"));
    }
}
