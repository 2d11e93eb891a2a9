/*
 * Drives the match's meta-game from a per-frame update. Before play it reads both controllers so
 * each player can step through a Choice and confirm, then runs a three-second countdown, spawns
 * the players once and advances a one-second game clock. While running it records the score for
 * each second, decays the score multiplier, doubles the score at timed bells outside versus,
 * replaces dead players with corpses in coop, and spawns bosses after a randomised delay. Other
 * entities feed it through addScore and addScoreCoeff, and the renderer polls its getters for
 * text, sizes and timers. Spawn points come from sorting the shared boss-spawner array by player
 * distance and drawing a half-normal random index.
 */
package game.entities;

import controller.PlayerController;

import engine.renderer.RendererWorld;
import engine.sounds.Sound;
import engine.sounds.SoundTable;

import game.entities.utils.MonsterSequence;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.Choice;
import game.world.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

import utils.LocalisedText;
import utils.functions.Function;
import utils.functions.NumericDerivation;
import utils.functions.Smooth;

/**
 * Singleton Class which control the worldspawn.
 * <p>
 * It represents the main meta gameplay (score, boss spawning,...)
 */
public class SingletonWorldspawn extends Hierarchy.Logical implements Hierarchy.Updatable {

    /**
     * Shared by boss delays, spawner picks and player picks; it is unseeded, so runs differ.
     */
    private static final Random RANDOM = new Random();

    /**
     * Versus match length in seconds: 60 * 8 = 480.
     */
    private static final int VERSUS_TIMELIMIT = 60 * 8;

    /**
     * After a boss dies the next one waits a uniform random 23 to 26 seconds; the first boss waits
     * TIME_FIRST_BOSS_SPAWN.
     */
    private static final float MIN_TIME_BOSS_SPAWN = 23;
    private static final float MAX_TIME_BOSS_SPAWN = 26;
    private static final float TIME_FIRST_BOSS_SPAWN = 10;
    private static final float SCOREBOARD_TIME = 10;

    private static final Sound CHOICE_SELECTION_SOUND = SoundTable.get("ui/button_pressed");
    private static final int CHOICE_SELECTION_TIME = 3;

    private static final int COEFF_MAX = 100;
    /**
     * The multiplier falls one step per delay of max(7 - steps lost since the last gain, 1) * 0.2
     * seconds, so it waits 1.4 s after a gain, then 1.2 s, down to 0.2 s after six drops.
     */
    private static final int COEFF_LOSS_MAX_DIFF = 7;
    private static final int COEFF_LOSS_MIN_DIFF = 1;
    private static final float COEFF_LOSS_PER_DIFF = 0.2F;

    /**
     * coeffEvolution grows by 0.2 per coefficient point gained, caps at 25 and decays by 0.6 per
     * second; it only enlarges the coefficient text.
     */
    private static final float COEFF_EVOLUTION_ADD = 0.2F;
    private static final float COEFF_EVOLUTION_MAX = 25;
    private static final float COEFF_EVOLUTION_DECAY = 0.6F;

    /**
     * At the multiplier cap, a new bullet time needs 50 s plus 10 s per one already triggered
     * since the last; hits within 5 s of the last one take a separate branch.
     */
    private static final float BULLET_TIME_PERIOD = 50;
    private static final float BULLET_TIME_INCREMENT = 10;
    private static final float BULLET_TIME_ADD_LIMIT = 5;

    /**
     * Outside versus, a bell every 300 s up to 600 s doubles the score, with ticks during the 10
     * seconds before each bell.
     */
    private static final int TIME_BONUS_MAX = 600;
    private static final int TIME_BONUS_PERIOD = 300;
    private static final int TIME_BONUS_MULTIPLIER = 2;
    private static final Sound TIME_BONUS_SOUND_TICK = SoundTable.get("ui/clock_tick");
    private static final Sound TIME_BONUS_SOUND_BELL = SoundTable.get("ui/clock_bell");

