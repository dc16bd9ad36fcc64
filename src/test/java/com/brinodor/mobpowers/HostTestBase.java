package com.brinodor.mobpowers;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.standin.Launcher;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin on the stand-in host, as the launcher does, for every test. */
abstract class HostTestBase {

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
        return (StandInPlayer) Bukkit.getPlayer(name);
    }
}
