package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

public class TableUtils {

    private TableUtils() {
    }

    public static void dropTable(String dbRouteKey, String tableName) {
        throw new UnsupportedOperationException("TODO J9");
    }
}
