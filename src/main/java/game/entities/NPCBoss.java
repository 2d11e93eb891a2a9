package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.FootstepGenerator;
import game.entities.utils.MonsterSequence;
import game.entities.utils.MonsterSequence.Monster;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.TraceResult;
import game.world.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Le boss du jeu : il se téléporte, soigne les monstres proches, invoque des
 * monstres et lance un rayon mortel.
 */
public class NPCBoss extends AbstractNPC implements Hierarchy.Updatable,
		Hierarchy.Drawable, Hierarchy.Spatial.Visible {

	/**
	 * Classes des NPC.
	 */
	private static final List<Class<? extends AbstractPhysicalObject>> NPCS = new ArrayList<Class<? extends AbstractPhysicalObject>>(
			1);

	static {
		NPCS.add(AbstractNPC.class);
	}

	private static final Random RANDOM = new Random();

	/**
	 * Compteur pseudo-aléatoire utilisé pour placer les invocations.
	 */
	private static int chaosBuffer = RANDOM.nextInt(1337);
	
    // Borne du compteur pseudo-aléatoire
    private static final int CHAOS_BUFFER_MAX = 1337;
	
	// ///////////////////////////////////////////////////
	// CONSTANTES DE RENDU
	// ///////////////////////////////////////////////////
	/**
	 * Période d'une animation (course).
	 */
	private static final float RUN_FRAME_PSEUDO_PERIOD = 0.35f;

	/**
	 * Vitesse en dessous de laquelle la course n'est pas rendut visible (c'est
	 * à peine si ça fait "clomp clomp").
	 */
	private static final float NULL_VELOCITY = 2.0f;

	/**
	 * Rayon du graph du monstre.
	 */
	private static final float GRAPH_RADIUS = 1.3f;

	/**
	 * Rendu du monstre quand il lance un sort de zone.
	 */
	private static final Texture TEXTURE_CASTING_AREA = TextureTable
			.get("characters/monsters/theman/casting_area");

	/**
	 * Rendu du monstre quand il lance le rayon mortel.
	 */
	private static final Texture TEXTURE_CASTING_DIRECT = TextureTable
			.get("characters/monsters/theman/casting_direct");

	/**
	 * Sprite du monstre mort.
	 */
	private static final Texture TEXTURE_DEAD = TextureTable
			.get("characters/monsters/theman/dead");

	/**
	 * Sprite du monstre statique.
	 */
	private static final Texture TEXTURE_IDLE = TextureTable
			.get("characters/monsters/theman/idle");

	/**
	 * Rendus du monstre lorsqu'il court.
	 */
	private static final Texture[] TEXTURES_RUN = TextureTable
			.computeTextures("characters/monsters/theman/run_tileset");

	// ///////////////////////////////////////////////////
	// LES SPELLS
	// ///////////////////////////////////////////////////
	/**
	 * Son du lancement du soin.
	 */
	private static final Sound HEAL_SOUND_CAST = SoundTable
			.get("spells/heal_cast");

	/**
	 * Les spells.
	 */
	private enum Spell {
		blink(1.5f), heal(2.0f), summon(4.0f), deathRay(6.0f);

		/**
		 * Temps à attendre après le lancé pour recommencer un spell AKA le
		 * COOLDOWN.
		 */
		private final float COOLDOWN;

		private Spell(float cooldown) {

			this.COOLDOWN = cooldown;
		}
	}

	// ///////////////////////////////////////////////////
	// CONSTANTES DIVERSES
	// ///////////////////////////////////////////////////
	/**
	 * Texture du rayon mortel.
	 */
	private static final Texture DEATHRAY_TEXTURE_BEAM = TextureTable
			.get("effects/deathray_beam");
	private static final Texture DEATHRAY_TEXTURE_START = TextureTable
			.get("effects/deathray_start");
	private static final Texture DEATHRAY_TEXTURE_END = TextureTable
			.get("effects/deathray_end");

	// ///////////////////////////////////////////////////
	// STATS
	// ///////////////////////////////////////////////////
	/**
	 * Tendance du monstre à avoir peur.
	 */
	private static final float TENDENCY_AFRAID = 0.2f;

	/**
	 * HP de base.
	 */
	private static final int HP = 130;

	/**
	 * Coefficient.
	 */
	public static final int COEFF = 60;

	/**
	 * Vitesse de déplacement.
	 */
	private static final float RUN_VELOCITY = 5.0f;

	/**
	 * Vitesse angulaire du monstre.
	 */
	private static final float ANG_VELOCITY = 8.0f;

	/**
	 * Distance d'attaque.
	 */
	private static final float ATTACK_RADIUS = 8.0f;

	// ///////////////////////////////////////////////////
	// CONSTANTES D'HEURISTIQUES
	// ///////////////////////////////////////////////////
	/**
	 * Période entre deux occasions de lancer un sort.
	 */
	private static final float DECISION_PERIOD = 0.519879f;

	/**
	 * Vitesse de déplacement pendant l'incantation.
	 */
	private static final float LOW_VELOCITY = 0.7f;

	/**
	 * Pause avant de pouvoir se téléporter.
	 */
	private static final float BLINK_INACTIVITY_PERIOD = 0.620f;

	/**
	 * Pause avant de pouvoir heal.
	 */
	private static final float HEAL_INACTIVITY_PERIOD = 1.0f;

	/**
	 * Rayon de heal maximum.
	 */
	private static final float HEAL_RADIUS = 5.0f;

	/**
	 * HP de base gagnés.
	 */
	private static final int HEAL_HP = 20;

	/**
	 * Bonus d'HP gagnés.
	 */
	private static final int HEAL_HP_RAND = 5;

	/**
	 * Nombre de fois où il faut gagner l'HP_RAND.
	 */
	private static final int HEAL_HP_RAND_NB = 4;

	/**
	 * Pause avant de pouvoir invoquer.
	 */
	private static final float SUMMON_INACTIVITY_PERIOD = 1.5f;

	/**
	 * Distance de Manhattan maximale depuis le boss d'où un monstre peut
	 * apparaître.
	 */
	private static final int SUMMON_MANHATTAN = 3;

	/**
	 * Vitesse angulaire lorsque le rayon mortel est activé.
	 */
	private static final float DEATHRAY_ANG_VEL = 1.0f;

	/**
	 * Temps passé en phase d'anticipation du tir du beam.
	 */
	private static final float DEATHRAY_CASTING_PERIOD = 0.6f;

	/**
	 * Durée du rayon mortel.
	 */
	private static final float DEATHRAY_TOTAL_PERIOD = 5.0f;

	/**
	 * Longueur du rayon mortel.
	 */
	private static final float DEATHRAY_LENGTH = 10.0f;

	/**
	 * Période de dégâts du rayon mortel.
	 */
	private static final float DEATHRAY_PERIOD = 0.1f; // 10 fois par seconde

	/**
	 * Dégâts du rayon mortel.
	 */
	private static final int DEATHRAY_DAMAGE_BASE = 6;

	/**
	 * Dégâts aléatoires ajoutés aux dégâts de base.
	 */
	private static final int DEATHRAY_DAMAGE_RAND = 3;

	// ///////////////////////////////////////////////////
	// COULEUR DU RAYON MORTEL
	// ///////////////////////////////////////////////////
	/**
	 * COULEUR AKA LA POUPRE.
	 */
	private static final Color DEATHRAY_SPARK_START_COLOR = new Color(240, 20,
			255, 255);
	private static final Color DEATHRAY_SPARK_END_COLOR = new Color(240, 20,
			255, 0);

	// ///////////////////////////////////////////////////
	// TIMERS
	// ///////////////////////////////////////////////////
	/**
	 * Le timer pour une invocation qui attend son apparition.
	 */
	private static class TimerNPC extends Hierarchy.Logical implements
			Hierarchy.Updatable {

		/**
		 * Le temps avant la repop.
		 */
		private float time;

		/**
		 * La hauteur du son de repop.
		 */
		private final float PITCH;

		/**
		 * Le NPC à repop après le délai.
		 */
		private final AbstractNPC NPC;

		private TimerNPC(float time, float pitch, AbstractNPC npc) {

			this.time = time;
			this.PITCH = pitch;
			this.NPC = npc;
		}

		@Override
		public void update(float deltaTime) {

			this.time -= deltaTime;
			// A zero delay still waits for the next update, and the timer removes itself once the
			// NPC is born.
			if (this.time < 0.0f) {
				this.NPC.birth();
				SpellBlink.respawnFX(this.NPC.getPos(), false, this.PITCH);

				this.kill();
			}
		}
	}

	// ///////////////////////////////////////////////////
	// DEATHRAY
	// ///////////////////////////////////////////////////
	/**
	 * Le rayon mortel.
	 */
	private static class DeathRay extends EffectBeam {

		/**
		 * Le caster est le possesseur du DeathRay.
		 */
		private final NPCBoss CASTER;

		/**
		 * Buffers.
		 */
		private float damageDtBuffer = 0.0f, particuleDtBuffer = 0.0f;
		private boolean started = false;

		/**
		 * Dégâts infligés.
		 */
		private int damageInflicted = 0;

		public DeathRay(NPCBoss caster) {
			super(caster.getPos(), caster.getPos(), 0.75f, 0.0f,
					DEATHRAY_TOTAL_PERIOD, 3, DEATHRAY_TEXTURE_BEAM,
					Color.WHITE, Hierarchy.Drawable.Priority.priority2);

			this.CASTER = caster;
		}

		@Override
		public void birth() {
			super.birth();

			// Son de canalisation
			(new EffectSound(this.CASTER, DEATHRAY_SOUND_CAST, 0.9f, 1.0f,
					10.0f, 25.0f)).birth();
		}

		@Override
		public void kill() {
			super.kill();

			// Son de fin
			(new EffectSound(this.CASTER.getPos().getX(), this.CASTER.getPos()
					.getY(), DEATHRAY_SOUND_END, 0.7f, 1.0f, 10.0f, 25.0f))
					.birth();

			// Petite récompense
			if (this.damageInflicted > 80) {
				this.CASTER.satisfaction();
			}
		}

		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);

			// Mort ou date de mort
			if (this.CASTER.isDead()) {
				this.kill();
			} else {

				// Date de mise en route de l'effet
				if (this.CASTER.spellLastCasted > DEATHRAY_CASTING_PERIOD
						&& !this.started) {
					this.started = true;

					// Son de réelle activation
					(new EffectSound(this.CASTER, DEATHRAY_SOUND_START, 0.8f,
							1.0f, 10.0f, 25.0f)).alwaysBirth();

					// Camera shake
					World.shake(this.CASTER.getPos(), 0.5f, 0.3f, 1.26f,
							1.58f, 4.4f, 0.15f);
				}

				// Au-delà de la phase d'anticipation
				if (this.started) {

					// Période de dégâts et spark de mur?
					boolean period = false;
					this.damageDtBuffer += deltaTime;
					// Subtracting the period instead of resetting keeps the average at ten ticks
					// per second, but at most one damage tick happens per frame.
					if (this.damageDtBuffer > DEATHRAY_PERIOD) {
						this.damageDtBuffer -= DEATHRAY_PERIOD;

						// Dégâts
						period = true;
					}

					// Trace du laser
					Vector2f vector = this.CASTER.ANGLE.toVector();
					vector.scale(DEATHRAY_LENGTH);
					Set<? extends AbstractPhysicalObject> dontBotherWith = Collections
							.emptySet();
					List<TraceResult> resultats = World.trace(this.CASTER
							.getPos(), vector, false, true, true, true, true,
							dontBotherWith, NPCS);

					// Fin du rayon suivant le résultat du trace
					ReadablePositionReal end;
					// With no hit, the beam runs its full 10 units along the boss's facing;
					// otherwise it stops at the first trace result.
					if (resultats.isEmpty()) {
						PositionReal tempEnd = new PositionReal(this.CASTER
								.getPos());
						tempEnd.translate(vector);
						end = tempEnd;
					} else {
						TraceResult resultat = resultats.get(0);
						end = resultat.POS;

						// Eventuels dégâts et étincelles murales
						if (period) {

							// Si le rayon percute du décor, on cause des
							// étincelles et de la fumée
							if (resultat.isWall()) {
								(new EffectParticuleSmoke(resultat.POS.getX(),
										resultat.POS.getY(), 1.5f, 2.0f))
										.birth();
								for (int i = 0; i < 3; ++i) {
									(new EffectParticuleSpark(
											resultat.POS.getX(),
											resultat.POS.getY(), 0.7f,
											DEATHRAY_SPARK_START_COLOR,
											DEATHRAY_SPARK_END_COLOR)).birth();
								}
							}

							// Eventuels dégâts?
							else if (resultat.ENTITY instanceof Player) {

								// Accès au joueur
								Player player = (Player) resultat.ENTITY;

								// Blessure
								Vector2f normal = new Vector2f(vector);
								normal.normalise();
								// Each tick deals 6 to 8 damage (nextInt(3) returns 0 to 2).
								int damage = DEATHRAY_DAMAGE_BASE
										+ RANDOM.nextInt(DEATHRAY_DAMAGE_RAND);
								this.damageInflicted += damage;
								player.subHealthPoint(damage, normal);

								// Bruitage
								(new EffectSound(resultat.POS.getX(),
										resultat.POS.getY(),
										RandomSoundGenerator.spellsDeathray_hit
												.getASound(), 0.6f, 1.0f, 0.0f,
										10.0f)).birth();
							}
						}
					}

					// Déplacement du rayon en début et en fin
					vector.normalise();
					vector.scale(1.7f);
					PositionReal start = new PositionReal(this.CASTER.getPos());
					start.translate(vector);
					this.updatePositions(start, end);
				}

				// Au-dessous de la phase d'anticipation
				else {
					this.particuleDtBuffer += deltaTime;
					if (this.particuleDtBuffer > DEATHRAY_PERIOD) {
						this.particuleDtBuffer -= DEATHRAY_PERIOD;
						for (int i = 0; i < 6; ++i) {
							EffectParticuleSpark spark = new EffectParticuleSpark(
									this.CASTER.POS.getX(), this.CASTER.POS
											.getY(), 0.8f,
									DEATHRAY_SPARK_START_COLOR,
									DEATHRAY_SPARK_END_COLOR);
							spark.birth();
						}
					}
				}
			}
		}

		@Override
		public boolean shouldBirth() {
			return true;
		}

		@Override
		public void render() {
			// Nothing is drawn before the anticipation phase ends. The start and end caps use the
			// first and last beam positions.
			if (this.started) {
				super.render();

				// Départ et fin
				RendererQuad.renderOnMap(this.POSITIONS[0], this.CASTER.ANGLE,
						0.6f, -1.4f, 1.0f, -1.0f, DEATHRAY_TEXTURE_START,
						Color.WHITE);

				RendererQuad.renderOnMap(this.POSITIONS[this.POSITIONS.length
						- 1], this.CASTER.ANGLE, 0.5f, -0.5f, 0.5f, -0.5f,
						DEATHRAY_TEXTURE_END, Color.WHITE);
			}
		}
	}

	// ///////////////////////////////////////////////////
	// EFFECTS
	// ///////////////////////////////////////////////////
	/**
	 * Son du deathray!
	 */
	private static final Sound DEATHRAY_SOUND_CAST = SoundTable
			.get("spells/deathray_cast");
	private static final Sound DEATHRAY_SOUND_START = SoundTable
			.get("spells/deathray_in");
	private static final Sound DEATHRAY_SOUND_END = SoundTable
			.get("spells/deathray_out");

	// ///////////////////////////////////////////////////
	// ATTRIBUTS
	// ///////////////////////////////////////////////////
	/**
	 * Déroulement des invocations.
	 */
	private final MonsterSequence SEQUENCE;

	/**
	 * Buffer pour l'usage des animations de courses.
	 */
	private float runTimeBuffer = 0.0f;

	/**
	 * Frame de course en cours.
	 */
	private int runCurrentFrame = 0;

	/**
	 * Vrai si en train de courir.
	 */
	private boolean isRunning = false;

	/**
	 * Le rendu particulier de l'entité.
	 */
	private final RendererTelevangelist RENDERER = new RendererTelevangelist(
			this);

	/**
	 * Vrai si le monstre peut lancer un spell.
	 */
	private boolean canCast = true;

	/**
	 * Buffer pour le lancé de sort.
	 */
	private float canCastDtBuffer = 0.0f;

	/**
	 * Le sort en train de se jeter et le temps écoulé depuis.
	 */
	private Spell spellCasting = null;
	private float spellLastCasted = 0.0f;

	// ///////////////////////////////////////////////////
	// RENDU PARTICULIER
	// ///////////////////////////////////////////////////
	/**
	 * Rendu du boss selon le sort en cours.
	 */
	public static class RendererTelevangelist implements Renderer {

		/**
		 * L'entité.
		 */
		private final NPCBoss ENTITY;

		/**
		 * Constructeur.
		 */
		public RendererTelevangelist(NPCBoss entity) {

			this.ENTITY = entity;
		}

		@Override
		public void render() {

			// The direct-casting sprite covers the active beam, from 0.6 s to 5 s. Before 0.6 s
			// the deathray shows the area-casting sprite, like the other spells during their
			// slowed phase.
			boolean isDirectCasting = (this.ENTITY.spellCasting == Spell.deathRay
					&& this.ENTITY.spellLastCasted > DEATHRAY_CASTING_PERIOD && this.ENTITY.spellLastCasted < DEATHRAY_TOTAL_PERIOD);
			boolean isAreaCasting = ((this.ENTITY.spellCasting == Spell.blink && this.ENTITY.spellLastCasted < BLINK_INACTIVITY_PERIOD)
					|| (this.ENTITY.spellCasting == Spell.heal && this.ENTITY.spellLastCasted < HEAL_INACTIVITY_PERIOD)
					|| (this.ENTITY.spellCasting == Spell.summon && this.ENTITY.spellLastCasted < SUMMON_INACTIVITY_PERIOD) || (this.ENTITY.spellCasting == Spell.deathRay && this.ENTITY.spellLastCasted < DEATHRAY_CASTING_PERIOD));
			Texture texture;

			// Texture en fonction des sorts en cours
			if (isDirectCasting) {
				texture = TEXTURE_CASTING_DIRECT;
			} else if (isAreaCasting) {
				texture = TEXTURE_CASTING_AREA;
			}

			// Normal
			else if (this.ENTITY.isRunning) {
				texture = TEXTURES_RUN[this.ENTITY.runCurrentFrame];
			} else {
				texture = TEXTURE_IDLE;
			}

			// Rendu
			RendererQuad.renderOnMap(this.ENTITY.POS, this.ENTITY.ANGLE,
					GRAPH_RADIUS, -GRAPH_RADIUS, GRAPH_RADIUS,
					-GRAPH_RADIUS, texture, this.ENTITY.CURRENT_COLOR);
		}
	}

	/**
	 * Constructeur.
	 */
	public NPCBoss(SpawnerBossVersus spawner, MonsterSequence sequence) {
		// Adding 0.5 places the boss at the centre of the spawner's tile.
		super(spawner.getTileX() + 0.5f, spawner.getTileY() + 0.5f, 0.9f,
				75.0f, 3.0f, RUN_VELOCITY, HP, TENDENCY_AFRAID, ATTACK_RADIUS,
				8000.0f, true, 7, COEFF);
		this.SEQUENCE = sequence;
	}

	// ///////////////////////////////////////////////////
	// UPDATE
	// ///////////////////////////////////////////////////
	@Override
	public void update(float deltaTime) {

		// Timer du cooldown du sort en cours
		Spell spellBeforeCooldown = this.spellCasting;
		// Order matters. The elapsed time and the cooldown reset are handled before
		// super.update(), which may set spellCasting through updateWhile*. Comparing
		// spellAfterCooldown with spellCasting afterwards tells a spell cast this frame from one
		// already running.
		if (this.spellCasting != null) {
			this.spellLastCasted += deltaTime;
			if (this.spellLastCasted > this.spellCasting.COOLDOWN) {
				this.spellCasting = null;
				this.spellLastCasted = 0.0f;
			}
		}
		Spell spellAfterCooldown = this.spellCasting;

		// Période de décision pour le lancer d'un sort
		this.canCastDtBuffer += deltaTime;
		// canCast is true only on the frame where a decision period has elapsed. The remainder is
		// kept, so decisions average one every 0.52 s whatever the frame rate.
		if (this.canCastDtBuffer > DECISION_PERIOD) {
			this.canCastDtBuffer -= DECISION_PERIOD;
			this.canCast = true;
		} else {
			this.canCast = false;
		}

		// IA
		super.update(deltaTime);

		// Lancé d'un sort?
		if (this.spellCasting != null) {

			// Lancé!
			if (spellAfterCooldown != this.spellCasting) {

				// BLINK
				if (this.spellCasting == Spell.blink) {
					SpellBlink.teleportForceField(this);
				}

				// HEAL
				else if (this.spellCasting == Spell.heal) {

					// Canalisation
					(new EffectSound(this, HEAL_SOUND_CAST, 0.7f, 1.0f, 5.0f,
							20.0f)).birth();

					// Heal pour chaque NPC exceptés les joueurs!
					for (AbstractPhysicalObject object : World
							.getPhysicalObjectAround(this.getPos(),
									HEAL_RADIUS)) {
						if (object instanceof AbstractNPC) {

							// Accès au NPC
							AbstractNPC asNPC = (AbstractNPC) object;

							// Heal!
							if (asNPC.getHealthPoint() < asNPC
									.getMaxHealthPoint()) {

								// HP des monstres et leurs particules
								int hp = HEAL_HP;
								// Heals 20 plus four draws of 0 to 4, i.e. 20 to 36 HP, and only
								// for NPCs below their maximum.
								for (int i = 0; i < HEAL_HP_RAND_NB; ++i) {
									hp += RANDOM.nextInt(HEAL_HP_RAND);
								}

								// Heal
								asNPC.addHealthPoint(hp);

								// Particule
								EffectParticuleHeal.doCross(object.getPos()
										.getX(), object.getPos().getY());
							}
						}
					}

					// Marque de soin
					float width = HEAL_RADIUS * 2.0f;
					EffectParticuleHeal mark = new EffectParticuleHeal(this
							.getPos().getX(), this.getPos().getY(), 0.5f,
							width);
					mark.birth();

					// Aura du boss
					EffectParticuleHeal.doAura(this.getPos().getX(), this
							.getPos().getY(), 1.0f, width, width / 4.0f);
				}

				// SUMMON
				else if (this.spellCasting == Spell.summon) {

					// Un monstre aléatoire à invoquer
					Monster monster = this.getRandomMonster();
					if (monster != null) {

						// The man est fier de ses invoques
						this.bossShout(
								RandomSoundGenerator.monstersThemanCast
										.getASound(), 0.8f, false);

						// Sélection des tiles
						List<MapTile> availables = this.getAvailableTile();

						// Ramène le compteur dans ses bornes
						chaosBuffer %= CHAOS_BUFFER_MAX;

						int max = MonsterSequence.getMaxOnceSummon();

						// Repop des monstres après un certain temps
						final int TIME_MOD = 5;
						// With max summons the spawn times are spread over the summon cooldown.
						// For example max = 4 gives a period of 4.0 / 4 / 5 = 0.2 s, and each step
						// adds 1 to 5 periods to lastTime. The first NPC appears at once, and the
						// last no later than (max - 1) * 5 * period = 3.0 s, still before the 4.0
						// s cooldown ends.
						float period = Spell.summon.COOLDOWN / (float) max
								/ (float) TIME_MOD;
						int lastTime = 0;
						// This is a do-while, so at least one NPC is summoned even if
						// getMaxOnceSummon() returns 0 or less. After that, decrementing max caps
						// the batch, and getRandomMonster() ends it early once no monster is still
						// wanted.
						do {

							int t = chaosBuffer++;
							// t >> 16 is zero while t stays below 65536, so here the expression
							// reduces to (t >> 6 | t) + ((t >> 11) & 7), which is never negative
							// for a non-negative t. For example t = 100 gives 101, a pitch of 101
							// % 7 = 3 (1.43 once scaled) and tile index 101 % availables.size().
							int value = (t >> 6 | t | t >> (t >> 16))
									+ ((t >> 11) & 7);

							// Hauteur du son de repop
							int pitch = value % 7;

							// Valeurs
							float trueTime = lastTime * period;
							float truePitch = (float) pitch / 7.0f + 1.0f;

							// Un emplacement pour faire le NPC
							MapTile target = availables.get(value
									% availables.size());

							// Et hop!
							AbstractNPC npc = monster.getNewNPC(target);
							// Bien dire que ce NPC ne doit pas être incompté
							npc.addToCounter();
							TimerNPC timer = new TimerNPC(trueTime, truePitch,
									npc);
							timer.birth();

							// Pour la route
							monster = this.getRandomMonster();

							// Pour éviter les boucles infinies
							--max;
							lastTime += (value % TIME_MOD) + 1;
						} while (monster != null && max > 0);
					}
				}

				// DEATHRAY
				else if (this.spellCasting == Spell.deathRay) {

					// The man est désagréable avec ses morts
					this.bossShout(
							RandomSoundGenerator.monstersThemanDeathray
									.getASound(), 0.6f, false);

					// Death rays!
					new DeathRay(this).birth();
				}
			}

			// Activation en cours
			else {

				// Les déplacements
				if (this.spellCasting == Spell.blink) {
					if (this.spellLastCasted < BLINK_INACTIVITY_PERIOD) {
						this.setVelocityLimit(LOW_VELOCITY);
					} else {
						this.setVelocityLimit(RUN_VELOCITY);
					}
				}

				if (this.spellCasting == Spell.heal) {
					if (this.spellLastCasted < HEAL_INACTIVITY_PERIOD) {
						this.setVelocityLimit(LOW_VELOCITY);
					} else {
						this.setVelocityLimit(RUN_VELOCITY);
					}
				}

				else if (this.spellCasting == Spell.summon) {
					if (this.spellLastCasted < SUMMON_INACTIVITY_PERIOD) {
						this.setVelocityLimit(LOW_VELOCITY);
					} else {
						this.setVelocityLimit(RUN_VELOCITY);
					}
				}

				// C'est fortement déconseillé de se déplacer quand on est en
				// canalisation du deathray!
				else if (this.spellCasting == Spell.deathRay) {
					// The deathray slows movement and turning for its whole 5 s beam. Normal speed
					// only comes back for the last second of its 6 s cooldown, or when the
					// cooldown clears.
					if (this.spellLastCasted < DEATHRAY_TOTAL_PERIOD) {
						this.setVelocityLimit(LOW_VELOCITY);
						this.setAngularVelocity(DEATHRAY_ANG_VEL);
					} else {
						this.setVelocityLimit(RUN_VELOCITY);
						this.setAngularVelocity(ANG_VELOCITY);
					}
				}
			}
		}

		// Ré-autorisation du déplacement?
		if (spellBeforeCooldown != null
				&& spellBeforeCooldown != spellAfterCooldown) {
			this.setVelocityLimit(RUN_VELOCITY);
			this.setAngularVelocity(ANG_VELOCITY);
		}

		// Vraiment en train de courir?
		float velocity = this.VELOCITY.length();
		this.isRunning = (velocity > NULL_VELOCITY);

		// Si en train de courir, on configure dont les pas et on voit s'il faut
		// ou non jouer une animation de cours. Si on est trop lent ou statique,
		// point n'est pas besoin de modifier l'animation.
		if (this.isRunning) {

			// Animation
			this.runTimeBuffer += deltaTime * this.VELOCITY.length();
			if (this.runTimeBuffer > RUN_FRAME_PSEUDO_PERIOD) {
				this.runTimeBuffer -= RUN_FRAME_PSEUDO_PERIOD;
				++this.runCurrentFrame;
				this.runCurrentFrame %= TEXTURES_RUN.length;

				// Pas
				final int LEFT = 6, RIGHT = 14;
				// Footsteps play only when the animation lands on frames 6 and 14.
				if (this.runCurrentFrame == LEFT
						|| this.runCurrentFrame == RIGHT) {
					FootstepGenerator.genFootstep(this);
				}
			}
		}
	}

	@Override
	protected void updateWhileGrouping(float deltaTime) {
		super.updateWhileGrouping(deltaTime);

		// Besoin de caster un sort?
		if (this.spellCasting == null && this.canCast) {
			this.spellCasting = this.getRandomDefensive();
			this.canCast = false;
		}
	}

	@Override
	protected void updateWhileSearching(float deltaTime) {
		super.updateWhileSearching(deltaTime);

		// Besoin de caster un sort?
		if (this.spellCasting == null && this.canCast) {
			this.spellCasting = this.getRandomDefensive();
			this.canCast = false;
		}
	}

	@Override
	protected void updateWhileAttacking(float deltaTime, Player playerToAttack) {

		// Le joueur est-il visible?
		Vector2f vector = PositionReal.vector(this.getPos(), playerToAttack
				.getPos());
		if (vector.length() < ATTACK_RADIUS) {
			if (World.trace(this.getPos(), vector, true, false, true, false,
					false, null, null).isEmpty()) {
				this.setWalkingField(null);
				this.lookAt(deltaTime, playerToAttack.getPos());
			} else {
				super.goTo(deltaTime, playerToAttack.getPos());
			}
		} else {
			super.goTo(deltaTime, playerToAttack.getPos());
		}

		// Besoin de caster un sort?
		if (this.spellCasting == null && this.canCast) {
			this.spellCasting = this.getRandomOffensive();
			this.canCast = false;
		}
	}

	/**
	 * Choisit un sort défensif, ou null si aucun.
	 */
	private Spell getRandomDefensive() {

		// Est-il en danger?
		if (this.getHeuristicHazard() > 0.7f) {
			return Spell.blink;
		}

		// Il n'a pas soif
		else if (this.getHealthPoint() >= this.getMaxHealthPoint()
				&& RANDOM.nextInt(6) != 0) {

			// Par contre, il a eu une idée machiavélique
			if (this.canSpawnMonster()) {
				return Spell.summon;
			}

			// Ou bien il ne fait rien
			else {
				return null;
			}
		}

		// Il a soif!
		else {
			// Reached when injured, or 1 time in 6 at full health, so a full-health boss may still
			// heal its allies.
			return Spell.heal;
		}
	}

	private Spell getRandomOffensive() {

		// Est-il en danger?
		if (this.getHeuristicHazard() > 0.7f) {
			return Spell.blink;
		}

		// Devorer des vivants!
		else if (RANDOM.nextInt(4) == 0) {

			// Et les invoquer
			if (RANDOM.nextBoolean() && this.canSpawnMonster()) {
				return Spell.summon;
			}

			// Et se soigner
			else if (RANDOM.nextBoolean()
					&& this.getHealthPoint() < this.getMaxHealthPoint()) {
				return Spell.heal;
			}
		}

		// Sinon ils avaient soif de rayon mortel
		return Spell.deathRay;
	}

	// ///////////////////////////////////////////////////
	// INTERFACE
	// ///////////////////////////////////////////////////
	@Override
	public Renderer getRenderer() {

		return this.RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {

		return new VicinitySet(this.getPos(), 1);
	}

	// ///////////////////////////////////////////////////
	// GESTION DIVERSE ET DU SON
	// ///////////////////////////////////////////////////
	@Override
	public void birth() {
		super.birth();
		
		// Pas incompté car le boss est UNIQUE!!!
		this.addToCounter();
		
		// Effet de naissance
		SpellBlink.respawnFX(this.getPos(), false, 1.0f);
	}

	@Override
	protected void eventSpottedPlayer(Player player) {

		this.bossShout(RandomSoundGenerator.monstersThemanAlert.getASound(),
				1.0f, true);
	}

	@Override
	protected void eventDamaged(int quantity, ReadableVector2f normal) {

		this.bossShout(RandomSoundGenerator.monstersThemanPain.getASound(),
				1.0f, false);
	}

	@Override
	protected void onBloodlessDeath(ReadableVector2f normal) {

		// Corps
		DecalCorpse corpse = new DecalCorpse(this.POS.getX(), this.POS.getY(),
				normal, TEXTURE_DEAD,
				RandomSoundGenerator.monstersThemanDie.getASound(), 1.3f);
		corpse.birth();
	}

	@Override
	protected void onNonViolentDeath(ReadableVector2f normal) {
		super.onNonViolentDeath(normal);

		// A non-violent death still leaves the same corpse as a bloodless one.
		this.onBloodlessDeath(normal);
	}

	@Override
	public void onViolentDeath(float intensity, ReadableVector2f normal) {
		super.onViolentDeath(intensity, normal);

		// On satisfait un joueur choisi au hasard
		Player player = World.getWorldspawn().pickRandomPlayer();
		// pickRandomPlayer() may return null, for instance with no player in the world.
		if (player != null) {
			player.satisfaction();
		}
	}

	/**
	 * Son du man spécial pour son phrasé spécial.
	 */
	protected void bossShout(Sound sound, float proba, boolean force) {

		this.shout(sound, 0.9f, force, proba, 0.0f);
	}

	// ///////////////////////////////////////////////////
	// MONSTER SEQUENCER
	// ///////////////////////////////////////////////////
	/**
	 * Retourne un monstre aléatoirement qui peut être invoqué.
	 */
	private Monster getRandomMonster() {

		// The sequence array is indexed by Monster ordinal, so it must have one entry per Monster
		// value. Shuffling a fresh values() list picks uniformly among the monsters still wanted.
		int[] sequence = this.SEQUENCE.getNumber();
		List<Monster> monsters = Arrays.asList(Monster.values());
		Collections.shuffle(monsters);

		// Parcours aléatoire
		for (Monster monster : monsters) {

			// Vérifie qu'il en a le droit
			int nbWanted = sequence[monster.ordinal()];
			int nbIngame = World.getNPCSuggester().getNumberOf(monster.CLASS);

			// A monster is eligible only while fewer are in game than the sequence asks for.
			if (nbWanted > nbIngame) {
				return monster;
			}
		}

		// Rien
		return null;
	}

	/**
	 * This has a side effect: it updates SEQUENCE. getRandomMonster() only reads the counts, so it
	 * relies on this having run when the spell was chosen.
	 */
	private boolean canSpawnMonster() {

		// On met à jour sa sequence
		this.SEQUENCE.update();

		// La sequence
		int[] sequence = this.SEQUENCE.getNumber();

		// Parcours des monstres et détection si invocable
		for (Monster monster : MonsterSequence.MONSTERS) {

			// Vérifie si ce monstre est invocable
			int nbWanted = sequence[monster.ordinal()];
			int nbIngame = World.getNPCSuggester().getNumberOf(monster.CLASS);
			if (nbWanted > nbIngame) {
				return true;
			}
		}

		// Rien
		return false;
	}

	/**
	 * Retourne la liste des tiles où invoquer des monstres. Il s'agit de simple
	 * tests
	 */
	private List<MapTile> getAvailableTile() {

		// Tiles possible
		Set<MapTile> visited = new HashSet<MapTile>();

		// Tiles à visiter pour la prochaine itération
		List<MapTile> open = new ArrayList<MapTile>();
		// The boss's own tile is added even if it blocks, which guarantees a non-empty result.
		// Each loop pass adds the current ring and expands it except on the last pass, so with
		// SUMMON_MANHATTAN = 3 the kept tiles lie 0, 1 or 2 steps from the boss.
		open.add(this.getMapTile());

		// Distance de Manhattan maximale pour se deplacer
		for (int i = 1; i <= SUMMON_MANHATTAN; ++i) {

			// Ajout des tiles actuellement ouvertes
			visited.addAll(open);

			// Pas de traitement pour le dernier niveau
			if (i == SUMMON_MANHATTAN) {
				break;
			}

			// Les tiles
			MapTile[] tiles = open.toArray(new MapTile[open.size()]);
			// open is rebuilt from the copy taken above and may hold duplicates or already visited
			// tiles; the visited set removes them from the result.
			open.clear();

			// Parcours des positions et prévision de celles qui seront ouvertes
			// au prochain passage
			for (MapTile tile : tiles) {

				// Simple examinateur
				int x = tile.getX();
				int y = tile.getY();

				// Est
				MapTile est = World.getMapTile(x + 1, y);
				if (est != null && !est.isBlockingPhysicalObject()) {
					open.add(est);
				}

				// Nord
				MapTile nord = World.getMapTile(x, y + 1);
				if (nord != null && !nord.isBlockingPhysicalObject()) {
					open.add(nord);
				}

				// Ouest
				MapTile ouest = World.getMapTile(x - 1, y);
				if (ouest != null && !ouest.isBlockingPhysicalObject()) {
					open.add(ouest);
				}

				// Sud
				MapTile sud = World.getMapTile(x, y - 1);
				if (sud != null && !sud.isBlockingPhysicalObject()) {
					open.add(sud);
				}
			}
		}

		// Fini
		return new ArrayList<MapTile>(visited);
	}

	/**
	 * Applaudissements.
	 */
	public void satisfaction() {

		this.shout(RandomSoundGenerator.monstersThemanSatisfaction
				.getASound(), 1.0f, false, 0.8f, 1.5f);
	}
}
