/*
 * Runs the plugin end to end through standin.Console and matches the text it prints. Each run call
 * starts a new Console on the test's temporary folder, feeds it lines (join, op, hit, tick, a bare
 * /command from the console, or a name and a /command from that player) and returns all the
 * output. config.yml stays in the folder between runs, but player data does not.
 */
package me.cyvimex.pvpm;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** Drives PVPM through the stand-in server's console lines. */
class PvpmTest {
    @TempDir
    File server;

    /**
     * When the lines run out, Console adds stop, disables the plugin and returns, so the output
     * also holds the Enabled and Disabled lines.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Console(new PrintStream(out, true)).run(server, new StringReader(String.join("\n", lines)));
        return out.toString();
    }

    private String config() throws Exception {
        // Console puts the data folder at plugins/ plus the name in plugin.yml, so this path
        // expects that name to be PVPM.
        return Files.readString(new File(server, "plugins/PVPM/config.yml").toPath());
    }

    private static int count(String out, String text) {
        // text is a regex, hence the escaped brackets in callers; the -1 limit keeps trailing
        // empty parts, so a[x]b[x] split on \[x\] gives a, b and an empty string, a count of 2.
        return out.split(text, -1).length - 1;
    }

    @Test
    void startWritesBundledConfigAndRegistersCommands() throws Exception {
        String out = run("join Alice", "Alice /pvpm check Alice", "/fishlotto time 60");
        assertTrue(out.contains("[Alice] Alice is NOT open to PVP!"), out);
        assertTrue(out.contains("[CONSOLE] Updated fishlotto_time to: 60"), out);
        // The newline keeps a longer value such as 864000 from matching.
        assertTrue(config().contains("switch_cooldown: 86400\n"), config());
    }

    @Test
    void newPlayerIsOptedOutAndStatusSurvivesRejoin() throws Exception {
        // Two joins must give one welcome, because Console keeps Alice's persistent data across
        // quit and join.
        String out = run("join Alice", "Alice /pvpm in", "quit Alice", "join Alice", "join Bob", "Bob /pvpm check Alice");
        assertEquals(1, count(out, "\\[Alice\\] PVPM: Welcome to PVPM! You are currently opted out of PVP. To opt in, type /pvpm in"), out);
        assertTrue(out.contains("[Bob] Alice is currently open to PVP!"), out);
    }

    @Test
    void defaultPvpGivesNewPlayersTheirStatus() throws Exception {
        String out = run("join Alice", "op Alice", "Alice /pvpm default_pvp true", "join Bob", "Alice /pvpm check Bob");
        assertTrue(out.contains("[Bob] PVPM: Welcome to PVPM! You are currently opted in to PVP. To opt out, type /pvpm out"), out);
        assertTrue(out.contains("[Alice] Bob is currently open to PVP!"), out);
    }

    @Test
    void switchingTwiceWithinTheCooldownIsRefused() throws Exception {
        // The last line is from the console, which has no executor entity.
        String out = run("join Alice", "Alice /pvpm in", "Alice /pvpm out", "Alice /pvpm check Alice", "/pvpm in");
        assertTrue(out.contains("[Alice] PVPM: Success! Updated PVP status to: true"), out);
        assertTrue(out.contains("[Alice] PVPM: Sorry, you are trying to update too quickly."), out);
        assertTrue(out.contains("[Alice] Alice is currently open to PVP!"), out);
        assertTrue(out.contains("[CONSOLE] Unknown or incomplete command"), out);
    }

    @Test
    void checkRefusesAnUnknownPlayer() throws Exception {
        assertTrue(run("join Alice", "Alice /pvpm check Nobody").contains("[Alice] No player was found"));
    }

    @Test
    void damageIsCancelledWhenEitherSideIsOptedOut() throws Exception {
        // Carol never opts in, so she stays out: the second hit has an opted-out victim and the
        // third an opted-out attacker.
        String out = run("join Alice", "join Bob", "join Carol", "op Alice", "Alice /pvpm in", "Bob /pvpm in",
                "hit Alice Bob", "hit Alice Carol", "hit Carol Alice",
                "Alice /pvpm pacifist_retaliation true", "hit Carol Bob");
        assertTrue(out.contains("hit Alice Bob: damaged"), out);
        assertTrue(out.contains("hit Alice Carol: cancelled"), out);
        assertTrue(out.contains("hit Carol Alice: cancelled"), out);
        assertTrue(out.contains("[Alice] Updated pacifist_retaliation to: true"), out);
        assertTrue(out.contains("hit Carol Bob: damaged"), out);
        assertFalse(out.contains("died") || out.contains("pacifist."), out);
    }

    @Test
    void strictEnforceKillsTheAttackerOnce() throws Exception {
        String out = run("join Alice", "join Bob", "op Alice", "Alice /pvpm in", "Alice /pvpm strict_enforce true",
                "hit Alice Bob", "kill Alice");
        assertTrue(out.contains("[Alice] Updated strict_enforce to: true"), out);
        // Unprefixed lines come from Console itself; kill prints its death message during the
        // hit's event, before the cancelled line, so the later kill Alice must show the plain
        // Alice died.
        assertTrue(out.contains("Alice tried to kill a pacifist.\nhit Alice Bob: cancelled\nAlice died"), out);
    }

    @Test
    void operatorSettingsAreForOperatorsOnly() throws Exception {
        // A cooldown below zero lets every switch through, even within the same millisecond.
        String out = run("join Alice", "join Bob", "op Alice", "Alice /pvpm switch_cooldown -1", "Alice /pvpm in",
                "Alice /pvpm out", "Bob /pvpm strict_enforce true", "Bob /fishlotto enabled false");
        assertTrue(out.contains("[Alice] Updated switch_cooldown to: -1 seconds."), out);
        assertTrue(out.contains("[Alice] PVPM: Success! Updated PVP status to: false"), out);
        // Bob is not operator, so both of his setting changes fail.
        assertEquals(2, count(out, "\\[Bob\\] Unknown or incomplete command"), out);
    }

    @Test
    void fishLottoDrawsOnItsTimerUntilDisabled() throws Exception {
        String out = run("/fishlotto time 1", "tick 20", "join Alice", "tick 20", "tick 20",
                "/fishlotto enabled false", "tick 100", "/fishlotto enabled true", "tick 20",
                "fill Alice", "tick 20", "quit Alice", "join Bob", "tick 20");
        assertTrue(out.contains("[CONSOLE] Updated enable_fishlotto to: false"), out);
        // With time 1, each tick 20 should bring one draw: none while nobody is online, two for
        // Alice before disabling, one after re-enabling, none once fill leaves her no empty slot,
        // then one for Bob.
        assertEquals(3, count(out, "Alice got COD \"congratulations\""), out);
        assertEquals(1, count(out, "Bob got COD \"congratulations\""), out);
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        run("join Alice", "op Alice", "Alice /pvpm default_pvp true", "Alice /pvpm switch_cooldown 2592000",
                "Alice /pvpm strict_enforce true");
        assertTrue(config().contains("default_pvp: true"), config());
        assertTrue(config().contains("switch_cooldown: 2592000\n"), config());
        assertTrue(config().contains("strict_enforce: true"), config());
        // A new Console on the same folder: settings return from config.yml but players start
        // fresh, so Bob begins opted in, his in falls within the cooldown, and Alice hits an
        // opted-out Bob.
        String out = run("join Alice", "join Bob", "Bob /pvpm out", "Bob /pvpm in", "hit Alice Bob");
        assertTrue(out.contains("[Bob] PVPM: Sorry, you are trying to update too quickly."), out);
        assertTrue(out.contains("Alice tried to kill a pacifist."), out);
    }
}
