// Stand-in for Paper's API (plain in-memory host): the save options of a YAML configuration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final YamlConfiguration configuration;

    YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Text written as comment lines at the top of the file. */
    public YamlConfigurationOptions header(String header) {
        configuration.header = header;
        return this;
    }

    /** Whether saving writes the defaults' values for paths the configuration lacks. */
    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        configuration.copyDefaults = copyDefaults;
        return this;
    }
}
