/*
 * A feed card: the constructor sets its five main fields, and chained setters add the link fields.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * A notification card of the feed. type 0 is the large card, any other value the small one;
 * triggerType 0 opens trigger as a link, 3 opens the store page of the package in trigger.
 */
public class NotificationData implements Serializable {

    public String title;
    public String subtitle;
    public String artLow;
    public int id;
    public int type;
    /**
     * Null until setTrigger is called.
     */
    public String trigger;
    /**
     * If never set, it stays 0, so the card is treated as a link.
     */
    public int triggerType;
    public String buttonText;

    public NotificationData(String title, String subtitle, String artLow, int id, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.artLow = artLow;
        this.id = id;
        this.type = type;
    }

    public NotificationData setTrigger(String trigger) {
        this.trigger = trigger;
        return this;
    }

    public NotificationData setTriggerType(int triggerType) {
        this.triggerType = triggerType;
        return this;
    }

    public NotificationData setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }
}
