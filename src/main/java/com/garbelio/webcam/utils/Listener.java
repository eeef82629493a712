/*
 * Single no-argument callback whose onEvent returns nothing.
 */
package com.garbelio.webcam.utils;

public interface Listener
{
    public void onEvent();
}