    private static final float MESSAGE_TIME = 7;

    /**
     * Score at each elapsed second, indexed by time; the current second's entry is overwritten
     * every frame until the clock moves on.
     */
    private final List<Integer> SCORE_OVER_TIME = new ArrayList<>();

    private final Function SCORE_FUNCTION = new Function() {

        @Override
        public float get(float x) {

            // e.g. x = 5.25 gives 0.75 * score at second 4 + 0.25 * score at second 5, so the
            // curve lags the clock by one second.
            int lower = (int) x;

            return lerp(getScore(lower - 1), getScore(lower), x - lower);
        }

        private int getScore(int second) {
            // Negative seconds and an empty history read as 0; seconds past the history return the
            // last recorded value.
            if (second < 0 || SCORE_OVER_TIME.size() == 0) {
                return 0;
            }

            return SCORE_OVER_TIME.get(Math.min(second, SCORE_OVER_TIME.size() - 1));
        }

        private float lerp(float a, float b, float x) {
            return a * (1 - x) + b * x;
        }
    };

    /**
     * Slope of a smoothed copy of the score curve; getScoreSize uses it to swell the score text
     * while points come in quickly.
     */
    private final Function SCORE_FUNCTION_DERIVATION = new NumericDerivation(0.5F, Smooth.nSmooth(4, 80, SCORE_FUNCTION));

    private float scoreBoardTime = 0;

    /**
     * Whole game seconds since start; dtBuffer holds the fraction not yet counted.
     */
    private int time = 0;
    /**
     * Millisecond clock that also runs during choice selection; dtMSBuffer keeps the
     * sub-millisecond remainder so truncation loses no time.
     */
    private long timeMS = 0;
    private float dtBuffer = 0;
    private float dtMSBuffer = 0;

    private int score = 0;
    private String tip = null;

    /**
     * scoreCoeffLast is the value right after the last gain; scoreCoeffDt is the time since the
     * last gain or decrement.
     */
    private int scoreCoeff = 1;
    private int scoreCoeffLast = 1;
    private float scoreCoeffDt = 0;
    private float coeffEvolution = 0;
    /**
     * Infinite, so the first time the multiplier reaches the cap a bullet time starts at once.
     */
    private float lastBulletTime = Float.POSITIVE_INFINITY;
    private int bulletTimeNB = 0;

    private Choice player1Choice = Choice.getDefault();
    private Choice player2Choice = Choice.getDefault();
    /**
     * Stick direction from the previous frame (-1, 0 or 1), so a held stick steps the choice only
     * once.
     */
    private int player1ChoiceLast = 0;
    private int player2ChoiceLast = 0;
    private boolean player1Ready = false;
    private boolean player2Ready = false;
    private float bothReadyDtBuffer = 0;
    /**
     * Countdown steps played after both players are ready; -1 means none yet, and
     * CHOICE_SELECTION_TIME releases the game.
     */
    private int bothReadyTime = -1;

    private final SpawnerBossVersus[] SPAWNERS_BOSS;
    private final SpawnerPlayer[] SPAWNERS_PLAYER;

    private boolean started = false;

    private NPCBoss boss;
    /**
     * Seconds until the next boss; it only counts down while no boss exists.
     */
    private float bossSpawn = TIME_FIRST_BOSS_SPAWN;

    private Player player1 = null;
    private DecalCorpse player1Corpse = null;
    /**
     * Time since the player's last death; infinite until the first one.
     */
    private float player1TimeSinceDeath = Float.POSITIVE_INFINITY;
    private Player player2 = null;
    private DecalCorpse player2Corpse = null;
    private float player2TimeSinceDeath = Float.POSITIVE_INFINITY;
    private SingletonCoopLink coopLink = null;

    private final boolean IS_MULTIPLAYER;
    private final boolean IS_VERSUS;

