/*
 * Each test starts the plugin through PluginHarness, sometimes with config overrides, and drives
 * players and the console with lines. It then checks chat messages, open inventories and the YAML
 * files under reports/. Report keys are date-time strings split on '-', and the tests rebuild the
 * expected messages and lore from those parts. Calling start again restarts the plugin in the same
 * folder, so files written earlier remain.
 */
package me.dorvitia.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.GarvoVel.RandomLib.RandomStrings;
import me.dorvitia.reports.tools.UUIDTools;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The jobs with reports kept in YAML files under the data folder. */
class YamlModeTest extends PluginHarness {

    /**
     * Names the date fields in the order of the key's dash-separated parts: parts[0] is the day
     * and parts[5] the seconds.
     */
    private static final String[] DATE_PARTS = {"day", "month", "year", "hours", "minutes", "seconds"};

    @Test
    void startWritesDefaultConfigAndCommandsAnswerUnderConfiguredNames() throws Exception {
        start();
        // start() without settings writes no config, so this file comes from the plugin saving its
        // default.
        assertTrue(new File(data, "config.yml").isFile());
        run("join Alice op", "Alice /report", "Alice /reports");
        // /report with no arguments answers with the help text.
        assertEquals(msg("commands.help.report"), messages("Alice").get(0));
        assertEquals("Reports", title("Alice"));

        // A restart with both commands renamed. The old name must then be unknown to the server.
        start("commands.report", "bugreport", "commands.reports", "staffmenu");
        run("join Alice op", "Alice /report", "Alice /bugreport", "Alice /staffmenu");
        // /report now gets the server's unknown-command reply, while /bugreport gives the help
        // text.
        assertEquals(Arrays.asList("Unknown command: report", msg("commands.help.report")), messages("Alice"));
        assertEquals("Reports", title("Alice"));
    }

    @Test
    void bugAndSuggestionAreStoredConfirmedAndAnnouncedToStaff() throws Exception {
        start();
        // Carol has no permission and must receive nothing. Alice, an op, gets two realtime lines
        // per report.
        run("join Alice op", "join Carol", "join Bob reports.report.bug reports.report.suggestion",
                "Bob /report bug door is stuck", "Bob /report suggestion more maps");
        assertEquals(Arrays.asList(msg("messages.other.bug-reported"), msg("messages.other.suggestion-reported")),
                messages("Bob"));
        // Bob receives exactly his two confirmations.
        assertTrue(messages("Carol").isEmpty());

        List<String> expected = new ArrayList<>();
        String[] files = {"bugs.yml", "suggestions.yml"};
        String[] texts = {"door is stuck", "more maps"};
        for (int i = 0; i < 2; i++) {
            ConfigurationSection reports = reports(files[i], "Bob");
            assertEquals(1, reports.getKeys(false).size());
            String key = reports.getKeys(false).iterator().next();
            String[] parts = key.split("-");
            assertEquals(texts[i], reports.getString(key + ".msg"));
            for (int part = 0; part < DATE_PARTS.length; part++) {
                assertEquals(parts[part], reports.getString(key + ".date." + DATE_PARTS[part]));
            }
            // Stripping "s.yml" turns bugs.yml into bug and suggestions.yml into suggestion, the
            // keys under realtime-message.
            expected.add(msg("messages.other.realtime-message." + files[i].replace("s.yml", "")).replace("%player%", "Bob"));
            // The time is parts 3 to 5 joined with ':', and the date is parts 0 to 2 joined with
            // '-'.
            expected.add(msg("messages.other.realtime-message.date-and-time")
                    .replace("%time%", parts[3] + ":" + parts[4] + ":" + parts[5])
                    .replace("%date%", parts[0] + "-" + parts[1] + "-" + parts[2]));
        }
        assertEquals(expected, messages("Alice"));
    }

