// Stand-in for Paper's API (plain in-memory host): the value type of the potion contents component.
package io.papermc.paper.datacomponent.item;

/** The plugin names this component only to hide it in a tooltip, so the value carries nothing here. */
public interface PotionContents {
}
