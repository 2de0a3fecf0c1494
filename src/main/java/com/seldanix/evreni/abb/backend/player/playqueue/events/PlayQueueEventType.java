/*
 * Kinds of play-queue change that an event reports through type().
 */
package com.seldanix.evreni.abb.backend.player.playqueue.events;

public enum PlayQueueEventType {
    INIT,
    SELECT,
    APPEND,
    REMOVE,
    MOVE,
    REORDER,
    RECOVERY,
    ERROR
}
