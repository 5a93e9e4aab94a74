/* Stand-in for the host platform's DB: runs SQL on an embedded H2 database under <stubs.home>/h2. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.host.HostStore;

public class DB {

    /**
     * The route argument is never read: every query and statement runs on the one embedded H2
     * database, whereas the platform's DB sends it to the database that the route names.
     */
    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        Object[] values = new Object[params == null ? 0 : params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = params[i].getValue();
        }
        try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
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

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params == null ? new Object[0] : params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static void bind(PreparedStatement ps, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }

    // A connection per statement: closing it closes the database, so its state is on disk and its threads end.
    private static Connection connection() throws SQLException {
        return DriverManager.getConnection("jdbc:h2:file:" + HostStore.home().resolve("h2").resolve("host"));
    }
}
