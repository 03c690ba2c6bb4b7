package com.ixranix.flashlight.alert.model;

/**
 * EventBus message; MainServiceSms posts "Destroyed" when it ends.
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
