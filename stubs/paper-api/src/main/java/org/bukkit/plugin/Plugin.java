// Stand-in for Paper's API (plain in-memory host): a plugin as the server sees it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
