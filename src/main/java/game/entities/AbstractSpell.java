/*
 * Base for a player's spells with a shared timer. cast succeeds only with enough mana and once
 * more than COOLDOWN has elapsed since the last cast; it then charges the caster, resets the timer
 * and calls casted. update advances that timer and, while casting, calls updateWhileCooldown until
 * COOLDOWN passes, then cooldownOver once. Spells sort by mana cost.
 */
package game.entities;

public abstract class AbstractSpell extends Hierarchy.Logical implements Hierarchy.Updatable, Comparable<AbstractSpell> {
	protected final Player CASTER;
	public final int CAST_MANA_COST; // consommation de mana
	public final float COOLDOWN; // temps de chargement en seconde
	
	/**
	 * Rounds a cost up to a prime, e.g. 8 becomes 11; the search stops at 107, so larger values
	 * are returned unchanged, as are 0 and 1 because isPrime accepts them.
	 */
	public static int getNextPrime(final int number) {
		int result = number;
		
		while(result <= 106 && ! isPrime(result)) result++;
		
		return result;
	}
	
	private static boolean isPrime(int number) {
		int max = (int) Math.sqrt(number);
		for (int n = 2; n <= max; n++)
			if (number % n == 0) return false;
		return true;
	}
	

	protected boolean isCasting = false;
	/**
	 * Starts at 0, so a new spell cannot be cast until updates have accumulated more than
	 * COOLDOWN.
	 */
	protected float lastCast = 0;

	public AbstractSpell(Player caster, int castManaCost, float cooldown) {
		this.CASTER = caster;
		this.CAST_MANA_COST = getNextPrime(castManaCost);
		this.COOLDOWN = cooldown;
	}
	
	public final boolean cast() {
		if (this.enoughMana() && this.lastCast > COOLDOWN) {
				this.isCasting = true;
				this.CASTER.subManaPoint(this.CAST_MANA_COST);
				this.lastCast = 0;
				
				this.casted();
				
				return true;
		}
		return false;
	}
	
	@Override
	public final void update(float deltaTime) {
		this.lastCast += deltaTime;
		
		if (this.isCasting) {
			if (this.lastCast > COOLDOWN) {
				this.isCasting = false;
				this.cooldownOver();
			} else {
				this.updateWhileCooldown(deltaTime);
			}
		}
	}
	
	public float cooldown() {
		return Math.max(0, this.COOLDOWN - this.lastCast);
	}
	
	public boolean enoughMana() {
		return this.CASTER.getManaPoint() >= this.CAST_MANA_COST;
	}


	protected abstract void updateWhileCooldown(float deltaTime);
	protected abstract void cooldownOver();
	protected abstract void casted();

	public abstract String getName();
	
	@Override
	public int compareTo(AbstractSpell o) {
		return Integer.compare(this.CAST_MANA_COST, o.CAST_MANA_COST);
	}
	
}
