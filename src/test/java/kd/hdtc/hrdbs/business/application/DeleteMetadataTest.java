/*
 * Exercises the delete paths of the dynamic metadata application service against a host store
 * rooted in a fresh temporary directory. Each test seeds designer metadata built by form(), calls
 * deleteMetadataProperty or deleteMetadata, then reads back the stored design, the unit-form
 * mapping rows, the metadata log and the database columns to check what changed. The cases cover
 * removing chosen containers while the fields and entry survive, dropping tables only when asked,
 * and a number that matches no form leaving everything as it was.
 */
package kd.hdtc.hrdbs.business.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

class DeleteMetadataTest {

    private final IDynamicMetadataApplicationService service =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * Runs before every test: pointing stubs.home at a new temp directory gives each test an empty
     * store. One business app row, app1 owned by isv_local, is then seeded, and the forms below
     * refer to it through bizappid.
     */
    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
        HostStore.writeRows("bos_devportal_bizapp", new ArrayList<>(Arrays.asList(
                HostStore.parseMap("{\"id\":\"app1\",\"number\":\"hrdbs_app\",\"isv\":\"isv_local\"}"))));
    }

    /** A form with three containers, a field, and an entry with a field of its own. */
    private static Map<String, Object> form(String number, String id) {
        // The template is written with single quotes, which are swapped for double quotes before
        // NUM and ID are substituted. For example, form("hrdbs_demo", "demo1") yields root id
        // demo1, containers p1 to p3 under it, the remark field inside p3, and the tables
        // tk_hrdbs_demo and tk_hrdbs_demo_e. That makes five layout items and four entity items.
        return HostStore.parseMap(("{'id':'ID','number':'NUM','bizappid':'app1','isv':'isv_local','modeltype':'BaseFormModel',"
                + "'formmeta':{'Items':[{'Id':'ID','Key':'NUM','_Type_':'BaseFormModel'},"
                + "{'Id':'c1','Key':'p1','_Type_':'FlexPanelAp','ParentId':'ID'},{'Id':'c2','Key':'p2','_Type_':'FlexPanelAp','ParentId':'ID'},"
                + "{'Id':'c3','Key':'p3','_Type_':'FlexPanelAp','ParentId':'ID'},{'Id':'f1','Key':'remark','_Type_':'FieldAp','ParentId':'c3'}]},"
                + "'entitymeta':{'Items':[{'Id':'ID','Key':'NUM','_Type_':'BaseEntity','TableName':'tk_NUM'},"
                + "{'Id':'f1','Key':'remark','_Type_':'TextField','ParentId':'ID','FieldName':'fk_remark'},"
                + "{'Id':'e1','Key':'entry','_Type_':'EntryEntity','ParentId':'ID','TableName':'tk_NUM_e'},"
                + "{'Id':'f2','Key':'qty','_Type_':'IntegerField','ParentId':'e1','FieldName':'fk_qty'}]},"
                + "'entitytree':{'Items':[{'Id':'ID','Key':'NUM','Type':'BaseEntity'}]}}")
                .replace('\'', '"').replace("NUM", number).replace("ID", id));
    }

    /**
     * A table counts as present only when exactly two of its columns have names starting with f; a
     * missing table gives a count of 0, so the check is false.
     */
    private static boolean tableExists(String table) {
        return DB.query(DBRoute.meta, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME LIKE 'f%'",
                new SqlParameter[]{new SqlParameter("t", Types.VARCHAR, table)}, rs -> rs.next() && rs.getInt(1) == 2);
    }

    /**
     * Builds a DELETE request from JSON: baseParam.metadataNumber holds the form number and
     * containerParamList holds one {number} map per container key. For example,
     * request("hrdbs_demo", "p1", "p2") lists p1 and p2.
     */
    private static MetadataGenParam request(String number, String... containers) {
        return JSON.parseObject("{\"metadataOperateTypeEnum\":\"DELETE\",\"baseParam\":{\"metadataNumber\":\"" + number
                + "\"},\"containerParamList\":" + JSON.toJSONString(Arrays.stream(containers)
                .map(c -> HostStore.parseMap("{\"number\":\"" + c + "\"}")).toArray()) + "}", MetadataGenParam.class);
    }

    @Test
    void deleteMetadataPropertyRemovesContainersAndSavesWithMappingAndLog() {
        // Here the design is written straight into the store, while the other tests save through
        // DesignerData.
        HostStore.writeDesign(form("hrdbs_demo", "demo1"));

        MetadataGenResult result = service.deleteMetadataProperty(request("hrdbs_demo", "p1", "p2"));

        assertTrue(result.isSuccess(), result.getMsgList().toString());
        assertEquals("demo1", result.getEntityId());
        List<String> keys = new ArrayList<>();
        RuntimeMeta.items(HostStore.readDesign("hrdbs_demo"), "formmeta").forEach(item -> keys.add((String) item.get("Key")));
        // Of the five layout items, p1 and p2 are removed; the root, p3 and the remark field under
        // p3 stay in their original order.
        assertEquals(Arrays.asList("hrdbs_demo", "p3", "remark"), keys);
        // The entity side keeps all four items, so removing containers changes only the form
        // layout.
        assertEquals(4, RuntimeMeta.items(HostStore.readDesign("hrdbs_demo"), "entitymeta").size());
        // The unit-form mapping row ties the saved form demo1 to business app app1 from the seeded
        // row.
        Map<String, Object> mapping = HostStore.rows("bos_devportal_unitrelform").get(0);
        assertEquals("demo1", mapping.get("form"));
        assertEquals("app1", mapping.get("bizapp"));
        Map<String, Object> log = HostStore.rows("hrdbs_metadatalog").get(0);
        assertEquals("SUCCESS", log.get("status"));
        assertEquals("DELETE", log.get("operatetype"));
        // After the save, both the main table and the entry table hold their two f-columns.
        assertTrue(tableExists("tk_hrdbs_demo") && tableExists("tk_hrdbs_demo_e"));
    }

    @Test
    void deleteMetadataDropsTheTablesOnlyWhenAsked() {
        // Two forms are saved so that deleting one can be checked against the other's tables.
        new DesignerData().save(form("hrdbs_demo", "demo1"));
        new DesignerData().save(form("hrdbs_keep", "keep1"));

        // With false, the design is removed but both tables of hrdbs_keep remain.
        service.deleteMetadata("hrdbs_keep", false);
        assertNull(HostStore.readDesign("hrdbs_keep"));
        assertTrue(tableExists("tk_hrdbs_keep") && tableExists("tk_hrdbs_keep_e"));

        // With true, the main table and the entry table are dropped as well.
        service.deleteMetadata("hrdbs_demo", true);
        assertNull(HostStore.readDesign("hrdbs_demo"));
        assertTrue(!tableExists("tk_hrdbs_demo") && !tableExists("tk_hrdbs_demo_e"));
    }

    @Test
    void aNumberNoFormHasChangesNothing() {
        new DesignerData().save(form("hrdbs_demo", "demo1"));

        // hrdbs_none matches no saved form, so neither call may throw or touch hrdbs_demo.
        service.deleteMetadata("hrdbs_none", true);
        MetadataGenResult result = service.deleteMetadataProperty(request("hrdbs_none", "p1"));

        assertNotNull(HostStore.readDesign("hrdbs_demo"));
        assertTrue(tableExists("tk_hrdbs_demo"));
        assertNull(HostStore.readDesign("hrdbs_none"));
        // When no form matches, no entity id is reported and no unit-form mapping row is written.
        assertNull(result.getEntityId());
        assertTrue(HostStore.rows("bos_devportal_unitrelform").isEmpty());
    }
}
