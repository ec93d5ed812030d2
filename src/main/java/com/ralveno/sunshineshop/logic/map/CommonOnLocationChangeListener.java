/*
 * Callback for the result of one location attempt.
 */
package com.ralveno.sunshineshop.logic.map;

public interface CommonOnLocationChangeListener {

	void onGetLocationSuccess(String latitude, String lontitude);

	void onGetLocationFailed();
}
