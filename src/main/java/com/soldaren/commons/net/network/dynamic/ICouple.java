/*
 * Keyed value with a priority; CoupleSort keeps the highest per key.
 */
package com.soldaren.commons.net.network.dynamic;

public interface ICouple {
    String getKey();

    String getValue();

    int getPriority();
}
