// Stand-in for Baidu speech SDK's EventListener (com.baidu.speech, not served).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
