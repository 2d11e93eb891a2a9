/*
 * Abstract input contract for a player: a movement vector, fire, spell, pause and four
 * spell-direction buttons, start and stop hooks, an active switch, a feedback call taking an
 * intensity, and four text labels.
 */
package controller;

import org.lwjgl.util.vector.Vector2f;

public abstract class PlayerController {
	
	public abstract Vector2f getDirection();
	public abstract boolean isFirePressed();
	public abstract boolean isCastSpellPressed();
	public abstract boolean isPausePressed();
	public abstract boolean isSpellUpPressed();
	public abstract boolean isSpellDownPressed();
	public abstract boolean isSpellLeftPressed();
	public abstract boolean isSpellRightPressed();
	public abstract void start();
	public abstract void stop();
	public abstract void feedback(float intensity);
	public abstract void setActive(boolean active);
	public abstract String getDirectionString();
	public abstract String getFireString();
	public abstract String getCastSpellString();
	public abstract String getReadyString();
	
}
