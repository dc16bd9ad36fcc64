// Stand-in for Paper's API (plain in-memory host): a broken block drops its items.
package org.bukkit.event.block;

import java.util.AbstractList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockDropItemEvent extends BlockEvent implements Cancellable {

    private final BlockState blockState;
    private final Player player;
    private final List<Item> items;
    private boolean cancelled;

    /** The block is already broken; blockState is what it was. items is the live list of drops. */
    public BlockDropItemEvent(Block block, BlockState blockState, Player player, List<Item> items) {
        super(block);
        this.blockState = blockState;
        this.player = player;
        this.items = items;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public Player getPlayer() {
        return player;
    }

    /** The dropped item entities; as on the server, handlers may remove from it but not add to it. */
    public List<Item> getItems() {
        return new AbstractList<>() {
            @Override
            public Item get(int index) {
                return items.get(index);
            }

            @Override
            public int size() {
                return items.size();
            }

            @Override
            public Item remove(int index) {
                return items.remove(index);
            }
        };
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
