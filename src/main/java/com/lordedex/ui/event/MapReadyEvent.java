/*
 * Data-free type; only its class carries any meaning.
 */
package com.lordedex.ui.event;

public class MapReadyEvent {

}
