package com.soldaren.commons.net.network.dynamic;

/**
 * A common header. CommonHandler caches header values, so the Block runs when headers are added
 * or removed, not on every request.
 */
public class HeaderCouple implements ICouple {
    private String key;
    private Block block;
    private int priority;

    public HeaderCouple(String key, Block block) {
        this(key, block, 0);
    }

    public HeaderCouple(String key, Block block, int priority) {
        this.key = key;
        this.block = block;
        this.priority = priority;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        String value = block.generate();
        return value == null ? "" : value;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
