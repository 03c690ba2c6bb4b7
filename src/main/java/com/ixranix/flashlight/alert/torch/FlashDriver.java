/*
 * Torch backend that FlashController builds, then turns on and off.
 */
package com.ixranix.flashlight.alert.torch;

interface FlashDriver {

    void turnOn();

    void turnOff();
}
