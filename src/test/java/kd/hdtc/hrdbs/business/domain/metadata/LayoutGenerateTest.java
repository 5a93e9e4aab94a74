/*
 * Tests generating mobile and PC layouts for an existing bill form. Setup stores an app, a form F1
 * with a list, a panel and text fields fa, fb and fc (ids a, b, c), and a mobile template T1. The
 * template has a card panel, a title label, a toolbar T3 and one bar item. The mobile tests check
 * several things: template items are re-parented to the new layout, requested fields resolve to
 * entity ids and gain card columns, and operations replace the template's bar item. A rerun adds
 * and drops nodes to match the new request. Every run is checked for a unit relation row to app A1
 * and a running count of successful log rows.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

class LayoutGenerateTest {

    private final IDynamicMetadataApplicationService service =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @BeforeEach
    void home(@TempDir Path home) {
        // The app row and both designs are rewritten into a fresh directory before each test.
        System.setProperty("stubs.home", home.toString());
        HostStore.writeRows("bos_devportal_bizapp", Arrays.asList(JSON.parseObject("{id:'A1',number:'t_app',isv:'isv_local'}")));
        HostStore.writeDesign(JSON.parseObject("{id:'F1',number:'t_form',bizappid:'A1',formmeta:{Items:["
                + "{Id:'F1',Key:'t_form',_Type_:'BillFormAp',ListMeta:{Items:[{Id:'L1',Key:'t_list',_Type_:'BillListAp'}]}},"
                + "{Id:'P1',Key:'panel',_Type_:'FlexPanelAp',ParentId:'F1'}]},entitytree:{Items:[{Id:'F1',Key:'t_form',Type:'BillEntity'},"
                + "{Id:'a',Key:'fa',Type:'TextField'},{Id:'b',Key:'fb',Type:'TextField'},{Id:'c',Key:'fc',Type:'TextField'}]}}"));
        HostStore.writeDesign(JSON.parseObject("{id:'T1',number:'t_tpl',formmeta:{Items:["
                + "{Id:'T1',Key:'t_tpl',_Type_:'MobileFormAp',MobListMeta:{Name:'tpl',Items:[{Id:'C1',Key:'cards',_Type_:'CardFlexPanelAp'}]}},"
                + "{Id:'T2',Key:'title_labelap',_Type_:'LabelAp',ParentId:'T1'},{Id:'T3',Key:'bar',_Type_:'MToolbarAp',ParentId:'T1'},"
                + "{Id:'T4',Key:'tplop',_Type_:'MBarItemAp',ParentId:'T3'}]}}"));
    }

    /**
     * Every request also carries a label tip in container box, which is not in the show list. Each
     * op becomes an operation with id O_ plus its name, and its key and type are the name itself.
     * The template t_tpl and card container cards are named in otherInfo.
     */
    private static MetadataGenParam mobile(String type, String number, String entityId, List<String> shown, String... ops) {
        StringBuilder fields = new StringBuilder("{number:'tip',name:'Tip',type:'LabelAp',containerNumber:'box'}");
        for (String f : shown) {
            fields.append(",{number:'").append(f).append("',name:'").append(f).append("',type:'TextField',containerNumber:'box'}");
        }
        StringBuilder operations = new StringBuilder();
        for (String op : ops) {
            // Every entry starts with a comma that the substring below drops, so at least one op
            // must be given. With none, substring(1) on an empty string throws.
            operations.append(",{id:'O_").append(op).append("',key:'").append(op).append("',operationType:'").append(op).append("'}");
        }
        return JSON.parseObject("{baseParam:{type:'" + type + "',metadataNumber:'" + number + "',metadataName:'Mob',parentId:'" + entityId
                + "',entityId:'" + entityId + "',appId:'t_app',bizUnitId:'U1'},"
                + "otherInfo:{mobile_layout_tpl_number:'t_tpl',mobile_list_field_container:'cards'},"
                + "containerParamList:[{number:'box',type:'AdvConAp',parentNumber:'" + number + "'}],"
                + "fieldParamList:[" + fields + "],mobileLayoutShowFieldList:" + JSON.toJSONString(shown)
                + ",operationParamList:[" + operations.substring(1) + "]}", MetadataGenParam.class);
    }

    private static Map<String, Map<String, Object>> byKey(List<Map<String, Object>> items) {
        // LinkedHashMap keeps the item order. A repeated Key keeps the last item.
        Map<String, Map<String, Object>> map = new LinkedHashMap<>();
        items.forEach(item -> map.put((String) item.get("Key"), item));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listItems(Map<String, Object> root, String listMeta) {
        // Throws if the root has no such list meta.
        return (List<Map<String, Object>>) ((Map<String, Object>) root.get(listMeta)).get("Items");
    }

    private static void assertRecorded(Map<String, Object> layout, int calls) {
        assertEquals("A1", RuntimeMeta.findRow("bos_devportal_unitrelform", "form", layout.get("id")).get("bizapp"));
        // The count covers all runs so far in the test, so the second run of the same layout
        // expects 2.
        assertEquals(calls, HostStore.rows("hrdbs_metadatalog").stream().filter(r -> "SUCCESS".equals(r.get("status"))).count());
    }

    @Test
    void mobileLayoutCopiesTemplateShowsFieldsAndOperationsAndRunsAgain() {
        assertTrue(service.generate(mobile("MOBILE_LAYOUT_METADATA", "t_mob", "F1", Arrays.asList("fa", "fb", "fc"), "save", "submit")).isSuccess());
        Map<String, Object> layout = HostStore.readDesign("t_mob");
        Map<String, Map<String, Object>> items = byKey(RuntimeMeta.items(layout, "formmeta"));
        Map<String, Object> root = items.get("t_mob");
        String rootId = (String) layout.get("id");
        assertEquals("F1", layout.get("parentid"));
        // The list meta name comes from metadataName; the template had tpl there.
        assertEquals("Mob", ((Map<?, ?>) root.get("MobListMeta")).get("Name"));
        // template items re-parented
        assertEquals(rootId, items.get("title_labelap").get("ParentId"));
        assertEquals(rootId, items.get("box").get("ParentId"));
        assertEquals(items.get("box").get("Id"), items.get("tip").get("ParentId"));
        // FieldId is the entity tree id of the form field with that key: fc maps to c.
        assertEquals("c", items.get("fc").get("FieldId"));
        assertEquals(items.get("box").get("Id"), items.get("fc").get("ParentId"));
        // template operation trimmed
        assertFalse(items.containsKey("tplop"));
        assertEquals("T3", items.get("submit").get("ParentId"));
        Map<String, Map<String, Object>> cards = byKey(listItems(root, "MobListMeta"));
        // Card columns are keyed cardlistcolumnap plus the field key, under the template card
        // panel C1. The label tip is not in the show list, so it gets no column.
        assertEquals("C1", cards.get("cardlistcolumnapfc").get("ParentId"));
        assertFalse(cards.containsKey("cardlistcolumnaptip"));
        assertRecorded(layout, 1);

        // a field added to the form after the layout was made can be shown on the next run
        Map<String, Object> form = HostStore.readDesign("t_form");
        // fg exists only in the updated form. It must be read from the stored form on the next
        // run, not from anything kept from the first run.
        RuntimeMeta.items(form, "entitytree").add(JSON.parseObject("{Id:'g',Key:'fg',Type:'TextField'}"));
        HostStore.writeDesign(form);
        assertTrue(service.generate(mobile("MOBILE_LAYOUT_METADATA", "t_mob", "F1", Arrays.asList("fa", "fb", "fg"), "save")).isSuccess());
        Map<String, Object> again = HostStore.readDesign("t_mob");
        Map<String, Map<String, Object>> againItems = byKey(RuntimeMeta.items(again, "formmeta"));
        assertEquals(againItems.get("box").get("Id"), againItems.get("fg").get("ParentId"));
        // A field in both runs keeps its item id.
        assertEquals(items.get("fa").get("Id"), againItems.get("fa").get("Id"));
        // Fields and operations absent from the second request, fc and submit, are removed from
        // the layout.
        assertFalse(againItems.containsKey("fc"));
        assertFalse(againItems.containsKey("submit"));
        assertTrue(againItems.containsKey("save"));
        // Equal sizes mean no Key occurs twice among the formmeta items.
        assertEquals(againItems.size(), RuntimeMeta.items(again, "formmeta").size());
        assertRecorded(again, 2);
    }

    @Test
    void extendMobileLayoutShowsFieldsOfTheExtensionAndOfTheFormItExtends() {
        // The extension E1 has parent F1 and adds field fd with id d.
        HostStore.writeDesign(JSON.parseObject("{id:'E1',number:'t_ext',bizappid:'A1',parentid:'F1',formmeta:{Items:[{Id:'E1',Key:'t_ext',_Type_:'BillFormAp'}]},"
                + "entitytree:{Items:[{Id:'E1',Key:'t_ext',Type:'BillEntity'},{Id:'d',Key:'fd',Type:'TextField'}]}}"));
        assertTrue(service.generate(mobile("EXTEND_MOBILE_LAYOUT_METADATA", "t_extmob", "E1", Arrays.asList("fa", "fd"), "save")).isSuccess());
        Map<String, Object> layout = HostStore.readDesign("t_extmob");
        Map<String, Map<String, Object>> items = byKey(RuntimeMeta.items(layout, "formmeta"));
        assertEquals("E1", layout.get("parentid"));
        assertEquals(layout.get("id"), items.get("title_labelap").get("ParentId"));
        // fa is not in the extension, so it resolves through the extension's parent F1 to id a. fd
        // resolves to the extension's own id d.
        assertEquals("a", items.get("fa").get("FieldId"));
        assertEquals("d", items.get("fd").get("FieldId"));
        assertFalse(items.containsKey("fb"));
        assertTrue(byKey(listItems(items.get("t_extmob"), "MobListMeta")).containsKey("cardlistcolumnapfd"));
        assertRecorded(layout, 1);
    }

    @Test
    void mobileLayoutAddsOperationsWhenTheTemplateHasNoBarItem() {
        Map<String, Object> tpl = HostStore.readDesign("t_tpl");
        // The template is left with a toolbar but no bar item.
        RuntimeMeta.items(tpl, "formmeta").removeIf(item -> "MBarItemAp".equals(item.get("_Type_")));
        HostStore.writeDesign(tpl);
        assertTrue(service.generate(mobile("MOBILE_LAYOUT_METADATA", "t_mob", "F1", Arrays.asList("fa"), "save")).isSuccess());
        // save still comes out as a mobile bar item, so the item does not depend on a template bar
        // item to copy.
        assertEquals("MBarItemAp", byKey(RuntimeMeta.items(HostStore.readDesign("t_mob"), "formmeta")).get("save").get("_Type_"));
    }

    @Test
    void pcLayoutInheritsTheFormNodesAndTakesPluginAndListColumns() {
        // The PC request has a form plugin, two list plugins (one with a null description), and
        // field fa shown as a table header.
        assertTrue(service.generate(JSON.parseObject("{baseParam:{type:'PC_LAYOUT_METADATA',metadataNumber:'t_pc',metadataName:'PC',"
                + "parentId:'F1',entityId:'F1',appId:'t_app',bizUnitId:'U1'},formPluginParamList:[{className:'x.FormPlugin'}],"
                + "listParam:{listPluginParamList:[{className:'x.ListPlugin'},{className:'x.NoDesc',description:null}]},"
                + "fieldParamList:[{number:'fa',name:'A',type:'TextField',fieldListParam:{tableHeader:true}}]}", MetadataGenParam.class)).isSuccess());
        Map<String, Object> layout = HostStore.readDesign("t_pc");
        Map<String, Map<String, Object>> items = byKey(RuntimeMeta.items(layout, "formmeta"));
        Map<String, Object> root = items.get("t_pc");
        assertEquals("Inherit", layout.get("pagetype"));
        assertEquals("F1", layout.get("parentid"));
        // The form's panel P1 is inherited with its parent moved to the layout root.
        assertEquals(layout.get("id"), items.get("panel").get("ParentId"));
        assertEquals("x.FormPlugin", ((List<Map<String, Object>>) root.get("Plugins")).get(0).get("ClassName"));
        Map<String, Map<String, Object>> list = byKey(listItems(root, "ListMeta"));
        assertEquals("x.ListPlugin", ((List<Map<String, Object>>) list.get("t_list").get("Plugins")).get(0).get("ClassName"));
        // A null plugin description is stored as an empty string.
        assertEquals("", ((List<Map<String, Object>>) list.get("t_list").get("Plugins")).get(1).get("Description"));
        // A table-header field becomes list column listcolumnap plus its key, pointing back at the
        // field key.
        assertEquals("fa", list.get("listcolumnapfa").get("ListFieldId"));
        assertRecorded(layout, 1);
    }
}