    private final MonsterSequence SEQUENCE;

    private String messageString = null;
    private Map<Integer, ReadableColor> messageColor = null;
    private float messageDtBuffer = 0;

    private final String MAP_NAME;

    public SingletonWorldspawn(
            SpawnerBossVersus[] spawnersBoss,
            SpawnerPlayer[] spawnersPlayer,
            boolean isMultiplayer,
            boolean isVersus,
            String mapName
    ) {
        SPAWNERS_BOSS = spawnersBoss;
        SPAWNERS_PLAYER = spawnersPlayer;

        IS_MULTIPLAYER = isMultiplayer;
        IS_VERSUS = isVersus;
        // Versus has no monster sequence; otherwise the sequence is seeded from this object's hash
        // code.
        SEQUENCE = IS_VERSUS ? null : new MonsterSequence(hashCode());

        MAP_NAME = mapName;

        // Checked after the fields are assigned; two of each spawner type are required because
        // start can take the first two player spawners.
        if (IS_VERSUS && !IS_MULTIPLAYER) {
            throw new IllegalArgumentException("Non multiplayer versus is impossible");
        } else if (SPAWNERS_BOSS.length < 2 || SPAWNERS_PLAYER.length < 2) {
            throw new IllegalArgumentException("Not enough spawner available");
        }
    }

