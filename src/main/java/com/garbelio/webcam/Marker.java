package com.garbelio.webcam;

/**
 * Marker interface.
 */
public interface Marker {
}
