package game.entities;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

public class SpellBerserk extends AbstractSpell implements Hierarchy.Updatable {

	private static final int MANA_COST = 45;
	private static final float COOLDOWN = 40;
	private static final Sound SOUND_CAST = SoundTable.get("spells/berserk_cast");

	private AbstractWeapon previousWeapon = null;

	public SpellBerserk(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	/**
	 * This undoes casted(): the berserk weapon is killed and the weapon held at cast time goes
	 * back to the caster.
	 */
	protected void noMoreTime() {
		CASTER.weapon.kill(); // removing the weapon
		CASTER.weapon = previousWeapon; // restoring the previous weapon
		previousWeapon = null; // nothing left to restore
	}

	@Override
	protected void casted() {

		// We stop current weapon from firing.
		CASTER.weapon.stopFire();
		// The old weapon is stopped before it is stored, so it does not keep firing while it is
		// set aside.
		previousWeapon = CASTER.weapon; // Storing this current weapon for later retrieval
		CASTER.weapon = new WeaponBerserk(CASTER, this); // new weapon
		CASTER.weapon.birth();

		// Casting effects
		new EffectSound(CASTER.getPos().getX(), CASTER.getPos().getY(), SOUND_CAST, .9f, 1f, 1f, 8f).birth();

	}

	@Override
	public void kill() {
		// Only the stored weapon is killed here. The caster's current weapon is left alone.
		if (previousWeapon != null) previousWeapon.kill(); // eventual previous weapon you had before
	}

	@Override
	protected void updateWhileCooldown(float deltaTime) {}

	@Override
	protected void cooldownOver() {}

	@Override
	public String getName() {
		return "Razors";
	}

}
