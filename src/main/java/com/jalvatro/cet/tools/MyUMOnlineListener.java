/*
 * Declares one callback, OnReceiveData, with no arguments or result, for subclasses to implement.
 */
package com.jalvatro.cet.tools;

public abstract class MyUMOnlineListener {

    public abstract void OnReceiveData();
}
