/*
 * A couple whose value is produced by its Block on every getValue call; its priority defaults to
 * 0.
 */
package com.soldaren.commons.net.network.dynamic;

public class ParameterCouple implements ICouple {
    private String key;
    private Block block;
    private int priority;

    public ParameterCouple(String key, Block block) {
        this(key, block, 0);
    }

    public ParameterCouple(String key, Block block, int priority) {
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
        // A null from the Block becomes an empty string, so CoupleSort maps never hold a null
        // value.
        return value == null ? "" : value;
    }

    @Override
    public int getPriority() {
        return priority;
    }

}