    @Override
    public void update(float deltaTime) {

        // Converts elapsed seconds to whole milliseconds and keeps the remainder: 0.0167 s adds 16
        // ms and leaves 0.0007 s for the next frame.
        dtMSBuffer += deltaTime;

        int ms = (int) (dtMSBuffer * 1000);

        timeMS += ms;

        dtMSBuffer -= (float) ms / 1000;

        if (player1Ready && player2Ready) {
            if (bothReadyTime < CHOICE_SELECTION_TIME) {
                bothReadyDtBuffer += deltaTime;

                // bothReadyTime starts at -1, so the first step fires on the first ready frame and
                // the rest at 1, 2 and 3 s: three ticks alternating pitch 0.9 and 1.0, then the
                // bell.
                if (bothReadyDtBuffer > bothReadyTime + 1) {
                    bothReadyTime++;

                    if (bothReadyTime == CHOICE_SELECTION_TIME) {
                        TIME_BONUS_SOUND_BELL.play(3, false, 0.6F, 1);
                    } else {
                        float pitch = (bothReadyTime % 2) * 0.1F + 0.9F;
                        TIME_BONUS_SOUND_TICK.play(3, false, 0.7F, pitch);
                    }
                }

                // No game logic runs until the countdown is over.
                return;
            }

            // Players are created once, on the first frame after the countdown.
            if (!started) {
                start();
                started = true;
            }

            dtBuffer += deltaTime;

            // Only one second is consumed per frame, so a frame longer than a second leaves the
            // excess for later frames.
            if (dtBuffer > 1) {
                dtBuffer -= 1;
                time++;

                boolean bell = false;
                boolean tick = false;

                // Versus ticks at 470–479 and rings at 480; other modes tick at 290–299 and
                // 590–599 and ring at 300 and 600.
                if (IS_VERSUS && time <= VERSUS_TIMELIMIT) {
                    bell = time == VERSUS_TIMELIMIT;
                    tick = time >= VERSUS_TIMELIMIT - 10;
                } else if (time <= TIME_BONUS_MAX) {
                    int mod = time % TIME_BONUS_PERIOD;
                    bell = mod == 0;
                    tick = mod >= TIME_BONUS_PERIOD - 10;
                }

                if (bell) {
                    TIME_BONUS_SOUND_BELL.play(3, false, 0.6F, 1);

                    if (!IS_VERSUS) {
                        score *= TIME_BONUS_MULTIPLIER;

                        String disp = LocalisedText.getStringFor("bonusTime", TIME_BONUS_MULTIPLIER);
                        displayMessage(disp, Color.WHITE);
                    }
                } else if (tick) {
                    float pitch = (time % 2) * 0.1F + 0.9F;
                    TIME_BONUS_SOUND_TICK.play(3, false, 0.7F, pitch);
                }
            }

            // Appends an entry once the clock reaches an unrecorded second; otherwise it
            // overwrites the current second with the latest score.
            if (SCORE_OVER_TIME.size() - 1 < time) {
                SCORE_OVER_TIME.add(score);
            } else {
                SCORE_OVER_TIME.set(time, score);
            }

            coeffEvolution -= deltaTime * COEFF_EVOLUTION_DECAY;
            coeffEvolution = Math.max(0, coeffEvolution);

            scoreCoeffDt += deltaTime;

            if (scoreCoeff > 1) {
                // Example: just after a gain to 10, last is 10, so diff is 7 and the first drop
                // waits 1.4 s; at 9, diff is 6 and the next drop waits 1.2 s. Leftover
                // scoreCoeffDt carries over.
                int diff = COEFF_LOSS_MAX_DIFF - (scoreCoeffLast - scoreCoeff);

                float loss = Math.max(diff, COEFF_LOSS_MIN_DIFF) * COEFF_LOSS_PER_DIFF;

                if (scoreCoeffDt > loss) {
                    scoreCoeffDt -= loss;
                    scoreCoeff--;
                }
            }

            // These timers keep advancing after the match has ended.
            player1TimeSinceDeath += deltaTime;
            player2TimeSinceDeath += deltaTime;
            lastBulletTime += deltaTime;

            messageDtBuffer -= deltaTime;

            // The message clears when its time runs out; the buffer is pinned at 0, so
            // getMessageSize then returns 0.
            if (messageDtBuffer < 0) {
                messageString = null;
                messageColor = null;
                messageDtBuffer = 0;
            }

            // Once ended, only the scoreboard timer advances, and isGameOver turns true after 10 s
            // of it.
            if (isEnded()) {
                scoreBoardTime += deltaTime;
            } else {
                // A dead player is dropped from the match; in coop a corpse decal stays behind for
                // revivePlayer1.
                if (player1 != null && player1.isDead()) {
                    if (isCoop()) {
                        player1Corpse = new DecalCorpse(player1);
                        player1Corpse.birth();
                    }
                    player1 = null;
                    player1TimeSinceDeath = 0;
                }

                // Player 2 is only checked in multiplayer.
                if (IS_MULTIPLAYER && player2 != null && player2.isDead()) {
                    if (isCoop()) {
                        player2Corpse = new DecalCorpse(player2);
                        player2Corpse.birth();
                    }
                    player2 = null;
                    player2TimeSinceDeath = 0;
                }

                if (!IS_VERSUS) {
                    if (boss == null) {
                        bossSpawn -= deltaTime;
                        // Setting bossSpawn to 0 after a spawn has no effect until the boss dies
                        // and the delay is re-rolled.
                        if (bossSpawn < 0) {
                            spawnABoss();
                            bossSpawn = 0;
                        }
                    } else if (boss.isDead()) {
                        boss = null;
                        // Example: nextFloat 0.5 gives 23 + 3 * 0.5 = 24.5 s.
                        bossSpawn = MIN_TIME_BOSS_SPAWN + (MAX_TIME_BOSS_SPAWN - MIN_TIME_BOSS_SPAWN) * RANDOM.nextFloat();
                        String number = LocalisedText.getStringFor("bonusBossSub", 60);
                        String disp = LocalisedText.getStringFor("bonusBoss", number);
                        // The colour key is the position of the inserted sub-string inside the
                        // full message.
                        displayMessage(disp, Collections.singletonMap(disp.indexOf(number), RendererWorld.SCORE_COEFF_COLOR));
                    }
                }
            }
        } else {
            PlayerController controller1 = World.getPlayer1Controller();
            PlayerController controller2 = World.getPlayer2Controller();

            // A missing controller counts as ready, so an absent pad does not block the countdown.
            if (controller1 == null) {
                player1Ready = true;
            } else if (controller1.isFirePressed() && controller1.isCastSpellPressed()) {
                player1Ready = true;
            } else if (!player1Ready) {
                Vector2f direction = controller1.getDirection();
                int choice = 0;

                // Only a push beyond 0.75 on X counts, and only a change from last frame steps the
                // choice, so holding right moves one step.
                if (direction.getX() > 0.75) {
                    choice = 1;
                } else if (direction.getX() < -0.75) {
                    choice = -1;
                }

                if (choice != player1ChoiceLast) {
                    if (choice == 1) {
                        player1Choice = player1Choice.getNext();
                        CHOICE_SELECTION_SOUND.play(1, false, 0.9F, 1);
                    } else if (choice == -1) {
                        player1Choice = player1Choice.getPrevious();
                        CHOICE_SELECTION_SOUND.play(1, false, 0.9F, 1);
                    }
                }

                player1ChoiceLast = choice;
            }

            // Same selection logic for player 2.
            if (controller2 == null) {
                player2Ready = true;
            } else if (controller2.isFirePressed() && controller2.isCastSpellPressed()) {
                player2Ready = true;
            } else if (!player2Ready) {
                Vector2f direction = controller2.getDirection();
                int choice = 0;

                if (direction.getX() > 0.75) {
                    choice = 1;
                } else if (direction.getX() < -0.75) {
                    choice = -1;
                }

                if (choice != player2ChoiceLast) {
                    if (choice == 1) {
                        player2Choice = player2Choice.getNext();
                        CHOICE_SELECTION_SOUND.play(1, false, 0.9F, 1);
                    } else if (choice == -1) {
                        player2Choice = player2Choice.getPrevious();
                        CHOICE_SELECTION_SOUND.play(1, false, 0.9F, 1);
                    }
                }

                player2ChoiceLast = choice;
            }
        }
    }

