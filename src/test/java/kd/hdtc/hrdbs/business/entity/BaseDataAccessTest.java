/*
 * Tests base data access through designs and rows in HostStore: t_unit with number and name
 * fields, and t_item whose unit field references t_unit, seeded with units 7 (PCS) and 8 (KG). It
 * covers the generic entity service (save, query, paging, load, delete, count), base-data lookup
 * by number, by id and through the referencing field, the fallback to the name field, caching of
 * field keys in AdaptorMetadataCacheHelper, and how executeOperate reports success, failure and a
 * thrown error.
 */
package kd.hdtc.hrdbs.business.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.servicehelper.AdaptorMetadataCacheHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

class BaseDataAccessTest {

    /**
     * JUnit's default lifecycle creates a new test instance for every test, so this lookup runs
     * once per test.
     */
    private final IBaseCommonDomainService common = ServiceFactory.getService(IBaseCommonDomainService.class);

    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
        // root names number field N and name field M; fields are "Id:Key:Type[:BaseEntity]"
        design("t_unit", "N:number:TextField", "M:name:TextField");
        // The fourth part sets BaseEntity, making t_item.unit a reference to t_unit.
        design("t_item", "N:code:TextField", "M:title:TextField", "B:unit:BasedataField:t_unit");
        // The two seeded units raise t_unit's count to 3 after the save in the operations test.
        HostStore.writeRows("t_unit", Arrays.asList(row(7, "PCS", "Piece"), row(8, "KG", "Kilogram")));
    }

    /**
     * The root's NumberFieldId N and NameFieldId M are fixed, so a design has a number or name key
     * only when a field with that Id is passed, e.g. t_named has only M (title) and t_bare has
     * neither.
     */
    private static void design(String number, String... fields) {
        List<Object> items = new ArrayList<>();
        items.add(new JSONObject().fluentPut("Id", "R").fluentPut("Key", number).fluentPut("_Type_", "BaseEntity")
                .fluentPut("NumberFieldId", "N").fluentPut("NameFieldId", "M"));
        for (String field : fields) {
            String[] f = field.split(":");
            items.add(new JSONObject().fluentPut("Id", f[0]).fluentPut("Key", f[1]).fluentPut("_Type_", f[2])
                    .fluentPut("ParentId", "R").fluentPut("BaseEntity", f.length > 3 ? f[3] : null));
        }
        HostStore.writeDesign(new JSONObject().fluentPut("id", number + "_id").fluentPut("number", number)
                .fluentPut("entitymeta", new JSONObject().fluentPut("Items", items)));
    }

    private static Map<String, Object> row(long id, String number, String name) {
        return new JSONObject().fluentPut("id", id).fluentPut("number", number).fluentPut("name", name);
    }

    private static List<String> column(Object[] objects, String key) {
        List<String> values = new ArrayList<>();
        for (Object o : objects) {
            values.add(((DynamicObject) o).getString(key));
        }
        return values;
    }

    /**
     * The anonymous subclass adds nothing and only binds the generic service to t_item.
     */
    @Test
    void entityServiceSavesQueriesPagesLoadsAndDeletes() {
        IBaseEntityService items = new AbstractBaseEntityService("t_item") {
        };
        DynamicObject[] objects = new DynamicObject[3];
        for (int i = 0; i < 3; i++) {
            objects[i] = items.generateEmptyDynamicObject();
            objects[i].set("code", "C" + i);
        }
        Object[] saved = items.save(objects);
        // Keys are read from the objects after save, so save must fill in their primary keys.
        Object[] ids = {objects[0].getPkValue(), objects[2].getPkValue()};

        assertEquals(Arrays.asList("C0", "C2"), column(items.query("code", ids), "code"));
        assertEquals(Arrays.asList("C1"), column(items.query("code", new QFilter("code", "=", "C1").toArray()), "code"));
        // With three rows and a page size of 2, page 1 holds only the third row, which shows that
        // pages count from 0.
        assertEquals(Arrays.asList("C2"), column(items.queryPageCollection("code", null, 1, 2), "code"));
        assertEquals(column(saved, "code"), column(items.loadDynamicObjectArray(null), "code"));
        items.delete(ids[0]);
        assertEquals(2, items.count(null));
    }

    @Test
    void baseDataLoadsByNumberByIdAndThroughTheBaseDataField() {
        List<DynamicObject> byNumber = common.loadBaseDataFromDB("number", "t_unit", Collections.singleton("KG"),
                "unit", "t_item", "name");
        // Passing "7" as text still matches the row stored with id 7.
        List<DynamicObject> byId = common.loadBaseDataFromDB("id", "t_unit", Collections.singleton("7"), "unit",
                "t_item", "name");
        List<DynamicObject> byRef = common.loadBaseDataFromDBWithRefProp("", "t_unit",
                new HashSet<>(Arrays.asList("PCS", "KG")), "unit", "t_item");

        assertEquals("Kilogram", byNumber.get(0).getString("name"));
        assertEquals("Piece", byId.get(0).getString("name"));
        assertEquals(2, byRef.size());
        assertEquals("PCS", byRef.get(0).getString("number"));
    }

    @Test
    void withoutNumberFieldTheNameMatchesAndWithNeitherNothingDoes() {
        design("t_named", "M:title:TextField");
        design("t_bare", "X:remark:TextField");
        HostStore.writeRows("t_named", Arrays.asList(new JSONObject().fluentPut("id", 1).fluentPut("title", "T")));
        HostStore.writeRows("t_bare", Arrays.asList(new JSONObject().fluentPut("id", 1).fluentPut("remark", "T")));

        // t_named has no number field, so "T" matches the name field title.
        assertEquals(1, common.loadBaseDataFromDB("t_named", Collections.singleton("T"), "", "", "").size());
        assertNull(AdaptorMetadataCacheHelper.getEntityNumberFieldName("t_bare"));
        assertTrue(common.loadBaseDataFromDB("t_bare", Collections.singleton("T"), "", "", "").isEmpty());
    }

    @Test
    void fieldKeysAreReadOnceAndThenServedFromTheCache() {
        assertEquals("code", AdaptorMetadataCacheHelper.getEntityNumberFieldName("t_item"));
        HostStore.deleteDesign("t_item");

        assertEquals("title", AdaptorMetadataCacheHelper.getEntityNameFieldName("t_item"));
        assertEquals("code", AdaptorMetadataCacheHelper.getEntityNumberFieldName("t_item"));
    }

    @Test
    void operationsSucceedFailWithTheirMessageOrGiveNullWhenThrowing() {
        DynamicObject unit = common.generateEmptyDynamicObject("t_unit");
        unit.set("number", "M");
        assertTrue(common.executeOperate("save", "t_unit", Arrays.asList(unit)).isSuccess());
        assertEquals(3, common.count("t_unit", null));

        // An undefined operation makes executeOperate throw with the operation's message, and the
        // no-transaction variant throws too.
        HRDBSBizException failed = assertThrows(HRDBSBizException.class,
                () -> common.executeOperate("audit", "t_unit", Arrays.asList(unit)));
        assertEquals("operation audit is not defined for t_unit", failed.getMessage());
        assertThrows(HRDBSBizException.class,
                () -> common.executeOperateNoTransaction(null, "audit", "t_unit", Arrays.asList(unit)));
        // A null object in the list makes executeOperate return null rather than throw.
        assertNull(common.executeOperate("save", "t_unit", Arrays.asList((DynamicObject) null)));
    }
}
