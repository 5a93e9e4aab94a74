/*
 * Checks how extension apps and their menus are found or created for the current ISV, which each
 * test sets through the isv.id system property. Setup seeds one app, hr with id A1 owned by isv_b,
 * whose menus are a group G holding M1 (seq 3) and M2 (seq 7), plus a top-level M3 (seq 9). Tests
 * call the application and domain services, then read the app rows back to count them and check
 * their owner, base app and menus. The AfterEach step clears isv.id so later tests do not inherit
 * it.
 */
package kd.hdtc.hrdbs.business.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.HostStore;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

class ExtIsvAppTest {

    private static final String APPS = "bos_devportal_bizapp";
    private final IDynamicMetadataApplicationService service =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IDynamicMetadataDomainService domainService =
            ServiceFactory.getService(IDynamicMetadataDomainService.class);

    @BeforeEach
    void home(@TempDir Path home) {
        System.setProperty("stubs.home", home.toString());
        System.setProperty("isv.id", "isv_a");
        seedApps("{id:'A1',number:'hr',isv:'isv_b',menus:[{id:'G',seq:1},{id:'M1',parentId:'G',seq:3,formId:'F0'},"
                + "{id:'M2',parentId:'G',seq:7},{id:'M3',seq:9}]}");
    }

    @AfterEach
    void clear() {
        System.clearProperty("isv.id");
    }

    /**
     * Appends rows to the existing app rows and writes them all back; rows are relaxed JSON with
     * unquoted keys and single quotes, which fastjson accepts.
     */
    private static void seedApps(String... rows) {
        List<Map<String, Object>> apps = HostStore.rows(APPS);
        for (String row : rows) {
            apps.add(JSON.parseObject(row));
        }
        HostStore.writeRows(APPS, apps);
    }

    /**
     * Returns the first app row with that number, or null when none has it.
     */
    private static Map<String, Object> app(String number) {
        return HostStore.rows(APPS).stream().filter(r -> number.equals(r.get("number"))).findFirst().orElse(null);
    }

    @Test
    void extensionAppCreatedOnceForTheIsvAndOwnAppKept() {
        // Calling twice returns the same number and leaves two rows, so the second call finds the
        // app the first call created rather than adding another.
        assertEquals("hr_ext", service.getOrCreateExtIsvAppId("hr"));
        assertEquals("hr_ext", service.getOrCreateExtIsvAppId("hr"));
        assertEquals(2, HostStore.rows(APPS).size());
        // The new app extends A1 and belongs to the calling ISV, isv_a.
        assertEquals("A1", app("hr_ext").get("extendbizappid"));
        assertEquals("isv_a", app("hr_ext").get("isv"));

        // When the caller is the ISV that owns hr, the base app's own number comes back and
        // nothing is created.
        System.setProperty("isv.id", "isv_b");
        assertEquals("hr", service.getOrCreateExtIsvAppId("hr"));
    }

    @Test
    void existingExtensionAppOfTheIsvFound() {
        // Two extension apps of A1 exist, but only hr_mine belongs to isv_a, so it is returned and
        // the row count stays at three.
        seedApps("{id:'X1',number:'hr_mine',isv:'isv_a',extendbizappid:'A1'}",
                "{id:'X2',number:'hr_theirs',isv:'isv_c',extendbizappid:'A1'}");
        assertEquals("hr_mine", service.getOrCreateExtIsvAppId("hr"));
        assertEquals(3, HostStore.rows(APPS).size());
    }

    @Test
    void hrExtensionAppMatchedBySuffixOrCreatedWithFreeNumber() {
        // hr_exthr is already taken by another ISV, so the HR extension app gets the free number
        // hr_exthr1; the second call finds it, keeping three rows.
        seedApps("{id:'X3',number:'hr_exthr',isv:'isv_c',extendbizappid:'A1'}");
        assertEquals("hr_exthr1", domainService.getOrCreateHRExtIsvAppId("hr"));
        assertEquals("hr_exthr1", domainService.getOrCreateHRExtIsvAppId("hr"));
        assertEquals(3, HostStore.rows(APPS).size());

        // no HR app yet: built on the ISV's last extension app, found again through it
        System.setProperty("isv.id", "isv_d");
        seedApps("{id:'X4',number:'hr_d',isv:'isv_d',extendbizappid:'A1'}");
        assertEquals("hr_d_exthr", domainService.getOrCreateHRExtIsvAppId("hr"));
        assertEquals("hr_d_exthr", domainService.getOrCreateHRExtIsvAppId("hr"));
        assertEquals("X4", app("hr_d_exthr").get("extendbizappid"));
        // The five rows are A1, X3, hr_exthr1, X4 and hr_d_exthr.
        assertEquals(5, HostStore.rows(APPS).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void menuAddedOnceToExtensionAppUnderSiblingParent() {
        // The form F1 has to exist in the store; a form id with no design makes createExtIsvMenu
        // throw, as the last assertion shows.
        HostStore.writeDesign(JSON.parseObject("{id:'F1',number:'isv_a_form',name:'Form'}"));
        LocaleString name = new LocaleString("Menu");

        // A menu for F1 placed beside M1 of A1 goes into isv_a's extension app hr_ext, and
        // repeating the call adds no second menu.
        assertEquals("hr_ext", service.createExtIsvMenu("A1", "F1", "M1", name));
        assertEquals("hr_ext", service.createExtIsvMenu("A1", "F1", "M1", name));
        List<Map<String, Object>> menus = (List<Map<String, Object>>) app("hr_ext").get("menus");
        assertEquals(1, menus.size());
        assertEquals("G", menus.get(0).get("parentId"));
        // 8 is one past M2's 7, the largest sequence among G's children; M3 at 9 sits outside G.
        assertEquals(8, ((Number) menus.get(0).get("seq")).intValue());
        assertEquals("F1", menus.get(0).get("formId"));
        // The base app still has its four menus, so the new menu exists only in the extension app.
        assertEquals(4, ((List<?>) app("hr").get("menus")).size());

        assertThrows(HRDBSBizException.class, () -> service.createExtIsvMenu("A1", "NOFORM", "M1", name));
    }
}
