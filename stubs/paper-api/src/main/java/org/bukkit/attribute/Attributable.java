// Stand-in for Paper's API (plain in-memory host): something that has attributes.
package org.bukkit.attribute;

public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);
}