    @Test
    void playerReportKeepsTargetNameAndRefusesUnknownPlayersAndOneself() throws Exception {
        start();
        // Lower-case carol must be stored as Carol. Nobody has never joined, and Bob reporting
        // himself is refused, so only one report is kept.
        run("join Carol", "join Bob reports.report.player", "Bob /report player carol uses fly",
                "Bob /report player Nobody hi", "Bob /report player Bob hi");
        ConfigurationSection reports = reports("players.yml", "Bob");
        assertEquals(1, reports.getKeys(false).size());
        String key = reports.getKeys(false).iterator().next();
        assertEquals("uses fly", reports.getString(key + ".msg"));
        assertEquals("Carol", reports.getString(key + ".target"));
        assertEquals(Arrays.asList(msg("messages.other.player-reported"), msg("messages.errors.player-is-invalid"),
                msg("messages.errors.can-not-report-yourself")), messages("Bob"));
    }

    @Test
    void reportAnswersPermissionsHelpUnknownTypeLimitAndConsole() throws Exception {
        start("report-settings.max-reports", 1);
        // Trace for Bob, with a limit of 1: bare /report and /report bug both give help, and
        // "what" is unrecognized. The suggestion is refused for lack of permission. The first bug
        // report is stored, and the second is refused at amount 1 of limit 1. The console's report
        // goes to the server output, not to a player.
        run("join Dave", "Dave /report bug hello", "join Bob reports.report.bug", "Bob /report", "Bob /report bug",
                "Bob /report what", "Bob /report suggestion idea", "Bob /report bug first", "Bob /report bug second",
                "console /report bug hello");
        // The no-permission message arrives with a red prefix ahead of the configured text.
        assertEquals(Collections.singletonList(ChatColor.RED + msg("messages.errors.no-permission")), messages("Dave"));
        assertEquals(Arrays.asList(msg("commands.help.report"), msg("commands.help.report"),
                msg("messages.errors.unrecognized-parameter"), ChatColor.RED + msg("messages.errors.no-permission"),
                msg("messages.other.bug-reported"),
                msg("messages.errors.exceeded-reports-limit").replace("%reports_amount%", "1").replace("%reports_limit%", "1")),
                messages("Bob"));
        ConfigurationSection reports = reports("bugs.yml", "Bob");
        assertEquals(1, reports.getKeys(false).size());
        assertEquals("first", reports.getString(reports.getKeys(false).iterator().next() + ".msg"));
        // The refused suggestion must not create suggestions.yml.
        assertFalse(new File(data, "reports/suggestions.yml").exists());
        assertTrue(out.toString().contains("[console] <- &eThis is a player-only command!"));
    }

