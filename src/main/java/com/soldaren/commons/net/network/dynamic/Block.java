/*
 * Produces a string on demand; ParameterCouple calls it on each getValue.
 */
package com.soldaren.commons.net.network.dynamic;

public interface Block {
    String generate();
}
