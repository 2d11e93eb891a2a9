/*
 * Casting passes the four BULLET_* constants to World.bulletTime. The spell holds no state and
 * does nothing during or after its cooldown.
 */
package game.entities;

import game.world.World;

public class SpellBulletTime extends AbstractSpell implements Hierarchy.Updatable {

	private static final float BULLET_TIME_FACTOR = .1f;
	private static final float BULLET_ACCEL = 6f;
	private static final float BULLET_TIME_TIME = 3f;
	private static final float BULLET_DECCEL = 1f;

	private static final int MANA_COST = 35;
	private static final float COOLDOWN = 80f;

	public SpellBulletTime(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	@Override
	protected void casted() {
		World.bulletTime(BULLET_TIME_FACTOR, BULLET_ACCEL, BULLET_TIME_TIME, BULLET_DECCEL);
	}

	@Override
	protected void updateWhileCooldown(float deltaTime) {}

	@Override
	protected void cooldownOver() {}

	@Override
	public String getName() {
		return "Bullet Time";
	}

}