    /**
     * Shows a message for MESSAGE_TIME seconds; the keys of colorMap are character indices into
     * message.
     */
    public void displayMessage(String message, Map<Integer, ReadableColor> colorMap) {
        messageString = message;
        messageColor = colorMap;
        messageDtBuffer = MESSAGE_TIME;
    }

    public void displayMessage(String message, ReadableColor color) {
        // The whole message gets one colour, keyed at index 0.
        displayMessage(message, Collections.singletonMap(0, color));
    }

    public boolean isSolo() {
        return ! isMultiplayer();
    }
    public boolean isVersus() {
        return IS_VERSUS;
    }
    public boolean isCoop() {
        if (isMultiplayer() && !isVersus()) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isMultiplayer() {
        return IS_MULTIPLAYER;
    }

    /**
     * Seconds left of the three-second countdown, floored at 0.
     */
    public float getReadyTimer() {
        return Math.max(0, CHOICE_SELECTION_TIME - bothReadyDtBuffer);
    }

    public int getSeconds() {
        return time % 60;
    }

    /**
     * Fractional minutes, e.g. 90 s gives 1.5.
     */
    public float getMinutes() {
        return time / 60f;
    }

    public int getTime() {
        return time;
    }
    public long getTimeMS() {
        return timeMS;
    }

    /**
     * Versus shows time remaining (480 - time, floored at 0:00); other modes show time elapsed.
     * For example, time 125 in versus gives 5 minutes 55 seconds.
     */
    public String getTimeString() {

        int minutes;
        int seconds;

        if (isVersus()) {
            int diff = VERSUS_TIMELIMIT - time;

            if (diff <= 0) {
                minutes = 0;
                seconds = 0;
            } else {
                minutes = diff / 60;
                seconds = diff % 60;
            }
        } else {
            minutes = time / 60;
            seconds = time % 60;
        }

        return LocalisedText.getStringFor("time", minutes, seconds);
    }

    public String getTip() {

        // Cached on the first call, so it reflects the score at that moment.
        if (tip == null) {
            tip = LocalisedText.getTipFor(score, hashCode());
        }

        return tip;
    }

    public int getScore() {
        return score;
    }
    public String getScoreString() {

        // A reached time limit gives a tie first, then the missing player loses; while both
        // players are alive the text is empty.
        if (isVersus()) {

            if (time >= VERSUS_TIMELIMIT) {
                return LocalisedText.getStringFor("scorePvPTie");
            } else if (player1 == null) {
                return LocalisedText.getStringFor("scorePvPP2Win");
            } else if (player2 == null) {
                return LocalisedText.getStringFor("scorePvPP1Win");
            } else {
                return "";
            }
        } else {
            return LocalisedText.getStringFor("scorePvE", score);
        }
    }

    public float getScoreSize() {

        if (isEnded()) {
            return 80;
        }

        if (isVersus()) {
            return 40;
        } else {
            // Adding dtBuffer makes the sample move smoothly between whole seconds.
            float dScore = SCORE_FUNCTION_DERIVATION.get(time + dtBuffer);

            // 30 + 60 * (1 - 1.1337^(-0.1 * slope)): slope 0 gives 30, rising toward 90 as the
            // slope grows; a falling score gives less than 30.
            return 30 + 60 * (-(float) Math.pow(1.1337, -0.1F * dScore) + 1);
        }
    }

    public String getCoeffString() {
        return LocalisedText.getStringFor("scorePvECoeff", scoreCoeff);
    }

    public float getCoeffSize() {
        float max = 1.4F;
        // (min(t / 1.4, 1) - 1)^4 is 1 at t = 0, giving size 45, and reaches 0 (size 30) at 1.4 s;
        // coeffEvolution adds up to 100 more.
        float multiplier = Math.min(scoreCoeffDt / max, 1) - 1;
        multiplier *= multiplier * multiplier * multiplier;
        return 30 + 15 * multiplier + coeffEvolution * 4;
    }

    public String getMessageString() {
        return messageString;
    }

    public Map<Integer, ReadableColor> getMessageColor() {
        return messageColor;
    }

    public float getMessageSize() {

        // Fraction of the message lifetime elapsed: 0 when shown, 1 when expired.
        float time = (MESSAGE_TIME - messageDtBuffer) / MESSAGE_TIME;

        float temp = 1 - time * 2;

        // First half: 40 * (1 + (1 - 2t)^16) drops quickly from 80 to 40. Second half: 40 * (1 -
        // (1 - 2t)^4) shrinks to 0 at t = 1.
        if (time < 0.5F) {
            temp *= temp;
            temp *= temp;
            temp *= temp;
            temp *= temp;
            return 40 * (1 + temp);
        } else {
            temp *= temp;
            temp *= temp;
            return 40 * (1 - temp);
        }
    }

    public Choice getPlayer1Choice() {
        return player1Choice;
    }
    public Choice getPlayer2Choice() {
        return player2Choice;
    }

    public boolean getPlayer1Ready() {
        return player1Ready;
    }
    public boolean getPlayer2Ready() {
        return player2Ready;
    }

    public String getMapName() {
        return MAP_NAME;
    }

    public boolean isStarted() {
        return started;
    }
    public boolean isGameOver() {
        if (scoreBoardTime > SCOREBOARD_TIME) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Versus ends at the time limit or when either player dies, coop when both are dead, and solo
     * when player 1 dies; nothing ends before start.
     */
    public boolean isEnded() {
        if (IS_VERSUS) {
            if (started && (time >= VERSUS_TIMELIMIT || player1 == null || player2 == null)) {
                return true;
            } else {
                return false;
            }
        } else if (IS_MULTIPLAYER) {
            if (started && player1 == null && player2 == null) {
                return true;
            } else {
                return false;
            }
        } else {
            if (started && player1 == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public NPCBoss getBoss() {
        return boss;
    }

    /**
     * Living players only, player 1 first; the array is empty when both are dead.
     */
    public Player[] getPlayers() {

        int size = 0;

        if (player1 != null) {
            size++;
        }
        if (player2 != null) {
            size++;
        }

        Player[] result = new Player[size];

        int i = 0;

        if (player1 != null) {
            result[i++] = player1;
        }
        if (player2 != null) {
            result[i++] = player2;
        }

        return result;
    }

    public Player getPlayer1() {
        return player1;
    }
    public DecalCorpse getPlayer1Corpse() {
        return player1Corpse;
    }
    public float getPlayer1TimeSinceDeath() {
        return player1TimeSinceDeath;
    }
    /**
     * Respawns player 1 at its corpse and removes the corpse; a corpse must exist, which only a
     * coop death creates.
     */
    public void revivePlayer1() {
        player1 = player1Choice.getPlayer(player1Corpse, true);
        player1.birth();
        player1Corpse.kill();
        player1Corpse = null;
    }

    public Player getPlayer2() {
        return player2;
    }
    public DecalCorpse getPlayer2Corpse() {
        return player2Corpse;
    }
    public float getPlayer2TimeSinceDeath() {
        return player2TimeSinceDeath;
    }
    public void revivePlayer2() {
        player2 = player2Choice.getPlayer(player2Corpse, false);
        player2.birth();
        player2Corpse.kill();
        player2Corpse = null;
    }

    public SingletonCoopLink getCoopLink() {
        return coopLink;
    }

    /**
     * Each gain resets the decay timer and the decay speed-up, and caps the multiplier at 100.
     */
    public void addScoreCoeff(int value) {
        scoreCoeffDt = 0;
        scoreCoeff = Math.min(COEFF_MAX, scoreCoeff + value);
        scoreCoeffLast = scoreCoeff;

        coeffEvolution += value * COEFF_EVOLUTION_ADD;
        coeffEvolution = Math.min(COEFF_EVOLUTION_MAX, coeffEvolution);

        // At the cap, within 5 s of the last bullet time a further call is made, with the first
        // argument falling from 0.4 to 0.2 and the last rising from 2 to 3 over those 5 s, and the
        // timer is not reset. After the period, a fresh one starts and restarts the timer.
        if (scoreCoeff == COEFF_MAX) {
            float limit = BULLET_TIME_PERIOD + bulletTimeNB * BULLET_TIME_INCREMENT;
            if (lastBulletTime < BULLET_TIME_ADD_LIMIT) {
                float ratio = lastBulletTime / BULLET_TIME_ADD_LIMIT;
                float timeFactor = 0.4F - ratio * 0.2F;
                float timeDeccel = 2 + ratio * 1;
                World.bulletTime(timeFactor, 0.5F, 0, timeDeccel);
            } else if (lastBulletTime > limit) {
                lastBulletTime = 0;
                World.bulletTime(0.5F, 0.75F, 1.5F, 2.5F);
                bulletTimeNB++;
            }
        }
    }
    /**
     * Adds the current multiplier and returns the points added.
     */
    public int addScore() {
        score += scoreCoeff;
        return scoreCoeff;
    }

    /**
     * Climbs within each 1000-point band: a score of 1500 gives 1 + 500/2000 = 1.25.
     */
    public float getPitch() {
        int diff = score % 1000;

        return 1 + diff / 2000f;
    }

    /**
     * Versus places players at random boss spawners. Other modes shuffle the player spawners
     * (Arrays.asList writes through to the array) and use the first one or two, giving coop
     * players distinct spawners.
     */
    private void start() {
        if (IS_VERSUS) {
            player1 = player1Choice.getPlayer(getRandomSpawner(), true);
            player1.birth();
            player2 = player2Choice.getPlayer(getRandomSpawner(), false);
            player2.birth();
        } else {
            Collections.shuffle(Arrays.asList(SPAWNERS_PLAYER));

            if (IS_MULTIPLAYER) {
                player1 = player1Choice.getPlayer(SPAWNERS_PLAYER[0], true);
                player1.birth();
                player2 = player2Choice.getPlayer(SPAWNERS_PLAYER[1], false);
                player2.birth();
                coopLink = new SingletonCoopLink();
                coopLink.birth();
            } else {
                player1 = player1Choice.getPlayer(SPAWNERS_PLAYER[0], true);
                player1.birth();
            }
        }
    }

    /**
     * Even odds in multiplayer; the result may be null if the picked player is dead.
     */
    public Player pickRandomPlayer() {
        if (isMultiplayer() && ! RANDOM.nextBoolean()) {
            return player2;
        } else {
            return player1;
        }
    }

    private void spawnABoss() {
        boss = new NPCBoss(getRandomSpawner(), SEQUENCE);
        boss.birth();
    }

    public MonsterSequence getSequence() {
        return SEQUENCE;
    }

    public SpawnerBossVersus getRandomSpawner() {
        // Reorders the shared array, farthest from any player first, which also changes the order
        // getRandomSpawnerNear sees.
        Arrays.sort(SPAWNERS_BOSS, new Comparator<SpawnerBossVersus>() {
            @Override
            public int compare(SpawnerBossVersus spawner1, SpawnerBossVersus spawner2) {
                Float f1 = spawner1.getDistanceFromClosestPlayer();
                Float f2 = spawner2.getDistanceFromClosestPlayer();
                return f2.compareTo(f1);
            }
        });

        // The half-normal draw favours small indices, meaning far spawners. The modulo limits
        // picks to the first length - length/4; e.g. with 8 spawners the modulo is 6, and a
        // gaussian of 1.0 gives index 6, which wraps to 0.
        float rand = (float) Math.abs(RANDOM.nextGaussian());

        int index = (int) (rand * SPAWNERS_BOSS.length * 0.8F);
        int modulo = SPAWNERS_BOSS.length - SPAWNERS_BOSS.length / 4;

        return SPAWNERS_BOSS[index % modulo];
    }

    /**
     * Picks a boss spawner near the other player, or near their corpse when they are dead, which
     * requires that corpse to exist.
     */
    public SpawnerBossVersus getRandomSpawnerNear(Player caster) {
        final ReadablePositionReal target;

        if (caster.IS_PLAYER_1) {
            if (player2 == null) {
                target = player2Corpse.getPos();
            } else {
                target = player2.getPos();
            }
        } else {
            if (player1 == null) {
                target = player1Corpse.getPos();
            } else {
                target = player1.getPos();
            }
        }

        // Nearest first, measured from each spawner's tile centre.
        Arrays.sort(SPAWNERS_BOSS, new Comparator<SpawnerBossVersus>() {
            @Override
            public int compare(SpawnerBossVersus spawner1, SpawnerBossVersus spawner2) {
                Float f1 = PositionReal.distance(target, new PositionReal(spawner1.getTileX() + 0.5F, spawner1.getTileY() + 0.5F));
                Float f2 = PositionReal.distance(target, new PositionReal(spawner2.getTileX() + 0.5F, spawner2.getTileY() + 0.5F));

                return f1.compareTo(f2);
            }
        });

        float rand = (float) Math.abs(RANDOM.nextGaussian());

        // Smaller scale and modulo keep picks close: with 9 spawners the modulo is 6, and a
        // gaussian of 0.5 gives index 1.
        int index = (int) (rand * SPAWNERS_BOSS.length * 0.4F);
        int modulo = SPAWNERS_BOSS.length - SPAWNERS_BOSS.length / 3;

        return SPAWNERS_BOSS[index % modulo];
    }
}
