package kd.bos.db;

import java.sql.ResultSet;

/**
 * Stand-in for the host platform: reads the rows of a query.
 */
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
