/*
 * Drops a table on the given DB route if it exists, doubling any double quote in the name, e.g.
 * a"b becomes "a""b".
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 表工具
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * 删除表，表名作为带引号的标识符
     */
    public static void dropTable(String dbRouteKey, String tableName) {
        String quoted = "\"" + tableName.replace("\"", "\"\"") + "\"";
        DB.execute(DBRoute.of(dbRouteKey), "DROP TABLE IF EXISTS " + quoted, null);
    }
}
