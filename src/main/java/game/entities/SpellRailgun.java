package game.entities;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

public class SpellRailgun extends AbstractSpell implements Hierarchy.Updatable {

	private static final int MANA_COST = 60;
	private static final float COOLDOWN = 40f;
	private static final Sound SOUND_CAST = SoundTable.get("spells/railgun_cast");

	private AbstractWeapon previousWeapon = null;
	public SpellRailgun(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	/**
	 * Called when the railgun runs out of ammo. The railgun is killed and the weapon held before
	 * the first cast is restored.
	 */
	protected void noAmmo() {
		CASTER.weapon.kill(); // removing the weapon
		CASTER.weapon = previousWeapon; // restoring the previous weapon
		previousWeapon = null; // nothing left to restore
	}

	@Override
	protected void casted() {

		// A recast while holding the railgun only refills ammo. previousWeapon keeps the
		// pre-railgun weapon instead of being overwritten by the railgun.
		if (CASTER.weapon instanceof WeaponRailgun) { // already holding the railgun: resplenish ammo
			WeaponRailgun railgun = (WeaponRailgun)CASTER.weapon;
			railgun.resplenishAmmo();
		} else { // not holding the railgun
			// We stop current weapon from firing.
			CASTER.weapon.stopFire();
			previousWeapon = CASTER.weapon; // Storing this current weapon for later retrieval
			CASTER.weapon = new WeaponRailgun(CASTER, this); // new weapon
			CASTER.weapon.birth();
		}

		// Casting effects
		EffectSound son = new EffectSound(CASTER.getPos().getX(), CASTER.getPos().getY(), SOUND_CAST, .6f, 1f, 1f, 8f);
		son.birth();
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
		return "Railgun";
	}

}
