package com.soldaren.commons.net.network.dynamic;

/**
 * A common header: a key with its value block and priority, as a parameter has them.
 */
public class HeaderCouple extends ParameterCouple {

    public HeaderCouple(String key, Block block) {
        super(key, block);
    }
}
