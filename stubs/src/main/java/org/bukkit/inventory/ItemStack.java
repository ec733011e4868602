package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for the server API: an amount of one item type.
 */
public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Equal but for the amount; these stacks carry nothing beside their type.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type;
    }

    public ItemStack clone() {
        return new ItemStack(type, amount);
    }

    public String toString() {
        return type + " x " + amount;
    }
}
