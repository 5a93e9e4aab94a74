package kd.hdtc.hrdbs.common.constants;

/**
 * 查询动态源常量
 */
public interface CtsQueryDynSourceConstants {

    /**
     * Operation types a query source keeps from its source form: a query only views, refreshes,
     * exports and prints.
     */
    String[] INNER_OPERATION_KEYS = {"view", "refresh", "exportlist", "exportlistbyselectfields", "printpreview"};
}
