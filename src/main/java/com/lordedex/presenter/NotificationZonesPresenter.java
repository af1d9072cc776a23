package com.lordedex.presenter;

import com.lordedex.model.NotificationZone;

import java.util.ArrayList;

/**
 * Adds no requests of its own; it inherits view and response handling for a list of notification
 * zones.
 */
public class NotificationZonesPresenter extends BasePresenter<ArrayList<NotificationZone>> {

}
