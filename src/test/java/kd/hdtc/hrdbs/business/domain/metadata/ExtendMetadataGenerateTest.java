/*
 * Tests generating extension metadata on top of a bill form that belongs to another ISV. Setup
 * generates a base form with a fieldset, a text field and an entry while isv.id is isv_a, and
 * keeps its design in a field. It then switches to isv_b for the extension runs. The tests check
 * several things: every base item reappears in the extension marked inherited, new fields and
 * entries hang on the right parents, and split tables and suffixes go only to inherited entities.
 * They also check that a second identical run leaves the extension unchanged apart from its
 * version.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

class ExtendMetadataGenerateTest {

    /**
     * Design of the base form as read after setup. generate reads its id as parentId, and
     * assertInherited uses its items as the expected copies. assertInherited strips Items from
     * these maps, so later reads in the same test see the items without children.
     */
    private Map<String, Object> form;

    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
        // The app row is owned by isv_a, and the base form is generated under isv_a. Switching to
        // isv_b afterwards makes every test extend another ISV's form.
        HostStore.writeRows("bos_devportal_bizapp", Collections.singletonList(JSON.parseObject(
                "{id:'1001',number:'hrdbs_app',isv:'isv_a'}")));
        System.setProperty("isv.id", "isv_a");
        // form is still null here, so parentId is sent empty.
        assertTrue(generate("NORMAL_METADATA", "hrdbs_demo", ",metadataName:'Demo',modelType:'BillFormModel'",
                "containerParamList:[{number:'fs',type:'FieldsetPanelAp',parentNumber:'hrdbs_demo'}],fieldParamList:["
                + field("textf", "TextField", "fs") + "],entryParamList:[{entryKey:'entry',tableName:'tk_hrdbs_demo_e',"
                + "fieldParamList:[" + field("e_text", "TextFieldentry", "entry") + "]}]").isSuccess());
        form = HostStore.readDesign("hrdbs_demo");
        System.setProperty("isv.id", "isv_b");
    }

    @AfterEach
    void clear() {
        System.clearProperty("isv.id");
    }

    private MetadataGenResult generate(String type, String number, String base, String more) {
        // base is appended straight after the quoted parentId, so a non-empty base must start with
        // a comma, for example ",metadataName:'Ext'". parentId is the base form id once setup has
        // read it.
        String text = "{baseParam:{type:'" + type + "',metadataNumber:'" + number + "',appId:'hrdbs_app',bizUnitId:'U1',"
                + "parentId:'" + (form == null ? "" : form.get("id")) + "'" + base + "}," + more + "}";
        return ServiceFactory.getService(IDynamicMetadataApplicationService.class)
                .generate(JSON.parseObject(text, MetadataGenParam.class));
    }

    private static String field(String number, String type, String container) {
        // add:true marks each field as a new node to create.
        return "{number:'" + number + "',name:'" + number + "',type:'" + type + "',containerNumber:'" + container + "',add:true}";
    }

    /** The items of one part, entry items included, by id. */
    @SuppressWarnings("unchecked")
    private static Map<Object, Map<String, Object>> items(Map<String, Object> design, String part) {
        Map<Object, Map<String, Object>> items = new HashMap<>();
        // The list grows while it is walked by index. Children appended from each item's Items are
        // visited in turn, so items at any depth end up in the map. An item whose Id repeats
        // replaces the earlier one.
        List<Map<String, Object>> list = new ArrayList<>(RuntimeMeta.items(design, part));
        for (int i = 0; i < list.size(); i++) {
            items.put(list.get(i).get("Id"), list.get(i));
            list.addAll((List<Map<String, Object>>) list.get(i).getOrDefault("Items", Collections.emptyList()));
        }
        return items;
    }

    private static Map<String, Object> item(Map<String, Object> design, String part, String key) {
        // Returns null when no item has the key, so callers that chain get fail with a
        // NullPointerException instead of an assertion message.
        return items(design, part).values().stream().filter(it -> key.equals(it.get("Key"))).findFirst().orElse(null);
    }

    /** Every item of the form is in the extension as it was, marked inherited; root items only when whole. */
    private void assertInherited(Map<String, Object> ext, boolean wholeRoot) {
        for (String part : new String[]{"formmeta", "entitymeta", "entitytree"}) {
            Map<Object, Map<String, Object>> extItems = items(ext, part);
            for (Map<String, Object> item : items(form, part).values()) {
                // The map is copied so that removing the Inherit flag does not change the
                // extension. If the extension lacks an item, extItems.get gives null and the copy
                // constructor throws.
                Map<String, Object> copy = new HashMap<>(extItems.get(item.get("Id")));
                // remove returns the flag while stripping it, so the rest of the copy can be
                // compared with the base item key for key.
                assertEquals(Boolean.TRUE, copy.remove("Inherit"), part + item);
                // 分录下的元素另行比较
                item.remove("Items");
                // Children are left out of the comparison because items already lists each child
                // as its own entry.
                copy.remove("Items");
                // The root item is compared whole only when the mode leaves the root untouched.
                // Otherwise the extension adds fields, split tables and operations to it, so only
                // Key, Name and ListMeta must match.
                if (wholeRoot || !form.get("id").equals(item.get("Id"))) {
                    assertEquals(item, copy, part);
                } else {
                    assertEquals(item.get("Key"), copy.get("Key"));
                    assertEquals(item.get("Name"), copy.get("Name"));
                    assertEquals(item.get("ListMeta"), copy.get("ListMeta"));
                }
            }
        }
    }

    @Test
    void extendsTheFormOfAnotherIsvOnce() {
        // Two new fields go on the inherited fieldset fs. A toolbar button is bound to a new
        // operation, and a form plugin is added.
        String more = "fieldParamList:[" + field("x_note", "TextField", "fs") + "," + field("x_date", "DateField", "fs") + "],"
                + "buttonParamList:[{number:'btn_check',type:'BarItemAp',parentNumber:'tbmain',operationKey:'check'}],"
                + "operationParamList:[{key:'check',type:'Operation',operationType:'donothing'}],"
                + "formPluginParamList:[{className:'demo.ExtPlugin'}]";
        MetadataGenResult result = generate("EXTEND_METADATA", "hrdbs_demo_ext", ",metadataName:'Ext'", more);

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        // An extension returns no version number, unlike normal generation, where the result
        // carries the design version.
        assertNull(result.getVersionNumber());
        Map<String, Object> ext = HostStore.readDesign("hrdbs_demo_ext");
        assertEquals(ext.get("id"), result.getEntityId());
        assertEquals(form.get("id"), ext.get("parentid"));
        assertEquals(form.get("id"), ext.get("inheritpath"));
        // The extension belongs to the ISV that runs the generation, not to the owner of the base
        // form.
        assertEquals("isv_b", ext.get("isv"));
        assertEquals("BillFormModel", ext.get("modeltype"));
        assertInherited(ext, false);
        // The first entitymeta item is the root entity.
        Map<String, Object> root = RuntimeMeta.items(ext, "entitymeta").get(0);
        for (String key : new String[]{"x_note", "x_date"}) {
            assertEquals(root.get("Id"), item(ext, "entitymeta", key).get("ParentId"));
            // Both new root fields carry suffix Z, and root gets exactly one split table with that
            // suffix, so the two fields share it.
            assertEquals("Z", item(ext, "entitymeta", key).get("Suffix"));
        }
        List<?> splitTables = (List<?>) root.get("SplitTables");
        assertEquals(1, splitTables.size());
        assertEquals("Z", ((Map<?, ?>) splitTables.get(0)).get("Suffix"));
        assertEquals("check", item(ext, "formmeta", "btn_check").get("OperationKey"));
        assertTrue(JSON.toJSONString(root.get("Operations")).contains("\"Key\":\"check\""));
        assertTrue(JSON.toJSONString(ext.get("formmeta")).contains("demo.ExtPlugin"));
        // The extension's app is the row numbered with the base app number plus _exthr. The get
        // throws if no such app row was created.
        String extAppId = String.valueOf(HostStore.rows("bos_devportal_bizapp").stream()
                .filter(app -> "hrdbs_app_exthr".equals(app.get("number"))).findFirst().get().get("id"));
        assertEquals(extAppId, String.valueOf(ext.get("bizappid")));
        Map<String, Object> unit = HostStore.rows("bos_devportal_unitrelform").stream()
                .filter(row -> ext.get("id").equals(row.get("form"))).findFirst().get();
        assertEquals(extAppId, String.valueOf(unit.get("bizapp")));

        // A second run of the same request must succeed and leave the design equal to the first
        // one except for its version.
        assertTrue(generate("EXTEND_METADATA", "hrdbs_demo_ext", ",metadataName:'Ext'", more).isSuccess());
        Map<String, Object> again = HostStore.readDesign("hrdbs_demo_ext");
        // The first version is copied in so the comparison ignores only the version.
        again.put("version", ext.get("version"));
        assertEquals(ext, again);
    }

    @Test
    void extendEntryAddsAnEntryAndLeavesTheRoot() {
        // An entry-extension run with no extra base keys. The new entry sits in the inherited
        // fieldset and brings two fields.
        MetadataGenResult result = generate("EXTEND_ENTRY_METADATA", "hrdbs_demo_ext", "",
                "entryParamList:[{entryKey:'x_lines',containerNumber:'fs',tableName:'tk_hrdbs_demo_x',fieldParamList:["
                + field("xl_text", "TextFieldentry", "x_lines") + "," + field("xl_qty", "IntegerFieldentry", "x_lines") + "]}]");

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        Map<String, Object> ext = HostStore.readDesign("hrdbs_demo_ext");
        // wholeRoot is true because this mode leaves the root item exactly as inherited.
        assertInherited(ext, true);
        Object entryId = item(ext, "entitymeta", "x_lines").get("Id");
        // The new entry's parent is the base form id. Its fields are parented to the entry in both
        // entitymeta and formmeta.
        assertEquals(form.get("id"), item(ext, "entitymeta", "x_lines").get("ParentId"));
        for (String key : new String[]{"xl_text", "xl_qty"}) {
            assertEquals(entryId, item(ext, "entitymeta", key).get("ParentId"));
            assertEquals(entryId, item(ext, "formmeta", key).get("ParentId"));
        }
        // In entitytree the entry carries its two new fields as its own Items.
        assertEquals(2, ((List<?>) item(ext, "entitytree", "x_lines").get("Items")).size());
    }

    @Test
    void onlyFieldsOfInheritedEntitiesGoIntoSplitTables() {
        // Three cases, two with useSplitTable set. The first is a multi-basedata field on the
        // root, the second a new field in the inherited entry, and the third a new entry with its
        // own table.
        assertTrue(generate("EXTEND_METADATA", "hrdbs_demo_ext", "", "fieldParamList:[" + field("x_mul", "MulBasedataField", "fs")
                + "],entryParamList:[{entryKey:'entry',useSplitTable:true,fieldParamList:[" + field("e_new", "TextFieldentry", "entry")
                + "]},{entryKey:'own',useSplitTable:true,containerNumber:'fs',tableName:'tk_own',fieldParamList:["
                + field("o_text", "TextFieldentry", "own") + "]}]").isSuccess());
        Map<String, Object> ext = HostStore.readDesign("hrdbs_demo_ext");
        // Only the field added to the inherited entry gets suffix Z, and that entry alone gains a
        // split table.
        assertEquals("Z", item(ext, "entitymeta", "e_new").get("Suffix"));
        assertEquals(1, ((List<?>) item(ext, "entitymeta", "entry").get("SplitTables")).size());
        // The extension's own entry and its field get no split table or suffix, even with
        // useSplitTable set.
        assertNull(item(ext, "entitymeta", "o_text").get("Suffix"));
        assertNull(item(ext, "entitymeta", "own").get("SplitTables"));
        assertNull(item(ext, "entitymeta", "x_mul").get("Suffix"));
        // The multi-basedata field gets no suffix, and it is the only field added to the root, so
        // the root gains no split table.
        assertNull(RuntimeMeta.items(ext, "entitymeta").get(0).get("SplitTables"));
    }
}
