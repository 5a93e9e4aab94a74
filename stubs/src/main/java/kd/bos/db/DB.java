/* Stand-in for the host platform's DB: runs SQL on an embedded H2 database under <stubs.home>/h2. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.host.HostStore;

public class DB {

    // One connection per database URL, opened on first use and shared by all routes.
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        Object[] values = new Object[params == null ? 0 : params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = params[i].getValue();
        }
        Connection con = connection();
        synchronized (con) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, values);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.sQL, e.getMessage());
            }
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        Connection con = connection();
        synchronized (con) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params == null ? new Object[0] : params);
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, e.getMessage());
            }
        }
    }

    private static void bind(PreparedStatement ps, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }

    private static synchronized Connection connection() {
        String url = "jdbc:h2:file:" + HostStore.home().resolve("h2").resolve("host")
                + ";AUTO_SERVER=FALSE;DB_CLOSE_DELAY=-1";
        Connection con = CONNECTIONS.get(url);
        if (con == null) {
            try {
                con = DriverManager.getConnection(url);
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, e.getMessage());
            }
            CONNECTIONS.put(url, con);
        }
        return con;
    }
}
