/*
 * Callback through which the panels report a change as a tag and an integer.
 */
package com.velsavan.liste;

public interface Tlistener {
    void callback(String tag, int value);
}
