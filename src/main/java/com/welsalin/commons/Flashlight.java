/*
 * Contract for switching a flashlight, querying its state and support, and reporting an integer
 * type.
 */
package com.welsalin.commons;

import android.content.Context;

public interface Flashlight {

    public void setOn(boolean on, Context ctx);

    public boolean isOn(Context ctx);

    public boolean isSupported(Context ctx);

    public int getType();
}
