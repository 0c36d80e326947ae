/*
 * Chooses the event a screen works on and keeps it when the screen is recreated. initActiveEvent
 * takes the event saved under "activeEvent" in the state bundle, or else the one
 * Event.getSelectedEvent reads from the database. saveActiveEvent writes it back under the same
 * key.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Event;

public class ActiveEventHelper {

	public interface IActiveEventContext {
		Event getActiveEvent();

		void setActiveEvent(Event event);
	}

	public static void initActiveEvent(Bundle savedState, Intent intent, IActiveEventContext context) {
		Event event = savedState != null ? (Event) savedState.getSerializable("activeEvent") : null;
		context.setActiveEvent(event != null ? event : Event.getSelectedEvent());
	}

	public static void saveActiveEvent(Bundle outState, IActiveEventContext context) {
		outState.putSerializable("activeEvent", context.getActiveEvent());
	}
}
