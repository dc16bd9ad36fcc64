/*
 * Gives each test a fresh server: JUnit supplies an empty folder, the Launcher starts the plugin
 * in it before each test, and the host is stopped after the test. Subclasses drive the host,
 * plugin and server fields. join and powered send host lines, and restartWith reruns the start
 * with an edited config.yml, capturing what the start prints.
 */
package com.brinodor.mobpowers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.Launcher;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin on the stand-in host, as the launcher does, for every test. */
abstract class HostTestBase {

    /**
     * Each test gets a new empty folder, so no config or player data carries over from one test to
     * the next.
     */
    @TempDir
    File serverFolder;

    Launcher.Host host;
    MobPowers plugin;
    StandInServer server;

    @BeforeEach
    void startHost() throws Exception {
        host = Launcher.start(serverFolder);
        plugin = (MobPowers) host.plugin();
        server = host.server();
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    StandInPlayer join(String name) {
        host.run("join " + name);
        // Looks the player up by name after the host command, so the object returned is the one
        // the server now holds.
        return (StandInPlayer) Bukkit.getPlayer(name);
    }

    StandInPlayer powered(String name, String power) {
        StandInPlayer p = join(name);
        host.run(name + " /givepowers " + power);
        return p;
    }

    static String last(StandInPlayer p) {
        return p.received().getLast();
    }

    File configFile() {
        return new File(serverFolder, "plugins/MobPowers/config.yml");
    }

    /** Stops the server, writes config.yml with the edits and starts it again; returns what the start printed. */
    String restartWith(Object... pathsAndValues) throws Exception {
        host.stop();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        // The arguments alternate between a path and a value; an odd count fails with
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        Files.writeString(configFile().toPath(), config.saveToString());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only for the start and is put back in the finally block, even when
        // the start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            host = Launcher.start(serverFolder);
        } finally {
            System.setOut(out);
        }
        // The restart makes a new host, so plugin and server are read again from it.
        plugin = (MobPowers) host.plugin();
        server = host.server();
        return printed.toString();
    }
}
