/*
 * Names the player actions GuideActivity.registerPlayerAction takes; VIEW_SCHEDULE is the only
 * one.
 */
package com.pelnenix.bearing.game.model;

public class PlayerAction {

	public enum TriggerName {
		VIEW_SCHEDULE
	}
}
