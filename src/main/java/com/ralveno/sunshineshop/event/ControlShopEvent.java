/*
 * Empty event type with a no-argument constructor; it carries no data.
 */
package com.ralveno.sunshineshop.event;

public class ControlShopEvent {

    public ControlShopEvent() {

    }
}
