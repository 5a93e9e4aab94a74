/*
 * Tests the dynamic metadata service's generate entry point against file-backed host stubs. An
 * invalid request comes back unsuccessful with messages and writes no row to the metadata log
 * table. A configured refusal throws for the vendor ISV but lets another ISV's request through to
 * a logged generation. Each test points the stub home at a fresh temporary directory. The refusal
 * and ISV system properties are cleared afterwards, since system properties outlive a single test.
 */
package kd.hdtc.hrdbs.business.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostStore;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

class GenerateFrontDoorTest {

    private final IDynamicMetadataApplicationService service =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @BeforeEach
    void home(@TempDir Path home) {
        // Runs before any generate call, so the empty-log assertions start from a directory no
        // earlier test has written to.
        System.setProperty("stubs.home", home.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("refuse_kd_generate_metadata");
        System.clearProperty("isv.id");
    }

    private static MetadataGenParam request(String number) {
        // Only baseParam is filled. The number is spliced in unescaped, so it must not contain a
        // double quote.
        return JSON.parseObject("{\"baseParam\":{\"type\":\"NORMAL_METADATA\",\"metadataNumber\":\"" + number
                + "\",\"metadataName\":\"demo\",\"modelType\":\"BillFormModel\"}}", MetadataGenParam.class);
    }

    @Test
    void invalidRequestFailsWithMessagesAndNoLogRow() {
        // The empty metadata number is the only fault in this request. The message list is printed
        // if the assertion fails.
        MetadataGenResult result = service.generate(request(""));

        assertFalse(result.isSuccess());
        assertTrue(result.getMsgList().contains("metadataNumber is empty"), result.getMsgList().toString());
        assertTrue(HostStore.rows("hrdbs_metadatalog").isEmpty());
    }

    @Test
    void guardRefusesTheVendorIsvOnlyWhenConfigured() {
        System.setProperty("refuse_kd_generate_metadata", "true");
        System.setProperty("isv.id", MetaNodeConstants.ISV_KINGDEE);
        // A refusal surfaces as an exception rather than as an unsuccessful result, and it happens
        // before any log row is written.
        assertThrows(HRDBSBizException.class, () -> service.generate(request("hrdbs_demo")));
        assertTrue(HostStore.rows("hrdbs_metadatalog").isEmpty());

        // The refuse flag is still set and only the ISV changes, so refusal needs both the flag
        // and the vendor ISV. Success is not asserted here; only one log row is.
        System.setProperty("isv.id", "isv_other");
        service.generate(request("hrdbs_demo"));
        assertEquals(1, HostStore.rows("hrdbs_metadatalog").size());
    }
}
