/*
 * Wraps one JDBC connection that connect opens from the plugin config. The public helpers splice
 * table and column names into the SQL inside backquotes and hand every value to prepare as a
 * string parameter. query keeps only the first column of each row, count reads a number from the
 * first row, and update runs statements whose result is not returned. connect must run first,
 * because every helper goes through the connection it sets.
 */
package me.dorvitia.reports.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dorvitia.reports.main.Plugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Keeps reports in the MySQL tables that mysql.table-names gives. Values go in as parameters; a
 * failed query is printed and answers with no rows.
 */
public class MySQLManager {

    /**
     * Static, so it is shared by all instances. It turns true only after both the connection and
     * the table creation succeed, because the assignment follows them.
     */
    private static boolean using = false;

    /**
     * Stays null until connect succeeds, and prepare needs it set.
     */
    private Connection connection;

    public static boolean using() {
        return using;
    }

    /**
     * Connects with the mysql settings and creates the four tables when they are missing.
     */
    public void connect() {
        FileConfiguration config = Plugin.getCore().getConfig();
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + config.getString("mysql.host") + ":"
                    + config.getString("mysql.port") + "/" + config.getString("mysql.database"),
                    config.getString("mysql.username"), config.getString("mysql.password"));
            try (Statement statement = connection.createStatement()) {
                // The three report tables share id, uuid, msg and date. Only the player table gets
                // a target column. VARCHAR(19) fits a date such as dd-mm-yyyy-hh-mm-ss.
                for (String type : new String[] {"bug", "player", "suggestion"}) {
                    statement.executeUpdate("CREATE TABLE IF NOT EXISTS `" + config.getString("mysql.table-names." + type)
                            + "` (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36), msg TEXT, date VARCHAR(19)"
                            + (type.equals("player") ? ", target VARCHAR(36))" : ")"));
                }
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS `" + config.getString("mysql.table-names.offline-tracker")
                        + "` (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36), updated INT)");
            }
            using = true;
        } catch (SQLException e) {
            // Any failure lands here before using is set, so it stays false.
            e.printStackTrace();
        }
    }

    /**
     * A failed query leaves count with no rows, so the answer is 0.
     */
    public int getRowAmount(String table, String field, String value) {
        return count("SELECT COUNT(*) FROM `" + table + "` WHERE `" + field + "` = ?", value);
    }

    public int getRowCount(String table) {
        return count("SELECT COUNT(*) FROM `" + table + "`");
    }

    /**
     * Columns {uuid, msg} with two values build INSERT INTO `t` (`uuid`, `msg`) VALUES (?, ?), and
     * the values bind in order. The two arrays need the same length.
     */
    public void createRow(String table, String[] columns, String[] values) {
        update("INSERT INTO `" + table + "` (`" + String.join("`, `", columns) + "`) VALUES ("
                + String.join(", ", Collections.nCopies(values.length, "?")) + ")", values);
    }

    public List<String> getIds(String table) {
        List<String> ids = new ArrayList<>();
        // ORDER BY id gives the ids in ascending order. Each id becomes text through toString.
        for (Object id : query("SELECT id FROM `" + table + "` ORDER BY id")) {
            ids.add(id.toString());
        }
        return ids;
    }

    /**
     * The column of the first row where field = value, or null when there is no such row.
     */
    public Object getDataByField(String table, String field, String value, String column) {
        // LIMIT 1 plus query's first-column read means only this one cell comes back.
        List<Object> rows = query("SELECT `" + column + "` FROM `" + table + "` WHERE `" + field + "` = ? LIMIT 1", value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void removeRow(String table, String id) {
        update("DELETE FROM `" + table + "` WHERE id = ?", id);
    }

    public void updateCell(String table, String field, String value, String column, String newValue) {
        // newValue comes first because the SET placeholder precedes the WHERE placeholder.
        update("UPDATE `" + table + "` SET `" + column + "` = ? WHERE `" + field + "` = ?", newValue, value);
    }

    private List<Object> query(String sql, String... values) {
        List<Object> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
            // Only column 1 of each row is kept.
            while (result.next()) {
                rows.add(result.getObject(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    private int count(String sql, String... values) {
        List<Object> rows = query(sql, values);
        // COUNT(*) is cast through Number because the driver's exact numeric type is not fixed
        // here.
        return rows.isEmpty() ? 0 : ((Number) rows.get(0)).intValue();
    }

    private void update(String sql, String... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private PreparedStatement prepare(String sql, String... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1, hence i + 1.
            statement.setString(i + 1, values[i]);
        }
        return statement;
    }

}
