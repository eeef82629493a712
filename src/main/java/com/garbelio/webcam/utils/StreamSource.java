/*
 * Source that opens an InputStream and can later be disconnected.
 */
package com.garbelio.webcam.utils;

import java.io.InputStream;

public interface StreamSource
{
    public InputStream openStream();
    
    public void disconnect();
}
