/*
 * Empty marker type; the dispatcher casts the value it holds to Rolling.
 */
package com.garbelio.webcam;

public interface MarkerInterface {
}
