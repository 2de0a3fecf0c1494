/*
 * Event with no fields whose type() always reports INIT.
 */
package com.seldanix.evreni.abb.backend.player.playqueue.events;

public class InitEvent implements PlayQueueEvent {
    @Override
    public PlayQueueEventType type() {
        return PlayQueueEventType.INIT;
    }
}
