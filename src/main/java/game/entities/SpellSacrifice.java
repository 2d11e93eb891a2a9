/*
 * Trades health for mana over time. Casting spawns a Sacrificer that, every SACRIFICE_PERIOD,
 * takes POINT_LIFE health from the caster and gives mana back, stopping after SACRIFICE_COUNT
 * rounds or once health is too low.
 */
package game.entities;

import engine.sounds.Sound;
import engine.sounds.SoundTable;

import org.lwjgl.util.vector.Vector2f;

public class SpellSacrifice extends AbstractSpell implements Hierarchy.Updatable{

	private static final Sound
	SACRIFICE_SOUND = SoundTable.get("spells/sacrifice");


	private static final float SACRIFICE_PERIOD = 0.3f;
	private static final int SACRIFICE_COUNT	= 3;
	private static final int POINT_LIFE		= 14;
	private static final int POINT_MANA		= 6;
	private static final int POINT_MANA_ADD	= 9;


	private static final int	MANA_COST	= 0;
	private static final float	COOLDOWN	= 25;


	static class Sacrificer extends Hierarchy.Logical implements Hierarchy.Updatable{

		private final Player PLAYER;
		private float	timeDtBuffer	= 0;
		private int sacrificeCount		= 0;

		private Sacrificer(Player player) {
			PLAYER = player;
		}


		@Override
		public void update(float deltaTime) {
			timeDtBuffer += deltaTime;
			if(timeDtBuffer > SACRIFICE_PERIOD){
				timeDtBuffer -= SACRIFICE_PERIOD;
				if(sacrifice())
					kill();
			}
		}


		/**
		 * Essaye d'effectuer le sacrifice.
		 * @return true si le sacrifice est fini.
		 */
		private boolean sacrifice(){
			// Checked before each round, which comes only after a full period. Once health is at
			// or below POINT_LIFE, the effect ends without taking any more.
			if(PLAYER.getHealthPoint() <= POINT_LIFE)
				return true;
			sacrificeCount++;
			PLAYER.subHealthPoint(POINT_LIFE, new Vector2f());
			// Mana grows each round: 9+6=15, then 21, then 27, for 63 in total against 42 health.
			// The sound pitch rises 0.8, 0.9, 1.0.
			int mana = POINT_MANA_ADD + sacrificeCount*POINT_MANA;
			PLAYER.addManaPoint(mana);
			float pitch = 0.7f + sacrificeCount * 0.1f;
			new EffectSound(
					PLAYER.getPos().getX(),
					PLAYER.getPos().getY(),
					SACRIFICE_SOUND,
					0.6f,
					pitch,
					1,
					8
					).birth();
			if(sacrificeCount == SACRIFICE_COUNT)
				return true;
			return false;
		}

	}






	public SpellSacrifice(Player caster) {
		super(caster, MANA_COST, COOLDOWN);
	}


	@Override
	protected void casted() {
		new Sacrificer(CASTER).birth();
	}


	@Override
	public boolean enoughMana() {
		// Casting also needs health above POINT_LIFE, the same bound the first round checks.
		if(super.enoughMana() && (CASTER.getHealthPoint() > SpellSacrifice.POINT_LIFE))
			return true;
		return false;
	}


	@Override
	protected void updateWhileCooldown(float deltaTime) { }


	@Override
	protected void cooldownOver() { }



	@Override
	public String getName() {
		return "Sacrifice";
	}



}
