/*
 * A Serializable pair of a value string and a name string.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

public class SelectTime implements Serializable {

    public String value;
    public String name;

}
