package com.brinodor.mobpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends HostTestBase {

    @Test
    void firstStartWritesConfigAndRegistersEverything() {
        File config = new File(serverFolder, "plugins/MobPowers/config.yml");
        assertTrue(config.isFile());
        assertEquals("ENDER_PEARL", YamlConfiguration.loadConfiguration(config).getString("brewing.primitive-compound-v"));
        assertEquals(2, server.recipes().size());
        join("Alice");
        assertTrue(host.run("tab Alice /givepowers BL").contains("BLAZE"));
    }
}
