/*
 * Serializable contract for play-queue events; each one reports its kind through type().
 */
package com.seldanix.evreni.abb.backend.player.playqueue.events;

import java.io.Serializable;

public interface PlayQueueEvent extends Serializable {
    PlayQueueEventType type();
}
