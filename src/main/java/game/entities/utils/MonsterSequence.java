package game.entities.utils;

import game.entities.AbstractNPC;
import game.entities.NPCBerserker;
import game.entities.NPCJellyfish;
import game.entities.NPCOctopus;
import game.map.MapTile;
import game.world.World;

import java.util.Random;

import main.Configuration;

import utils.Hasher;

/** Un utilitaire qui gère le nombre de monsters à invoquer en terme
 * de backtracking.*/
public class MonsterSequence {
	
	/**
	 * Each type's draw chance is proportional to 1/COST. With costs 1, 21 and 34, almost every
	 * draw is a jellyfish.
	 */
	public enum Monster {
		jellyfish(1, NPCJellyfish.class),
		berserker(21, NPCBerserker.class),
		octopus(34, NPCOctopus.class);
		
		/**
		 * Coût (en terme de generator-backtrack) d'une entité
		 * à générer. Une entité à 2 points est deux fois plus rare
		 * qu'une entité à un point.
		 */
		public final int COST;
		
		public final Class<? extends AbstractNPC> CLASS;
		
		private Monster(final int cost, final Class<? extends AbstractNPC> thisClass){
			this.COST = cost;
			this.CLASS = thisClass;
		}
		
		/** @param target la tile où le monstre apparaîtra.
		 * @return le nouveau monstre summoned here. */
		public AbstractNPC getNewNPC(final MapTile target){
			
			switch(this){
				case jellyfish:
					return new NPCJellyfish(target.getX() + 0.5f, target.getY() + 0.5f);
				case berserker:
					return new NPCBerserker(target.getX() + 0.5f, target.getY() + 0.5f);
				case octopus:
					return new NPCOctopus(target.getX() + 0.5f, target.getY() + 0.5f);
				default:
					return null;
			}
			
		}
		
	}
	
	/** Les types de monstres disponibles (ordonnée). */
	public static final Monster[] MONSTERS = Monster.values();
	
	private static final int NORMAL_SECONDS_MORE = 240;
	private static final int HARDCORE_SECONDS_MORE = 540;
	
	/** Le nombre de monsters autorisé au max (lié au temps écoulé depuis le spawn du worldspawn en seconds). */
	private static int getMaximum(){
		// At world time 0 the cap is 240/3+5 = 85 in normal mode and 540/3+5 = 185 in hardcore. It
		// reaches 1000 at x = 2985.
		int x = World.getWorldspawn().getTime();
		if (Configuration.isHardcore){
			x += HARDCORE_SECONDS_MORE;
		}else{
			x += NORMAL_SECONDS_MORE;
		}
		final int temp = (x / 3) + 5;
		return Math.min(1000, temp);
	}
	
	/** La taille maximum des batch de monstres généré d'un coup
	 * (semi-random). */
	public static int getMaxOnceSummon(){
		int x = World.getWorldspawn().getTime();
		if (Configuration.isHardcore){
			x += HARDCORE_SECONDS_MORE;
		}else{
			x += NORMAL_SECONDS_MORE;
		}
		// At world time 0 this is 240/120+1 = 3 in normal mode and 5 in hardcore.
		return (x/120)+1;
	}
	
	/** La proba de présence des monstres (cumulée). */
	private static final float[] MONSTERS_PROBA = new float[MONSTERS.length];
	
	/** Tire un type de monstre au hasard selon MONSTERS_PROBA. */
	private static Monster getRandomMonster(final Random random){
		
		final float rand = random.nextFloat();
		int i = 0;
		
		while (i < MONSTERS_PROBA.length && rand > MONSTERS_PROBA[i]){
			i++;
		}
		
		return MONSTERS[i];
	}
	
	/** La graine du générateur pseudo-random. */
	private final int SEED;
	
	/* On conçoit que la seed est correct selon SEED et total. */
	private final Random RANDOM = new Random();
	
	/** Le tableau avec le nombre de monsters pour chaque type. */
	private final int[] RESULT = new int[MONSTERS.length];
	
	static{
		
		// initialise MONSTERS_PROBA.
		{
			// This runs after MONSTERS and MONSTERS_PROBA exist, since static initialisers run in
			// textual order. The weights 1, 1/21 and 1/34 sum to about 1.077, giving cumulative
			// bounds of about 0.929, 0.973 and 1.0.
			float max = 0;
		
			for(Monster monster : MONSTERS){
				max += 1f / (float) monster.COST;
			}
			
			float prec = 0;
			float inverse;
			
			for (int i = 0; i < MONSTERS_PROBA.length; i++){
				inverse = 1f / (float) MONSTERS[i].COST;
				MONSTERS_PROBA[i] = prec + inverse/max;
				prec = MONSTERS_PROBA[i];
			}
			
		}
		
	}
	
	/**
	 * @param seed une graine pour le générateur de monster pseudo-random
	 */
	public MonsterSequence(int seed){
		this.SEED = seed;
	}
	
	/**
	 * Fait mettre à jour la sequence :
	 * peut augmenter le nombre de slot d'objet disponible.
	 * (ne perturbe pas les objets déjà installé).
	 */
	public void update(){
		
		// Calcule le coût total actuel.
		
		int total = 0;
		{
			for (int i = 0; i < RESULT.length; i++){
				total += RESULT[i] * MONSTERS[i].COST;
			}
		}
		
		final int max = getMaximum();
		
		// Le seed dépend de SEED et du total courant :
		// la séquence est donc reproductible.
		
		while(true){
			// The draw depends only on SEED and the current total. The loop therefore stops at the
			// first type that would exceed max, even when a cheaper one fits. Calling update again
			// with the same max adds nothing.
			RANDOM.setSeed(Hasher.orderSensitiveHash(SEED, total));
			RANDOM.nextInt(); // do one loop for mushing a bit
			final Monster monster = getRandomMonster(RANDOM);
			
			if (monster.COST + total > max){
				break;
			}
			
			RESULT[monster.ordinal()]++;
			total += monster.COST;
		}
		
	}
	
	/**
	 * Returns the internal array itself, so changing it changes the total used by the next update.
	 */
	public int[] getNumber(){
		return RESULT;
	}
	
}
