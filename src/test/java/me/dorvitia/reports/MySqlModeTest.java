/*
 * Runs the plugin through PluginHarness with mysql.enabled on, then reads the stored rows back
 * over a separate JDBC connection. Each test starts from dropped tables, drives players with
 * console lines, and checks rows, chat messages and menu items together.
 */
package me.dorvitia.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs that touch storage, with reports kept in MariaDB: the database reports_test on this
 * machine, which .ci/run creates.
 */
class MySqlModeTest extends PluginHarness {

    /**
     * Must name the same host and database that startWithMySql writes into the config, or the
     * checks read a different store.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/reports_test";

    @BeforeEach
    void dropTables() throws Exception {
        // These are the table names the tests query. Dropping them resets AUTO_INCREMENT, so the
        // first report of a test gets id 1, which the assertions on id rely on.
        for (String table : new String[] {"bug_reports", "player_reports", "suggestion_reports", "offline_tracker"}) {
            sql("DROP TABLE IF EXISTS " + table);
        }
    }

    void startWithMySql(Object... settings) throws Exception {
        List<Object> all = new ArrayList<>(Arrays.asList("mysql.enabled", true, "mysql.host", "localhost",
                "mysql.database", "reports_test", "mysql.username", "reports", "mysql.password", "reports"));
        // The test's pairs come after the defaults, and start sets them in order, so a repeated
        // path takes the test's value.
        all.addAll(Arrays.asList(settings));
        start(all.toArray());
    }

    /** Runs the statement; for a query, each row's columns joined with " | ". */
    List<String> sql(String statement) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL, "reports", "reports");
                Statement query = connection.createStatement()) {
            // execute returns true only when there is a result set. DROP and other updates
            // therefore give an empty list.
            if (query.execute(statement)) {
                ResultSet result = query.getResultSet();
                while (result.next()) {
                    List<String> columns = new ArrayList<>();
                    // Columns are numbered from 1. A SQL NULL comes back as null and shows as
                    // "null" in the joined row.
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        columns.add(result.getString(i));
                    }
                    rows.add(String.join(" | ", columns));
                }
            }
        }
        return rows;
    }

    @Test
    void reportsAreRowsCountedForLimitAndTotals() throws Exception {
        // A limit of 1 makes Bob's second bug report the refused one.
        startWithMySql("report-settings.max-reports", 1);
        run("join Carol", "join Bob reports.report.bug reports.report.player", "Bob /report bug door is stuck",
                "Bob /report bug again", "Bob /report player Carol griefing", "join Alice op", "Alice /reports");
        String bob = player("Bob").getUniqueId().toString();
        String carol = player("Carol").getUniqueId().toString();
        List<String> bugs = sql("SELECT id, uuid, msg, date FROM bug_reports");
        assertEquals(1, bugs.size());
        // The row must be id 1, Bob's uuid and the first text, followed by a date of digits in the
        // form dd-dd-dddd-dd-dd-dd.
        assertTrue(bugs.get(0).matches("1 \\| " + bob + " \\| door is stuck \\| \\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d"));
        assertEquals(Collections.singletonList(bob + " | griefing | " + carol), sql("SELECT uuid, msg, target FROM player_reports"));
        assertEquals(Arrays.asList(msg("messages.other.bug-reported"),
                msg("messages.errors.exceeded-reports-limit").replace("%reports_amount%", "1").replace("%reports_limit%", "1"),
                msg("messages.other.player-reported")), messages("Bob"));
        // No YAML reports folder is made while MySQL holds the reports.
        assertFalse(new File(data, "reports").exists());

        // Slots 11, 13 and 15 are the bug, player and suggestion icons. Their totals come from the
        // row counts 1, 1 and 0.
        assertEquals(Collections.singletonList("§7Total reports: 1"), slot("Alice", 11).getItemMeta().getLore());
        assertEquals(Collections.singletonList("§7Total reports: 1"), slot("Alice", 13).getItemMeta().getLore());
        assertEquals(Collections.singletonList("§7Total reports: 0"), slot("Alice", 15).getItemMeta().getLore());
    }

    @Test
    void playerListTeleportsToTargetAndRightClickRemovesTheRowItsTagNames() throws Exception {
        startWithMySql();
        run("join Carol", "join Bob reports.report.player", "Bob /report player Carol griefing",
                "join Dan reports.report.player", "Dan /report player Carol spam", "join Alice op", "Alice /reports",
                "Alice click 13 left");
        List<String> lore = slot("Alice", 0).getItemMeta().getLore();
        assertEquals("§7Reported player: §aCarol", lore.get(2));
        // The last lore line carries the row id. Bob's report was inserted first, so it is #1.
        assertEquals("§9Record ID #1", lore.get(lore.size() - 1));

        run("Alice click 0 middle");
        assertEquals(player("Carol").getLocation().toString(), player("Alice").getLocation().toString());

        // Right-click deletes row 1 and leaves Dan's row 2. The list then reopens holding only
        // Dan's report.
        run("Alice click 0 right");
        assertEquals(Collections.singletonList("2 | spam"), sql("SELECT id, msg FROM player_reports"));
        assertEquals("Player Reports", title("Alice"));
        assertEquals("§eDan's report", slot("Alice", 0).getItemMeta().getDisplayName());
        assertNull(slot("Alice", 1));
    }

    @Test
    void trackerRowTellsOfflineStaffOncePerMissedReport() throws Exception {
        startWithMySql();
        // Alice is offline for Bob's first report and hears of it on her next join, but not on the
        // join after that. She is offline again for the second report and is told again, which
        // gives two messages.
        run("join Alice op", "quit Alice", "join Bob reports.report.bug", "Bob /report bug one", "join Alice op",
                "quit Alice", "join Alice op", "quit Alice", "Bob /report bug two", "join Alice op");
        assertEquals(Arrays.asList(msg("messages.other.missed-reports"), msg("messages.other.missed-reports")),
                messages("Alice"));
        // A single tracker row for Alice must remain, with updated equal to 1.
        assertEquals(Collections.singletonList(player("Alice").getUniqueId() + " | 1"),
                sql("SELECT uuid, updated FROM offline_tracker"));
    }
}
