/*
 * Casting makes the caster invisible through Player.becomeInvisible. The class also holds the mask
 * texture, sounds, gain and an alpha-flicker function, all at static level.
 */
package game.entities;

import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

public class SpellInvisibility extends AbstractSpell implements Hierarchy.Updatable {

	protected static final Texture INVISIBILITY_MASK = TextureTable.get("effects/invisibility_mask");
	private static final float PERIOD = .075f;
	public static int getAlpha(float seconds) {
		// Alternates between 255 and 40 every half PERIOD (.0375 s). For example, at 0.1 s: 0.1 %
		// .075 = .025 < .0375, giving 255.
		return seconds % PERIOD < (PERIOD / 2f) ? 255 : 40;
	}

	private static final int MANA_COST = 25;
	private static final float COOLDOWN = 15f;

	protected static final Sound SOUND_INVIS_IN = SoundTable.get("spells/invisibility_in");
	protected static final Sound SOUND_INVIS_OUT = SoundTable.get("spells/invisibility_out");
	protected static final float INVIS_GAIN = .8f;

	public SpellInvisibility(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}

	@Override
	protected void updateWhileCooldown(float deltaTime) {}

	@Override
	protected void cooldownOver() {}

	@Override
	protected void casted() {
		CASTER.becomeInvisible();
	}

	@Override
	public String getName() {
		return "Invisibility";
	}

}
