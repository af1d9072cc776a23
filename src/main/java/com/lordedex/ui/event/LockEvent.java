/*
 * Groups the LockAction enum, whose two values are LOCK and UNLOCK.
 */
package com.lordedex.ui.event;

public class LockEvent {
    public enum LockAction {LOCK, UNLOCK}
}
