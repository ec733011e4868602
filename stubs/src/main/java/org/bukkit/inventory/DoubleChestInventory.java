package org.bukkit.inventory;

import java.util.stream.Stream;

import org.bukkit.block.DoubleChest;

/**
 * Stand-in for the server API: the two halves' inventories of a double chest, left first.
 */
public class DoubleChestInventory extends Inventory {
    private final Inventory leftSide;
    private final Inventory rightSide;

    public DoubleChestInventory(Inventory leftSide, Inventory rightSide) {
        // Slot reads and writes through this object fail here, unlike Bukkit, where slots span
        // both halves.
        super(null, 0);
        this.leftSide = leftSide;
        this.rightSide = rightSide;
    }

    public Inventory getLeftSide() {
        return leftSide;
    }

    public Inventory getRightSide() {
        return rightSide;
    }

    public InventoryHolder getHolder() {
        return new DoubleChest(this);
    }

    public ItemStack[] getStorageContents() {
        return Stream.concat(Stream.of(leftSide.getStorageContents()), Stream.of(rightSide.getStorageContents()))
            .toArray(ItemStack[]::new);
    }
}