    @Test
    void reportsMenuShowsTotalsReloadsAndRefusesBadMaterialAndStrayArgument() throws Exception {
        start();
        run("join Bob reports.report.bug", "Bob /report bug one", "join Alice op", "Alice /reports");
        assertEquals("Reports", title("Alice"));
        // The menu is 27 slots, with icons at 11, 13 and 15 and a black pane in every other slot.
        assertEquals(27, player("Alice").getOpenInventory().getTopInventory().getSize());
        String[] names = {"§cBug reports", "§ePlayer reports", "§aSuggestions"};
        Material[] types = {Material.REDSTONE, Material.PLAYER_HEAD, Material.PAPER};
        for (int i = 0; i < 27; i++) {
            ItemStack item = slot("Alice", i);
            if (i == 11 || i == 13 || i == 15) {
                // (i - 11) / 2 maps slots 11, 13 and 15 to indexes 0, 1 and 2 of names and types.
                int icon = (i - 11) / 2;
                assertEquals(types[icon], item.getType());
                assertEquals(names[icon], item.getItemMeta().getDisplayName());
                // Only the bug icon counts Bob's one report.
                assertEquals(Collections.singletonList("§7Total reports: " + (icon == 0 ? 1 : 0)), item.getItemMeta().getLore());
            } else {
                assertEquals(Material.BLACK_STAINED_GLASS_PANE, item.getType());
            }
        }

        File file = new File(data, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // An unknown material is written to disk so that the reload picks it up.
        config.set("menu.bug-report-icon.type", "NO_SUCH_ITEM");
        config.save(file);
        // Message 0 comes from the reload and message 1 from opening the menu with the bad
        // material. Message 2 is the answer to the extra argument.
        run("Alice /reports reload", "Alice /reports", "Alice /reports extra");
        assertEquals(ChatColor.RED + msg("messages.other.configuration-reloaded"), messages("Alice").get(0));
        assertTrue(messages("Alice").get(1).contains("An item material name ('NO_SUCH_ITEM') was entered incorrectly"));
        assertEquals(ChatColor.RED + msg("messages.errors.too-many-arguments"), messages("Alice").get(2));
    }

    @Test
    void iconOpensReportListWithLoreOrRefusesWithoutPermission() throws Exception {
        start();
        run("join Carol", "join Bob reports.report.player",
                "Bob /report player Carol keeps breaking the spawn walls every night",
                "join Eve reports.menu", "Eve /reports", "Eve click 13 left", "join Alice op", "Alice /reports",
                "Alice click 13 left");
        assertEquals(ChatColor.RED + msg("messages.errors.no-permission"), last("Eve"));
        assertEquals("Reports", title("Eve"));

        assertEquals("Player Reports", title("Alice"));
        ItemStack head = slot("Alice", 0);
        assertEquals(Material.PLAYER_HEAD, head.getType());
        assertEquals("§eBob's report", head.getItemMeta().getDisplayName());
        String key = reports("players.yml", "Bob").getKeys(false).iterator().next();
        String[] parts = key.split("-");
        // The date uses '/' here, unlike the '-' of the chat message. The report text is split
        // over two lines, and the first line keeps its trailing space.
        assertEquals(Arrays.asList("§a§lONLINE", "", "§7Reported player: §aCarol",
                "§7Time: §a" + parts[3] + ":" + parts[4] + ":" + parts[5],
                "§7Date: §a" + parts[0] + "/" + parts[1] + "/" + parts[2], "", "§7Report:",
                "§akeeps breaking the spawn walls ", "§aevery night", "",
                "§8Left-Click to teleport to the reporter", "§8Middle-Click to teleport to 'Carol' in vanish",
                "§8Right-Click to remove the report"), head.getItemMeta().getLore());
        // A single report fills only slot 0.
        assertNull(slot("Alice", 1));

        List<String> lines = new ArrayList<>();
        // Adds 37 bug reports, from P0 to P36, each from a new player.
        for (int i = 0; i < 37; i++) {
            lines.add("join P" + i + " reports.report.bug");
            lines.add("P" + i + " /report bug note " + i);
        }
        run(lines.toArray(new String[0]));
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // System.err is swapped for a buffer around the two lines, so any stack trace printed
        // while the long list opens fails the final check. The finally restores it even if run
        // throws.
        System.setErr(new PrintStream(errors, true));
        try {
            run("Alice /reports", "Alice click 11 left");
        } finally {
            System.setErr(err);
        }
        // Slot 35 shows P35, so the list follows the order in which the reports were made.
        assertEquals("§eP35's report", slot("Alice", 35).getItemMeta().getDisplayName());
        assertEquals("", errors.toString());
    }

    @Test
    void leftClickTeleportsToReporterOrClosesWhenReporterIsOffline() throws Exception {
        start();
        run("join Bob reports.report.bug", "Bob /report bug stuck", "join Alice op", "Alice /reports",
                "Alice click 11 left", "Alice click 0 left");
        assertEquals(player("Bob").getLocation().toString(), player("Alice").getLocation().toString());

        // Once Bob is offline, left-click reports him invalid and closes the inventory, which
        // leaves the title null.
        run("quit Bob", "Alice click 0 left");
        assertEquals(msg("messages.errors.player-is-invalid"), last("Alice"));
        assertNull(title("Alice"));
    }

    @Test
    void middleClickTeleportsToReportedPlayerInVanish() throws Exception {
        start();
        run("join Carol", "join Bob reports.report.player", "Bob /report player Carol griefing", "join Alice op",
                "Alice /reports", "Alice click 13 left", "Alice click 0 middle");
        assertEquals(player("Carol").getLocation().toString(), player("Alice").getLocation().toString());
        // Vanish here means an invisibility effect plus spectator mode.
        assertSame(PotionEffectType.INVISIBILITY, player("Alice").getActivePotionEffects().get(0).getType());
        assertEquals(GameMode.SPECTATOR, player("Alice").getGameMode());
    }

    @Test
    void rightClickRemovesReportAndReopensListOrRefusesWithoutPermission() throws Exception {
        start();
        // Eve may open the bug list but lacks what right-click checks, so Bob's report must
        // survive her click.
        run("join Bob reports.report.bug", "Bob /report bug one", "join Carol reports.report.bug", "Carol /report bug two",
                "join Eve reports.menu reports.menu.open.bug", "Eve /reports", "Eve click 11 left", "Eve click 0 right");
        assertEquals(ChatColor.RED + msg("messages.errors.no-permission"), last("Eve"));
        assertEquals(1, reports("bugs.yml", "Bob").getKeys(false).size());

        // Slot 0 holds Bob's report, the first made. Removing it reopens the list with only
        // Carol's report.
        run("join Alice op", "Alice /reports", "Alice click 11 left", "Alice click 0 right");
        assertTrue(reports("bugs.yml", "Bob").getKeys(false).isEmpty());
        assertEquals(1, reports("bugs.yml", "Carol").getKeys(false).size());
        assertEquals("Bug Reports", title("Alice"));
        assertEquals("§eCarol's report", slot("Alice", 0).getItemMeta().getDisplayName());
        assertNull(slot("Alice", 1));

        // After the restart, Carol's report is still in the kept file. Right-click at slot 0 must
        // still remove it with display-time off.
        start("menu.display-time", false);
        run("join Alice op", "Alice /reports", "Alice click 11 left", "Alice click 0 right");
        assertTrue(reports("bugs.yml", "Carol").getKeys(false).isEmpty());
    }

    @Test
    void closingReportListReopensMenuOnlyWhenPlayerClosedItAndSettingIsOn() throws Exception {
        start();
        // The right-click reopens Bug Reports, so the close that follows is a close of the list.
        run("join Bob reports.report.bug", "Bob /report bug one", "join Alice op", "Alice /reports",
                "Alice click 11 left", "Alice click 0 right");
        assertEquals("Bug Reports", title("Alice"));
        run("Alice close");
        // Closing the list returns to the main menu, because go-back-to-menu-on-close is on by
        // default here.
        assertEquals("Reports", title("Alice"));

        start("menu.go-back-to-menu-on-close", false);
        run("join Alice op", "Alice /reports", "Alice click 11 left", "Alice close");
        // With the setting off, closing the list leaves no inventory open.
        assertNull(title("Alice"));
    }

    @Test
    void staffWhoWereOfflineAreToldOnceOnJoin() throws Exception {
        start();
        // Only Alice, an op who was offline during the report, is told, and only on her first join
        // after it. Carol has no staff rights and is never told. The tracker list ends empty.
        run("join Alice op", "quit Alice", "join Carol", "quit Carol", "join Bob reports.report.bug",
                "Bob /report bug door is stuck", "join Alice op", "quit Alice", "join Alice op", "join Carol");
        assertEquals(Collections.singletonList(msg("messages.other.missed-reports")), messages("Alice"));
        assertTrue(messages("Carol").isEmpty());
        assertTrue(YamlConfiguration.loadConfiguration(new File(data, "offlineTracker.yml")).getStringList("list").isEmpty());
    }

    @Test
    void multipleTrimAndGetPlayerByName() throws Exception {
        // Runs of spaces collapse to single spaces.
        assertEquals("a b c", new RandomStrings().multipleTrim("a     b  c"));
        start();
        run("join Alice", "join Bob", "quit Bob");
        // The lookup ignores case for online players. Bob has quit, so looking him up gives null.
        assertSame(player("Alice"), UUIDTools.getPlayerByName("ALICE"));
        assertNull(UUIDTools.getPlayerByName("Bob"));
    }
}
