package kd.hdtc.hrdbs.common.util;

import kd.bos.isv.ISVService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;

/**
 * ISV工具类
 */
public class IsvUtils {

    private IsvUtils() {
    }

    /**
     * Whether the current ISV is the platform vendor; the id is compared ignoring case.
     */
    public static boolean isKingdeeISV() {
        return MetaNodeConstants.ISV_KINGDEE.equalsIgnoreCase(ISVService.getISVInfo().getId());
    }
}
