/*
 * Implements a controllable player character for either of two slots. Each update reads the slot's
 * PlayerController and turns its stick and buttons into spell selection and casting, weapon fire
 * and a running force. The same update runs a heartbeat that restores health and drains or refills
 * mana, and it steps the run animation and breathing sounds. The running flag, animation frame,
 * orientations and color written by update are read by PlayerRenderer, which snapshots them for
 * one draw. The weapon and spell array must be assigned before birth, update or kill; the death
 * handlers pick corpse, feedback and taunts by world mode.
 */
package game.entities;

import controller.PlayerController;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.renderer.ShaderEnum;
import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;

import game.entities.utils.FootstepGenerator;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadableOrientationReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.Configuration;

import org.lwjgl.opengl.GL13;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public abstract class Player extends AbstractOrganic implements Hierarchy.Drawable, Hierarchy.Updatable,
        Hierarchy.Spatial.Visible {

    // spell slots: 0 = up, 1 = right, 2 = down, 3 = left, -1 = none
    private static int determineSpell(ReadableVector2f direction) {
        if (direction.lengthSquared() > 0) {
            final float tol = 30;
            float angle = OrientationReal.computeAngleInDegree(direction);
            if (angle > 60 && angle < 120) {
                return 0;
            } else if (angle > 150 && angle < 210) {
                return 3;
            } else if (angle > 240 && angle < 300) {
                return 2;
            } else if (angle > 330 || angle < 30) {
                return 1;
            }
        }
        return -1;
    }

    private static final Sound SPELL_CHANGE_SOUND = SoundTable.get("ui/button_hover");
    private static final float INVISIBILITY_RADIUS = 0.1f;
    private final static float MASS_OBJECT = 80;
    //in newton
    private static final float RUNNING_FORCE = 6000f;
    protected final static float RUNNING_VELOCITY = 6f;
    private static final float FRICTION = 4f;
    //in rad/s
    private static final float ANGULAR_VELOCITY_TORSO = 5.5f;
    private static final float ANGULAR_VELOCITY_LEGS = 10;
    public final static float PLAYER_DIAMETER = 0.9f;
    private final static int PLAYER_HP = 187;
    private final static int PLAYER_HP_HARDCORE = 142;
    private final static int CRITICAL_LIMIT = 58;
    public final static int PLAYER_HP_REVIVE = 14;
    public final static int PLAYER_MP = 106;
    private static final Sound CANT_CAST = SoundTable.get("spells/cast_impossible");
    /**
     * Seconds the stick must stay outside every band before a pending spell choice is dropped;
     * also used by PlayerRenderer as the firing-pose window on the weapon's last fire time.
     */
    private static final float DESELECT_SPELL_TO_NULL = 0.7f;
    private static final float GRAPHIC_RADIUS = 0.95f;
    private static final int FRAME_LEFT_FOOTSTEP_RUN = 8;
    private static final int FRAME_RIGHT_FOOTSTEP_RUN = 18;
    /**
     * Run animation advances one frame every 1/23 s; BREATH_PERIOD equals 30 of these periods.
     */
    private static final float RUN_PERIOD = 1f / 23f;
    public static final int BEAT_LIFE_ADD = 3;
    public static final int BEAT_MANA_SUB = 2;
    private static final int BEAT_MANA_LINK_ADD = 1;
    /**
     * Heartbeat interval in seconds: shorter while health is critical, so regeneration and mana
     * change come faster when badly hurt.
     */
    private static final float BEAT_PERIOD_CRITICAL = 0.8f;
    private static final float BEAT_PERIOD_NORMAL = 1.4f;
    private static final float BREATH_PERIOD = 1.3043479f;
    /**
     * Seconds of running banked below zero before the first breath can play, since breathDtBuffer
     * starts at minus this value.
     */
    private static final float BREATH_PRE = 4;
    /**
     * Start value for the elapsed-time counters so that on the first update they read as long ago
     * and a heartbeat fires at once (100 exceeds both periods).
     */
    private static final float INFINITY = 100;
    
    /**
     * Holds the textures for both player slots; each P1/P2 pair is picked by IS_PLAYER_1. The run
     * arrays for legs and torso are indexed by the same frame counter, which wraps at the torso
     * run length, so the leg run array must be at least that long.
     */
    protected static class PlayerTextureSet {
        
        private final Texture P1_TEXTURE_DEAD;
        private final Texture P2_TEXTURE_DEAD;
        
        private final Texture P1_TEXTURE_LEGS_IDLE;
        private final Texture P2_TEXTURE_LEGS_IDLE;
        private final Texture[] P1_TEXTURES_LEGS_RUN;
        private final Texture[] P2_TEXTURES_LEGS_RUN;
        
        private final Texture P1_TEXTURE_TORSO_IDLE;
        private final Texture P2_TEXTURE_TORSO_IDLE;
        private final Texture[] P1_TEXTURES_TORSO_RELOADING;
        private final Texture[] P2_TEXTURES_TORSO_RELOADING;
        private final Texture[] P1_TEXTURES_TORSO_RUN;
        private final Texture[] P2_TEXTURES_TORSO_RUN;
        
        protected PlayerTextureSet(Texture p1Dead, Texture p2Dead,
                                   Texture p1LegIdle, Texture p2LegIdle,
                                   Texture[] p1LegRun, Texture[] p2LegRun,
                                   Texture p1TorsoIdle, Texture p2TorsoIdle,
                                   Texture[] p1TorsoReload, Texture[] p2TorsoReload,
                                   Texture[] p1TorsoRun, Texture[] p2TorsoRun) {
            this.P1_TEXTURE_DEAD = p1Dead;
            this.P2_TEXTURE_DEAD = p2Dead;
            this.P1_TEXTURE_LEGS_IDLE = p1LegIdle;
            this.P2_TEXTURE_LEGS_IDLE = p2LegIdle;
            this.P1_TEXTURES_LEGS_RUN = p1LegRun;
            this.P2_TEXTURES_LEGS_RUN = p2LegRun;
            this.P1_TEXTURE_TORSO_IDLE = p1TorsoIdle;
            this.P2_TEXTURE_TORSO_IDLE = p2TorsoIdle;
            this.P1_TEXTURES_TORSO_RELOADING = p1TorsoReload;
            this.P2_TEXTURES_TORSO_RELOADING = p2TorsoReload;
            this.P1_TEXTURES_TORSO_RUN = p1TorsoRun;
            this.P2_TEXTURES_TORSO_RUN = p2TorsoRun;
        }
        
    }
    private final PlayerTextureSet TEXTURE_SET;
    protected final OrientationReal ORIENTATION_TORSO;
    protected final OrientationReal ORIENTATION_LEGS;
    protected boolean isInvisible = false;
    protected boolean isRunning = false;
    protected boolean firePressed = false;
    protected boolean castSpellPressed = false;
    private int manaPoint = 0;
    /**
     * Seconds since the last heartbeat; reset to zero on each beat.
     */
    private float lastHeartbeat = INFINITY;
    private float timeSinceCritical = INFINITY;
    private float timeSinceNoMana = INFINITY;
    private float breathDtBuffer = -BREATH_PRE;
    /**
     * When true, heartbeats add mana instead of draining it and keep running even at zero mana.
     */
    private boolean isConnected = false;
    public AbstractWeapon weapon = null;
    private AbstractSpell[] spells = null;
    private AbstractSpell[] sortedSpells = null;
    /**
     * True while a stick-selected spell is pending, from the first frame the cast button is held
     * until it is cast or abandoned after release.
     */
    private boolean isSpellSelected = false;
    /**
     * Slot chosen by the stick while selecting, 0 up, 1 right, 2 down, 3 left, or -1 for none.
     */
    private int choosenSpell = -1;
    /**
     * Seconds spent with no valid choice; compared against DESELECT_SPELL_TO_NULL to drop the
     * selection.
     */
    private float deselectSpell = 0;
    private boolean isSpellUpPressed = false;
    private boolean isSpellDownPressed = false;
    private boolean isSpellLeftPressed = false;
    private boolean isSpellRightPressed = false;
    private int frame = 0;
    private float frameBuffer = 0;
    public final boolean IS_PLAYER_1;
    public final boolean IS_MALE;
    protected final Set<AbstractNPC> FOLLOWING_NPC = new HashSet<AbstractNPC>();
    
    private Player(float x, float y, boolean isPlayer1, boolean isMale, PlayerTextureSet set) {
        // Health cap is chosen from the hardcore flag once, at construction.
        super(x, y, PLAYER_DIAMETER, MASS_OBJECT, FRICTION, RUNNING_VELOCITY,
                (Configuration.isHardcore ? PLAYER_HP_HARDCORE : PLAYER_HP),
                BloodColor.humanRed, true);
        this.IS_PLAYER_1 = isPlayer1;
        this.IS_MALE = isMale;
        ORIENTATION_TORSO = new OrientationReal();
        ORIENTATION_LEGS = new OrientationReal();
        this.TEXTURE_SET = set;
    }
    
    public Player(Hierarchy.Tiled spawner, boolean isPlayer1, boolean isMale, PlayerTextureSet set) {
        // Places the player at the centre of the spawner tile, e.g. tile (3, 7) gives position
        // (3.5, 7.5).
        this(spawner.X + 0.5f, spawner.Y + 0.5f, isPlayer1, isMale, set);
    }
    
    public Player(DecalCorpse corpse, boolean isPlayer1, boolean isMale, PlayerTextureSet set) {
        this(corpse.POS.getX(), corpse.POS.getY(), isPlayer1, isMale, set);
        // A revived player starts at the corpse's position with only 14 health instead of full
        // health.
        this.setHealthPoint(PLAYER_HP_REVIVE);
    }

    //gestion de la vie et des bonus de vie
    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    /**
     * Clamps the result to 0..PLAYER_MP, so mana never goes negative: with 1 mana, subtracting 2
     * gives -1 and is raised to 0. A negative quantity adds mana, still capped at 106.
     */
    public void subManaPoint(int quantity) {
        manaPoint -= quantity;
        manaPoint = Math.min(PLAYER_MP, manaPoint);
        manaPoint = Math.max(0, manaPoint);
    }

    public void addManaPoint(int quantity) {
        manaPoint += quantity;
        manaPoint = Math.min(PLAYER_MP, manaPoint);
        manaPoint = Math.max(0, manaPoint);
    }

    public boolean isSpellPressed() {
        return this.isSpellSelected;
    }

    public int getSelectedSpell() {
        return choosenSpell;
    }

    /**
     * Rises linearly from 0 at 58 health to 1 at 0 health; for example 29 health gives 1 - 29/58 =
     * 0.5. The float cast avoids integer division, which would return 0 for all health from 1 to
     * 57.
     */
    public float getCriticalRatio() {
        if (this.getHealthPoint() < CRITICAL_LIMIT) {
            return 1 - (float) this.getHealthPoint() / CRITICAL_LIMIT;
        } else {
            return 0;
        }
    }

    public int getManaPoint() {
        return manaPoint;
    }

    public float getTimeSinceLastHeartbeat() {
        return lastHeartbeat;
    }

    public float getTimeSinceCritical() {
        return timeSinceCritical;
    }

    public float getTimeSinceNoMana() {
        return timeSinceNoMana;
    }

    private boolean isCritical() {
        return getCriticalRatio() > 0;
    }

    @Override
    public void update(float deltaTime) {
        //REVEAL PLAYER
        if (!isVisible()) {
            List<AbstractPhysicalObject> around = World.getPhysicalObjectAround(this.getPos(),
                    INVISIBILITY_RADIUS);
            for (AbstractPhysicalObject object : around) {
                if (object instanceof AbstractNPC) {
                    this.becomeVisible();
                    break;
                }
            }
        }
        // Drawn at alpha 40 when invisible; PlayerRenderer uses this color directly when the
        // invisibility shader is unsupported.
        if (isVisible()) {
            CURRENT_COLOR.setAlpha(255);
        } else {
            CURRENT_COLOR.setAlpha(40);
        }
        //tempsdepuis battements : update
        lastHeartbeat += deltaTime;
        timeSinceCritical += deltaTime;

        boolean isCritical = isCritical();
        // With no mana and no link, heartbeats stop entirely, so no health is regained;
        // timeSinceCritical is still reset every frame while critical, keeping the critical signal
        // active.
        if (manaPoint <= 0 && !isConnected) {
            if (isCritical) {
                timeSinceCritical = 0;
            }
        } else {
            // On each beat an unlinked player loses 2 mana and a linked one gains 1. At the normal
            // 1.4 s period, full mana of 106 lasts 53 beats, about 74 s, before regeneration
            // halts.
            float period = isCritical ? BEAT_PERIOD_CRITICAL : BEAT_PERIOD_NORMAL;
            if (lastHeartbeat > period) {
                lastHeartbeat = 0;
                if (isCritical) {
                    this.timeSinceCritical = 0;
                }
                if (isConnected) {
                    addManaPoint(BEAT_MANA_LINK_ADD);
                } else {
                    subManaPoint(BEAT_MANA_SUB);
                }
                if (this.getHealthPoint() < this.getMaxHealthPoint()) {
                    // Heartbeat volume falls off with health as 1.05 to the minus health: 0 health
                    // gives 1, 14 gives about 0.5, 58 gives about 0.06. The clamps keep it within
                    // 0..1.
                    float gain = (float) Math.pow(1.05, -this.getHealthPoint());
                    gain = Math.min(gain, 1);
                    gain = Math.max(gain, 0);
                    Sound heart = RandomSoundGenerator.playerHeartbeat.getASound();
                    EffectSound son = new EffectSound(POS.getX(), POS.getY(), heart, gain, 1, 1, 8f);
                    son.birth();
                    // Health regenerates only on a beat and only while below max, 3 points per
                    // beat.
                    this.addHealthPoint(BEAT_LIFE_ADD);
                }
            }
        }
        // Counts how long mana has stayed at exactly zero and resets to zero whenever any mana is
        // present.
        if (manaPoint == 0) {
            this.timeSinceNoMana += deltaTime;
        } else {
            this.timeSinceNoMana = 0;
        }
        //gestion du mouvement en fonction des inputs
        //gestion de la rotation du torse et des jambes
        PlayerController controller = getController();
        this.castSpellPressed = controller.isCastSpellPressed();
        // The previous fire state is kept so the weapon reacts only to press and release edges,
        // not to a held button.
        boolean lastFirePressed = this.firePressed;
        this.firePressed = controller.isFirePressed();
        float angleParcouruTorso = ANGULAR_VELOCITY_TORSO * deltaTime;
        float angleParcouruLegs = ANGULAR_VELOCITY_LEGS * deltaTime;
        ReadableVector2f direction = controller.getDirection();
        int spell = Player.determineSpell(direction);
        // While the cast button is held, the stick picks a slot instead of moving the player.
        // Moving to a new slot plays the hover sound and restarts the timer; leaving the stick in
        // no band for more than 0.7 s clears the choice.
        if (castSpellPressed) {
            this.isSpellSelected = true;
            if (spell == -1) {
                deselectSpell += deltaTime;
                if (deselectSpell > DESELECT_SPELL_TO_NULL) {
                    choosenSpell = -1;
                }
            } else {
                if (choosenSpell != spell && spell != -1) {
                    deselectSpell = 0;
                    SPELL_CHANGE_SOUND.play(1, false, 1, 1);
                } else {
                    deselectSpell += deltaTime;
                }
                choosenSpell = spell;
            }
        } else if (isSpellSelected) {
            if (this.choosenSpell != spell && spell != -1) {
                SPELL_CHANGE_SOUND.play(1, false, 1, 1);
            }
            if (spell != -1) {
                this.choosenSpell = spell;
            }
            this.deselectSpell += deltaTime;
            if (choosenSpell != -1) {
                launchSpell(choosenSpell);
                isSpellSelected = false;
                choosenSpell = -1;
                deselectSpell = 0;
            } else if (deselectSpell > DESELECT_SPELL_TO_NULL) {
                isSpellSelected = false;
                choosenSpell = -1;
                deselectSpell = 0;
            }
        }
        //gestion de l'activation des sortilèges
        boolean preRight = isSpellRightPressed;
        boolean preUp = isSpellUpPressed;
        boolean preLeft = isSpellLeftPressed;
        boolean preDown = isSpellDownPressed;

        isSpellRightPressed = controller.isSpellRightPressed();
        isSpellUpPressed = controller.isSpellUpPressed();
        isSpellLeftPressed = controller.isSpellLeftPressed();
        isSpellDownPressed = controller.isSpellDownPressed();
        //tentative de lancement
        if (preRight && !isSpellRightPressed) {
            launchSpell(1);
        }
        if (preUp && !isSpellUpPressed) {
            launchSpell(0);
        }
        if (preLeft && !isSpellLeftPressed) {
            launchSpell(3);
        }
        if (preDown && !isSpellDownPressed) {
            launchSpell(2);
        }
        Vector2f force;
        // Movement is suppressed while the cast button is held, since the stick is then used for
        // spell selection.
        if (direction.lengthSquared() > 0 && !castSpellPressed) {
            float angle = OrientationReal.computeAngleInRadian(direction);
            ORIENTATION_TORSO.addTowardRadian(angleParcouruTorso, angle);
            // Legs turn toward the stick at 10 rad/s against 5.5 rad/s for the torso; the torso
            // angle plus pi is passed as an extra argument to the turn.
            ORIENTATION_LEGS.addTowardRadian(angleParcouruLegs, angle, ORIENTATION_TORSO.radianPlusPi());
            force = ORIENTATION_LEGS.toVector();
            // Thrust is the leg direction scaled by its dot product with the torso direction,
            // clamped at zero. For unit vectors 60 degrees apart the factor is 0.5, giving 3000;
            // beyond 90 degrees apart the force is zero.
            force.scale(Math.max(0, Vector2f.dot(force, ORIENTATION_TORSO.toVector())));
            force.scale(RUNNING_FORCE);
            isRunning = true;
        } else {
            // The weapon-handling sound plays once, on the frame the player stops running.
            if (isRunning) {
                Sound handling = RandomSoundGenerator.weaponsHandling.getASound();
                EffectSound son = new EffectSound(POS.getX(), POS.getY(), handling, 0.5f, 1, 1, 8f);
                son.birth();
            }
            force = new Vector2f();
            isRunning = false;
        }
        // Replaces the named "running" force each frame, so a zero vector clears the previous
        // thrust.
        setForceField("running", force);
        //GESTION DE L UTILISATION DE L ARME
        if (!lastFirePressed && this.firePressed) {
            this.becomeVisible();
            
            weapon.startFire();
        } else if (lastFirePressed && !this.firePressed) {
            
            weapon.stopFire();
        }
        //ANIMATION
        if (isRunning) {
            //audio
            breathDtBuffer += deltaTime;
            // Subtracting the period instead of zeroing keeps the leftover time, so breaths stay
            // evenly spaced across frames.
            if(breathDtBuffer > BREATH_PERIOD) {
                breathDtBuffer -= BREATH_PERIOD;
                float pitch = IS_MALE ? 1 : 1.1f;
                new EffectSound(POS.getX(), POS.getY(),
                        RandomSoundGenerator.playerBreathing.getASound(), 0.07f, pitch, 1, 8).birth();
            }
            //graphics
            frameBuffer += deltaTime;
            // At most one animation frame is advanced per update; any excess stays in frameBuffer
            // for the next update.
            if (frameBuffer > RUN_PERIOD) {
                // Footsteps are emitted when leaving frames 8 and 18, the frame number before the
                // increment.
                if (frame == FRAME_LEFT_FOOTSTEP_RUN
                        || frame == FRAME_RIGHT_FOOTSTEP_RUN) {
                    FootstepGenerator.genFootstep(this);
                }
                frameBuffer -= RUN_PERIOD;
                frame = frame + 1;
                frame = frame % (IS_PLAYER_1 ? TEXTURE_SET.P1_TEXTURES_TORSO_RUN.length
                        : TEXTURE_SET.P2_TEXTURES_TORSO_RUN.length);
            }
        } else {
            // When idle the breath buffer drains at the same rate, bottoming out at -4, so a
            // player who just stopped resumes breathing sooner than a rested one.
            breathDtBuffer -= deltaTime;
            breathDtBuffer = Math.max(-BREATH_PRE, breathDtBuffer);
        }
        //update kinetic
        super.update(deltaTime);
    }

    private void launchSpell(int spell) {
        // spells must hold an entry for every slot 0..3 reached through update. A failed cast
        // plays the refusal sound; a successful cast reveals the player unless the spell is an
        // invisibility spell.
        boolean casted = spells[spell].cast();
        if (!casted) {
            CANT_CAST.play(1, false, 1, 1);
        } else if (casted) {
            if (!(spells[spell] instanceof SpellInvisibility)) {
                becomeVisible();
            }
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.priority3;
    }

    public ReadableOrientationReal getOrientation() {
        return ORIENTATION_TORSO;
    }

    @Override
    public Set<MapTile> getMapTiles() {
        return new VicinitySet(this.getPos(), 1);
    }

    //funny events
    public void satisfaction() {
        if (IS_MALE) {
            shout(RandomSoundGenerator.playerMaleSatisfaction.getASound(),
                    1f, false, 0.8f, 1.5f);
        } else {
            shout(RandomSoundGenerator.playerFemaleSatisfaction.getASound(),
                    1f, false, 0.8f, 1.5f);
        }
    }

    @Override
    public void onDamaged(int quantity, ReadableVector2f normal) {
        super.onDamaged(quantity, normal);
        // Pain level uses integer thirds of max health: with 187 max, the bounds are 62 and 124,
        // so 50 health is high pain, 100 medium and 150 low.
        if (this.getHealthPoint() < this.getMaxHealthPoint() / 3) {
            if (IS_MALE) {
                shout(RandomSoundGenerator.playerMalePain_high.getASound(),
                        0.9f, false, 1f, 0);
            } else {
                shout(RandomSoundGenerator.playerFemalePain_high.getASound(),
                        0.9f, false, 1f, 0);
            }
        } else if (this.getHealthPoint() < this.getMaxHealthPoint() / 3 * 2) {
            if (IS_MALE) {
                shout(RandomSoundGenerator.playerMalePain_medium.getASound(),
                        0.9f, false, 1f, 0);
            } else {
                shout(RandomSoundGenerator.playerFemalePain_medium.getASound(),
                        0.9f, false, 1f, 0);
            }
        } else {
            if (IS_MALE) {
                shout(RandomSoundGenerator.playerMalePain_low.getASound(),
                        0.9f, false, 1f, 0);
            } else {
                shout(RandomSoundGenerator.playerFemalePain_low.getASound(),
                        0.9f, false, 1f, 0);
            }
        }
        // Any damage reveals the player. Controller feedback scales with damage, e.g. 30 damage
        // gives 0.5.
        this.becomeVisible();
        feedback(quantity / 60f);
    }

    //invisibility
    public void becomeInvisible() {
        // Effects play on every call, even if the player is already invisible.
        EffectSound son = new EffectSound(POS.getX(),
                POS.getY(),
                SpellInvisibility.SOUND_INVIS_IN,
                SpellInvisibility.INVIS_GAIN, 1, 1, 8f);
        son.birth();
        EffectParticuleInvisibility part = new EffectParticuleInvisibility(POS.getX(),
                POS.getY(), true);
        part.birth();
        isInvisible = true;
    }

    public void becomeVisible() {
        // Reveal effects play only on an actual change from invisible to visible; the flag is
        // cleared either way.
        if (isInvisible) {
            EffectSound son = new EffectSound(POS.getX(),
                    POS.getY(),
                    SpellInvisibility.SOUND_INVIS_OUT,
                    SpellInvisibility.INVIS_GAIN, 1, 1, 8f);
            son.birth();
            EffectParticuleInvisibility part = new EffectParticuleInvisibility(POS.getX(),
                    POS.getY(), false);
            part.birth();
        }
        isInvisible = false;
    }

    //clean accessors
    public boolean isVisible() {
        return !isInvisible;
    }

    @Override
    public void birth() {
        // Births the weapon and each spell with the player, so both must be assigned first. A
        // respawn effect plays only in versus mode.
        super.birth();
        weapon.birth();
        for (AbstractSpell spell : spells) {
            spell.birth();
        }
        if(World.getWorldspawn().isVersus()) {
            SpellBlink.respawnFX(this.getPos(), true, 1);
        }
        this.feedback(0.5f);
    }

    @Override
    public void kill() {
        super.kill();
        weapon.kill();
        for (AbstractSpell spell : spells) {
            spell.kill();
        }
    }

    public AbstractSpell[] getSpells() {
        return this.spells;
    }

    public AbstractSpell[] getSortedSpells() {
        return this.sortedSpells;
    }

    protected void setSpells(AbstractSpell[] newSpells) {
        this.spells = newSpells;
        // sortedSpells is a sorted copy, so spells keeps the slot order used by launchSpell.
        // Arrays.sort uses natural ordering, so the elements must be Comparable or it throws
        // ClassCastException.
        sortedSpells = Arrays.copyOf(newSpells, newSpells.length);
        Arrays.sort(sortedSpells);
    }

    protected void spawnCorpse(ReadableVector2f normal) {
        Sound sound = IS_MALE ? RandomSoundGenerator.playerMaleDie.getASound() :
                RandomSoundGenerator.playerFemaleDie.getASound();
        DecalCorpse corpse = new DecalCorpse(POS.getX(), POS.getY(), normal,
                getCorpseTexture(), sound, getCorpseSize());
        corpse.birth();
    }
    
    @Override
    public void onBloodlessDeath(ReadableVector2f normal) {
        feedback(0.8f);
        // In co-op no corpse is spawned.
        if (!World.getWorldspawn().isCoop()) {
            spawnCorpse(normal);
        }
    }
    
    @Override
    public void onNonViolentDeath(ReadableVector2f normal) {
        feedback(0.8f);
        super.onNonViolentDeath(normal);
        if (!World.getWorldspawn().isCoop()) {
            spawnCorpse(normal);
        }
    }
    
    @Override
    public void onViolentDeath(float intensity, ReadableVector2f normal) {
        feedback(1f);
        // In co-op a violent death is handled as a non-violent one. Otherwise, in versus the
        // surviving opponent reacts, and outside versus the boss does, each only if present.
        if (World.getWorldspawn().isCoop()) {
            super.onNonViolentDeath(normal);
        } else {
            super.onViolentDeath(intensity, normal);
            if (World.getWorldspawn().isVersus()) {
                if (this.IS_PLAYER_1) {
                    Player player2 = World.getWorldspawn().getPlayer2();
                    if (player2 != null) {
                        player2.satisfaction();
                    }
                } else {
                    Player player1 = World.getWorldspawn().getPlayer1();
                    if (player1 != null) {
                        player1.satisfaction();
                    }
                }
            } else {
                NPCBoss boss = World.getWorldspawn().getBoss();
                if (boss != null) {
                    boss.satisfaction();
                }
            }
        }
    }

    private void feedback(float intensity) {
        PlayerController controller = this.getController();
        controller.feedback(intensity);
    }

    /**
     * Chooses the world's controller for this player's slot; each call fetches it from World.
     */
    private PlayerController getController() {
        PlayerController controller;
        if (IS_PLAYER_1) {
            controller = World.getPlayer1Controller();
        } else {
            controller = World.getPlayer2Controller();
        }
        return controller;
    }
    
    @Override
    public boolean shouldRenderShadow() {
        return this.isVisible();
    }
    
    protected Texture getCorpseTexture() {
        return (this.IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURE_DEAD : TEXTURE_SET.P2_TEXTURE_DEAD;
    }
    
    protected float getCorpseSize() {
        return GRAPHIC_RADIUS;
    }
    
    /**
     * Captures everything needed for one draw at construction time, copying color, position and
     * orientations, so later updates to the player do not change a renderer already created.
     */
    protected class PlayerRenderer implements Renderer {
        
        private final Texture LEGS;
        private final Texture TORSO;
        private final boolean INVISIBLE;
        private final ReadableColor COLOR;
        private final ReadablePositionReal POSITION;
        private final ReadableOrientationReal ANGLE_LEGS;
        private final ReadableOrientationReal ANGLE_TORSO;
        
        protected PlayerRenderer() {
            // The leg run texture is indexed by the shared frame counter, which wraps at the torso
            // run length.
            if (isRunning) {
                LEGS = (IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURES_LEGS_RUN[frame]
                        : TEXTURE_SET.P2_TEXTURES_LEGS_RUN[frame];
            } else {
                LEGS = (IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURE_LEGS_IDLE :
                    TEXTURE_SET.P2_TEXTURE_LEGS_IDLE;
            }
            // The shader effect is used only when supported; otherwise the alpha-40 color is the
            // only sign of invisibility.
            INVISIBLE = ShaderEnum.isSupported() && !Player.this.isVisible();
            boolean isFiring = weapon.getLastFireTime() < DESELECT_SPELL_TO_NULL;
            boolean isReloading = weapon.getCurrentReloadingTime() > 0;
            // Torso pose priority is reloading, then firing, then running, then idle.
            if (isReloading) {
                Texture[] set = (IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURES_TORSO_RELOADING :
                        TEXTURE_SET.P2_TEXTURES_TORSO_RELOADING;
                float time = weapon.getCurrentReloadingTime();
                // Reload frame is proportional to the remaining reload time, e.g. 0.3 with 8
                // frames gives (int)(2.4) = 2. The min keeps times of 1 or more on the last frame,
                // and this local shadows the player's run frame only inside this branch.
                int frame = (int) (time * set.length);
                frame = Math.min(frame, set.length - 1);
                TORSO = set[frame];
            } else if(isFiring) {
                TORSO = (IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURE_TORSO_IDLE :
                        TEXTURE_SET.P2_TEXTURE_TORSO_IDLE;
            } else if (isRunning) {
                TORSO = ((IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURES_TORSO_RUN[frame]
                        : TEXTURE_SET.P2_TEXTURES_TORSO_RUN[frame]);
            } else {
                TORSO = (IS_PLAYER_1) ? TEXTURE_SET.P1_TEXTURE_TORSO_IDLE :
                        TEXTURE_SET.P2_TEXTURE_TORSO_IDLE;
            }
            COLOR = new Color(Player.this.CURRENT_COLOR);
            POSITION = new PositionReal(Player.this.POS);
            ANGLE_LEGS = new OrientationReal(Player.this.ORIENTATION_LEGS);
            ANGLE_TORSO = new OrientationReal(Player.this.ORIENTATION_TORSO);
        }
        
        public void render(ReadableColor overwriteColor) {
            // Binds the invisibility mask on texture unit 1, then returns to unit 0 so the quads
            // below bind their own textures there, and starts the shader with parameters scaled
            // from the position.
            if (INVISIBLE) {
                GL13.glActiveTexture(GL13.GL_TEXTURE1);
                SpellInvisibility.INVISIBILITY_MASK.loadOpenGL();
                GL13.glActiveTexture(GL13.GL_TEXTURE0);
                ShaderEnum.etherWalk.start(0, 1, POSITION.getX() * 0.1f,
                        POSITION.getY() * 0.1f, 0.01f);
            }
            RendererQuad.renderOnMap(POSITION, ANGLE_LEGS,
                    GRAPHIC_RADIUS, -GRAPHIC_RADIUS, GRAPHIC_RADIUS, -GRAPHIC_RADIUS,
                    LEGS, overwriteColor);
            // Torso is drawn after the legs so it appears on top.
            RendererQuad.renderOnMap(POSITION, ANGLE_TORSO, GRAPHIC_RADIUS,
                    -GRAPHIC_RADIUS, GRAPHIC_RADIUS, -GRAPHIC_RADIUS,
                    TORSO, overwriteColor);
            // Stops the shader only when it was started, so following draws are unaffected.
            if (INVISIBLE) {
                ShaderEnum.stop();
            }
        }
        
        @Override
        public void render() {
            this.render(COLOR);
        }
        
    }
    
    /**
     * Each call creates a new snapshot, so it must be requested after the frame's update to show
     * current state.
     */
    public PlayerRenderer getPlayerRenderer() {
        return new PlayerRenderer();
    }
    
    @Override
    public Renderer getRenderer() {
        return getPlayerRenderer();
    }
    
}
