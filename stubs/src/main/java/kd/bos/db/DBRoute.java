package kd.bos.db;

/**
 * Stand-in for the host platform: the database a statement runs on; there is one.
 */
public class DBRoute {
    public static final DBRoute base = new DBRoute();
}
