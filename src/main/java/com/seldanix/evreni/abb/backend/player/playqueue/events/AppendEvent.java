/*
 * Event that reports APPEND and carries an integer amount, fixed at construction; the value is not
 * checked, so zero or negative amounts pass through as given.
 */
package com.seldanix.evreni.abb.backend.player.playqueue.events;

public class AppendEvent implements PlayQueueEvent{
    private final int amount;

    @Override
    public PlayQueueEventType type() {
        return PlayQueueEventType.APPEND;
    }

    public AppendEvent(final int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
