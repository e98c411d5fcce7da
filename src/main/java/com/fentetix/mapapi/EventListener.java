package com.fentetix.mapapi;

/**
 * EventListener
 */
public interface EventListener {
  /**
     * The event callback
     */
    void handle(Object event);
}
