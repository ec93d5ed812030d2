/*
 * Holds no fields or methods; only the type itself carries meaning.
 */
package com.ralveno.sunshineshop.event;

public class UserLoginEvent {
}
