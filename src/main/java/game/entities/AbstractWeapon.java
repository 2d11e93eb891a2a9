/*
 * Base for weapons held by a Player; subclasses implement starting and stopping fire and report
 * reload and last-fire times.
 */
package game.entities;

public abstract class AbstractWeapon extends Hierarchy.Logical implements Hierarchy.Updatable {
	protected static final float RELOAD_COOLDOWN = 0.7f;

	protected final Player HOLDER;

	protected AbstractWeapon(Player holder) {
		this.HOLDER = holder;
	}

	protected abstract void startFire();

	protected abstract void stopFire();

	protected abstract float getCurrentReloadingTime();

	protected abstract float getLastFireTime();

}
