package kd.bos.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * Stand-in for the host platform: runs SQL as given over JDBC, on the database of the system
 * property kd.db.url (an in-memory H2 database by default), values bound as parameters. On first
 * connecting it runs the module's DDL, the classpath resource db/schema.sql.
 */
public class DB {
    private static Connection connection;

    /**
     * The route is ignored in this stub, which runs every statement on its one JDBC connection,
     * unlike the platform, where the route picks the database.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(
                    System.getProperty("kd.db.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1"));
            InputStream ddl = Thread.currentThread().getContextClassLoader().getResourceAsStream("db/schema.sql");
            if (ddl != null) {
                try (Scanner scanner = new Scanner(ddl, "UTF-8").useDelimiter(";"); Statement statement =
                        connection.createStatement()) {
                    while (scanner.hasNext()) {
                        String part = scanner.next().trim();
                        if (!part.isEmpty()) {
                            statement.execute(part);
                        }
                    }
                }
            }
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
