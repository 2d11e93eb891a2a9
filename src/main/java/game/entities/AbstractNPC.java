package game.entities;

import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

import utils.Hasher;

/**
 * Generic NPC
 *
 */
public abstract class AbstractNPC extends AbstractOrganic implements Hierarchy.Updatable, Hierarchy.Spatial.Visible
{
    // internal classes
    protected static enum State{attacking,grouping,searching}


    // utils
    private static boolean roll(float probability)
    {
        // Out-of-range probabilities return at once without drawing a random number.
        if(probability <= 0f)
            return false;
        else if(probability >= 1f)
            return true;


        // nextFloat() is in [0,1), so this holds with the given probability.
        if(probability > RANDOM.nextFloat())
            return true;

        return false;
    }

    private static float getRandomTimeForVisibilityCheck()
    {
        // A random first offset spreads NPCs spawned together over different frames for their
        // checks.
        return (RANDOM.nextFloat()) * (TIME_FOR_VISIBILITYCHECK);
    }


    // unique object representing key for walking
    private static final Object WALKING_KEY = new Object();


    // constants
    // random number generator
    private static final Random RANDOM = new Random();

    // random number generator for charisma
    private static final Random RANDOM_CHARISMA = new Random();

    // number of visibility check to disengage from followed target
    private static final int VISIBILITY_CHECK_TO_LOSE_TARGET = 5;

    // Radius for social alignement
    private static final float RADIUS_SOCIAL_ALIGNEMENT = 2.5f;

    // aggro delta health
    private static final int AGGRO_DELTA_HEALTH = 20;

    // FOV (simple crude LOS)
    public static final float FOV = 13f;

    // Time for new destination
    private static final float TIME_FOR_DESTINATION = 5f;

    // time between visibility checks
    private static final float TIME_FOR_VISIBILITYCHECK = 1f;

    // length of trace compared to NPC
    private static final float OBSTACLE_AVOIDANCE_LENGTH = 1.4f;

    // angle between left and right trace
    private static final float ANGLE_BETWEEN_TRACE_FOR_OBSTACLES = 0.35f;

    // Angle
    protected final OrientationReal ANGLE;

    // timer
    private float lastVisibilityCheck = getRandomTimeForVisibilityCheck();
    private List<AbstractPhysicalObject> lastVisibilityCheckResult = Collections.emptyList();
    private float heuristicHazard = 0f;

    // follow player
    private Player currentPlayer = null;
    /**
     * Counters start at the loss threshold, the same value forcePlayerLoss() sets.
     */
    private int currentPlayerNBCheck = VISIBILITY_CHECK_TO_LOSE_TARGET;

    // current following NPC
    private AbstractNPC currentLeader = null;
    private int currentLeaderNBCheck = VISIBILITY_CHECK_TO_LOSE_TARGET;

    // last state
    protected State lastState = State.searching;

    // destinaiton
    private float lastDestinationTime = 0f;
    private MapTile lastDestination = null;

    // last path information
    private MapTile[] pathCurrent = null;
    private MapTile pathLastThis = null;
    private MapTile pathLastDestination = null;

    // value
    private final float TENDENCY_AFRAID;
    private float angularVelocity;
    protected final float MOVING_FORCE;

    // reward on death
    private final int GEM_QUANTITY;
    private final int SCORE_COEFF;


    /**
     * Chosen once per NPC; it only breaks ties between players whose health is within
     * AGGRO_DELTA_HEALTH.
     */
    private final boolean PREFER_PLAYER_1 = (RANDOM.nextBoolean());

    /**
     * Constructor for an NPC
     */
    public AbstractNPC(float x, float y, float diameter, float mass, float coeff,
                       float velocityLimit, int healthPoint, float tendencyAfraid, float angVel,
                       float movingForce, boolean containBones, int gem, int scoreCoeff)
    {
        super(x, y, diameter, mass, coeff, velocityLimit, healthPoint, BloodColor.monsterPink, containBones);

        ANGLE = new OrientationReal(true);
        TENDENCY_AFRAID = tendencyAfraid;
        GEM_QUANTITY = gem;
        SCORE_COEFF = scoreCoeff;
        angularVelocity = angVel;
        MOVING_FORCE = movingForce;
    }


    @Override
    public void update(float deltaTime)
    {
        super.update(deltaTime);


        // check current target
        if(currentPlayer != null && (currentPlayer.isDead() || !currentPlayer.isVisible()))
        {
            setTarget(null);
        }

        // check current leader
        if(currentLeader != null && currentLeader.isDead())
        {
            currentLeader = null;
        }

        // visibility timer
        lastVisibilityCheck += deltaTime;

        /**
         * VISIBILITY CHECK
         */
        if(lastVisibilityCheck > TIME_FOR_VISIBILITYCHECK)
        {
            // Subtracting keeps leftover time, but at most one check runs per update even after a
            // long frame.
            lastVisibilityCheck -= TIME_FOR_VISIBILITYCHECK;

            // visibility of Player
            lastVisibilityCheckResult = World.getPhysicalObjectAroundLOS(POS, FOV, false,false);

            // filter player through visibility
            Iterator<AbstractPhysicalObject> iter = lastVisibilityCheckResult.iterator();

            while (iter.hasNext())
            {
                AbstractPhysicalObject object = iter.next();

                if(object instanceof Player)
                {
                    Player asPlayer = (Player)object;

                    // Invisible players are removed before hazard and target selection, so they
                    // count for neither.
                    if(!asPlayer.isVisible())
                        iter.remove();
                }
            }

            // calculate new hazard heuristic
            heuristicHazard();

           // update following

            Player newPlayer = null;
            AbstractNPC newLeader = null;

            // simple condition:
            // choose between players first in preference then between NPCs


            for(AbstractPhysicalObject entity : lastVisibilityCheckResult)
            {
                if(entity instanceof Player)
                {
                    Player asPlayer = (Player)entity;

                    // update memory
                    World.getNPCSuggester().updateMemory(asPlayer);

                    // assign leader
                    if(newPlayer == null)
                    {
                        // Weaker players draw aggro: with 100 and 75 health the 75 one is chosen;
                        // with 100 and 90 the preferred player wins.
                        newPlayer = asPlayer;
                    }
                    else if(newPlayer.getHealthPoint() + AGGRO_DELTA_HEALTH <= asPlayer.getHealthPoint())
                    {
                        // newPlayer < Player
                        // ignore Player
                    }
                    else if(asPlayer.getHealthPoint() + AGGRO_DELTA_HEALTH <= newPlayer.getHealthPoint())
                    {
                        // Player < newPlayer
                        // assign new leader
                        newPlayer = asPlayer;
                    }
                    else if(asPlayer.IS_PLAYER_1 == PREFER_PLAYER_1)
                    {
                        // preference when two players are similar in healthpoint
                        newPlayer = asPlayer;
                    }
                }
                else if(entity instanceof  AbstractNPC && entity != this)
                {
                    // assign leader
                    AbstractNPC asNPC = (AbstractNPC)entity;

                    // Picks the visible NPC with the highest charisma as leader; charisma is
                    // stable per pair, so the choice does not flicker between checks.
                    if(newLeader == null || getCharisma(asNPC) > getCharisma(newLeader))
                    {
                        newLeader = asNPC;
                    }
                }
            }


            // player found
            if(newPlayer != null && currentPlayer == null)
            {
                // Fires only on the change from no target to a target, not while one is already
                // being followed.
                eventSpottedPlayer(newPlayer);
            }


            if(newPlayer != null)
            {
                // reset counter
                currentPlayerNBCheck = 0;

                // assign
                setTarget(newPlayer);
            }
            else if(currentPlayer != null)
            {
                // increase counter
                currentPlayerNBCheck++;

                // The target is kept until 5 checks in a row see no player (about 5 s at a 1 s
                // interval).
                if(currentPlayerNBCheck >= VISIBILITY_CHECK_TO_LOSE_TARGET)
                {
                    // Clamped so the counter cannot grow without bound while no target is held.
                    currentPlayerNBCheck = VISIBILITY_CHECK_TO_LOSE_TARGET;
                    setTarget(null);
                }
            }



            if(newLeader != null)
            {
                // reset counter
                currentLeaderNBCheck = 0;

                // assign
                currentLeader = newLeader;
            }
            else if(currentLeader != null)
            {
                // increase counter
                currentLeaderNBCheck++;

                if(currentLeaderNBCheck >= VISIBILITY_CHECK_TO_LOSE_TARGET)
                {
                    currentLeaderNBCheck = VISIBILITY_CHECK_TO_LOSE_TARGET;
                    currentLeader = null;
                }
            }



            // determine state Heuristic


            if(currentPlayer != null)
            {
                // E.g. hazard 0.5 and TENDENCY_AFRAID 0.6 give a 0.7 chance to attack; otherwise
                // the NPC groups.
                float probToAttack = 1f - (heuristicHazard * TENDENCY_AFRAID);

                if(roll(probToAttack))
                {
                    lastState = State.attacking;
                }
                else
                {
                    lastState = State.grouping;
                }
            }
            else
            {
                // Without a target, fear alone decides between searching and grouping.
                float probToAttack = 1f - TENDENCY_AFRAID;

                if(roll(probToAttack))
                {
                    lastState = State.searching;
                }
                else
                {
                    lastState = State.grouping;
                }
            }
        }


        /**
         * ACTION METHOD
         */
        if(lastState == State.attacking && currentPlayer != null)
        {
            // An attacking state with no target falls through to searching.
            updateWhileAttacking(deltaTime, currentPlayer);
        }
        else if(lastState == State.grouping)
        {
            updateWhileGrouping(deltaTime);
        }
        else
        {
            updateWhileSearching(deltaTime);
        }
    }

    protected abstract void updateWhileAttacking(float deltaTime, Player player);

    protected void updateWhileSearching(float deltaTime)
    {
        // get new destination if time or if reached destination
        lastDestinationTime += deltaTime;

        // A destination is dropped every TIME_FOR_DESTINATION seconds even if it was not reached.
        if(lastDestinationTime > TIME_FOR_DESTINATION)
        {
            lastDestinationTime -= TIME_FOR_DESTINATION;

            lastDestination = null;
        }

        // Reaching the destination tile restarts the timer and asks for a new one.
        if(getMapTile() == lastDestination)
        {
            lastDestinationTime= 0f;
            lastDestination = null;
        }


        // ask for suggestion
        if(lastDestination == null)
        {
            lastDestination = World.getNPCSuggester().suggestMapTile();
        }

        // move towards new destination
        PositionReal destination = new PositionReal(lastDestination.getX() + 0.5f, lastDestination.getY() + 0.5f);

        goTo(deltaTime, destination);
    }



    protected void updateWhileGrouping(float deltaTime)
    {
        //check obstacle
        // left and right trace
        OrientationReal temp = new OrientationReal(ANGLE);
        temp.addRadian(+ANGLE_BETWEEN_TRACE_FOR_OBSTACLES);
        Vector2f traceLeft = temp.toVector();

        // From +0.35 rad this lands at -0.35 rad from ANGLE.
        temp.addRadian(-2f* ANGLE_BETWEEN_TRACE_FOR_OBSTACLES);
        Vector2f traceRight = temp.toVector();


        // the two candidates for collision TEST position
        boolean collisionRight;
        boolean collisionLeft;

        // position that gets modified
        PositionReal tempPos = new PositionReal();


        // first check for close by node
        // translate
        tempPos.setPosition(POS);
        tempPos.translate(traceRight);

        // Near points are tested first; the 1.4x farther points are tested only where the near one
        // was clear.
        collisionRight = World.isBlockingPhysicalObject(tempPos.getTileX(), tempPos.getTileY());

        // translate
        tempPos.setPosition(POS);
        tempPos.translate(traceLeft);

        collisionLeft = World.isBlockingPhysicalObject(tempPos.getTileX(), tempPos.getTileY());



        // if no close by collision, check long range
        if(!collisionRight)
        {
            traceRight.scale(OBSTACLE_AVOIDANCE_LENGTH);
            // translate
            tempPos.setPosition(POS);
            tempPos.translate(traceRight);

            collisionRight = World.isBlockingPhysicalObject(tempPos.getTileX(), tempPos.getTileY());
        }

        // if no close by collision, check long range
        if(!collisionLeft)
        {
            traceLeft.scale(OBSTACLE_AVOIDANCE_LENGTH);
            // translate
            tempPos.setPosition(POS);
            tempPos.translate(traceLeft);

            collisionLeft = World.isBlockingPhysicalObject(tempPos.getTileX(), tempPos.getTileY());
        }


        // here we have the two collisions tests in time
        if(collisionRight)
        {
            // Right is tested first, so when both sides are blocked the NPC turns the positive
            // way.
            float angle = deltaTime * angularVelocity;

            ANGLE.addRadian(angle);

            Vector2f force = ANGLE.toVector();
            force.scale(MOVING_FORCE);

            setWalkingField(force);
        }
        else if(collisionLeft)
        {
            float angle = deltaTime * angularVelocity;

            ANGLE.addRadian(-angle);

            Vector2f force = ANGLE.toVector();
            force.scale(MOVING_FORCE);

            setWalkingField(force);
        }
        else if(currentLeader != null)
        {
            float distanceFromLeaderSquared = PositionReal.squaredDistance(POS, currentLeader.getPos());
            // Squared values are compared so no square root is needed.
            final float squaredRadiusSocialAlignement = (RADIUS_SOCIAL_ALIGNEMENT * RADIUS_SOCIAL_ALIGNEMENT);

            if(distanceFromLeaderSquared < squaredRadiusSocialAlignement)
            {
                // Inside the radius the NPC turns toward the leader's heading; outside it paths
                // toward the leader.
                float angle = deltaTime * angularVelocity;

                // align with the leader's orientation
                ANGLE.addTowardRadian(angle, currentLeader.ANGLE.radian());

                Vector2f force = ANGLE.toVector();
                force.scale(MOVING_FORCE);

                setWalkingField(force);
            }
            else
            {
                // go towards leader
                goTo(deltaTime, currentLeader.getPos());
            }
        }
        else
        {
            Vector2f force = ANGLE.toVector();
            force.scale(MOVING_FORCE);

            setWalkingField(force);
        }
    }



    /**
     * look toward a point
     */
    protected void lookAt(float deltaTime, ReadablePositionReal pointToLookAt)
    {
        // rotation step
        float dest = OrientationReal.computeAngleInRadian(POS, pointToLookAt);
        float angle = angularVelocity * deltaTime;

        ANGLE.addTowardRadian(angle, dest);
    }


    /**
     * move toward a point
     */
    protected void goTo(float deltaTime, ReadablePositionReal destination)
    {
        // finding path
        //current tile of NPC
        MapTile pathCurrentThis = getMapTile();

        //current tile of destination
        MapTile pathCurrentDestination = World.getMapTile(destination);

        // new path needed or NPC is in different tile
        boolean repath = (pathLastThis != pathCurrentThis || pathLastDestination != pathCurrentDestination);

        // path update
        if(repath)
        {
            // Paths are recomputed only when the NPC's tile or the destination's tile changes.
            pathCurrent = World.path(pathCurrentThis, pathCurrentDestination);
        }

        pathLastThis = pathCurrentThis;
        pathLastDestination = pathCurrentDestination;


        // Go to path destination
        // path == null => no path
        // path.length == 1 => nothing to follow
        // path retrace : path[1] -> path[path.length -1]
        if(pathCurrent == null || pathCurrent.length == 1)
        {
            // look and do nothing
            lookAt(deltaTime, destination);

            // A null force stops walking while the NPC keeps turning toward the destination.
            setWalkingField(null);
        }
        else if(pathCurrent.length == 2)
        {
            // near by path node
            lookAt(deltaTime, destination);

            // move toward
            Vector2f force = ANGLE.toVector();
            // With two nodes the destination is in the next tile, so the NPC steers straight at
            // the exact point.
            force.scale(MOVING_FORCE);

            setWalkingField(force);
        }
        else
        {
            // compute next node
            MapTile next = pathCurrent[1];

            // move toward next node
            lookAt(deltaTime, new PositionReal(next.getX() + 0.5f, next.getY() + 0.5f));

            // move toward
            Vector2f force = ANGLE.toVector();
            force.scale(MOVING_FORCE);

            setWalkingField(force);
        }
    }


    protected void setWalkingField(ReadableVector2f force)
    {
        setForceField(WALKING_KEY, force);
    }

    /**
     * get charisma value of other NPC, bosses get a bonus
     * @param ally the other NPC
     */
    protected float getCharisma(AbstractNPC ally)
    {
        // Seeded from the ordered pair, so the same two NPCs always give the same value; reseeding
        // the shared generator each call keeps this independent of call order.
        long hash = Hasher.orderSensitiveHash(this, ally);
        RANDOM_CHARISMA.setSeed(hash);

        // first call is always skewed
        RANDOM_CHARISMA.nextInt();

        float result = (float)RANDOM_CHARISMA.nextGaussian();

        if(ally instanceof NPCBoss)
        {
            // A boss is about five standard deviations above a normal NPC, so it almost always
            // leads.
            result += 5f;
        }

        return result;
    }

    /**
     * change base target and updates FOLLOWING_NPC
     */
    private void setTarget(Player target)
    {
        // The old target forgets this NPC before the new one records it, so it is never in two
        // followers sets at once.
        if(currentPlayer != null)
            currentPlayer.FOLLOWING_NPC.remove(this);

        currentPlayer = target;

        if(currentPlayer != null)
            currentPlayer.FOLLOWING_NPC.add(this);
    }

    /**
     * compute heuristic about how hazardous the situation is, in [0,1]
     * 0 -> safe, 1 -> dangerous
     */
    private void heuristicHazard()
    {
        // default safe
        float result = 0.0f;


        // missing health fraction
        float health = (1f - (float)getHealthPoint() / (float)getMaxHealthPoint());

        result -= health * 0.4f;

        // look around

        for(AbstractPhysicalObject object : lastVisibilityCheckResult)
        {
            if(object instanceof Player)
            {
                Player asPlayer = (Player) object;

                float percentLife = (float)asPlayer.getHealthPoint() / (float)asPlayer.getMaxHealthPoint();
                // Closeness is 1 at distance 0 and 0 at 8 or more; a full-health player 4 away
                // adds 0.5 + 0.4 + 0.15 = 1.05.
                float percentDistance = (1f - (Math.min(8f, PositionReal.distance(asPlayer.getPos(), getPos())) / 8f));

                result += 0.5f + 0.4f * percentLife + 0.3f * percentDistance;
            }
            else if(object instanceof AbstractNPC && object != this)
            {
                AbstractNPC asNPC = (AbstractNPC) object;

                {
                    // ally
                    result -= (float)asNPC.getHealthPoint() / 2000f;

                    if(object instanceof NPCBoss)
                    {
                        result -= 10f / 100f;
                    }
                }
            }
        }


        // force range between [0,1]
        result = Math.min(1f, result);
        // Clamped before the noise so that large sums do not swamp it, and again after so the
        // result stays in [0,1].
        result = Math.max(0f, result);

        // normal distribution gaussian
        result += (((float)RANDOM.nextGaussian()) * 0.1f);

        // force range between [0,1]
        result = Math.min(1f, result);
        result = Math.max(0f, result);


        heuristicHazard = result;
    }


    /**
     * get hazard heuristic
     * @return the hazard heuristic
     */
    protected float getHeuristicHazard()
    {
        return heuristicHazard;
    }


    /**
     * Lowers the patience threshold of the NPC,
     * leading it to stop following the player
     */
    protected void forcePlayerLoss()
    {
        // Same state as after losing sight for the full number of checks.
        currentPlayerNBCheck = VISIBILITY_CHECK_TO_LOSE_TARGET;
        setTarget(null);
    }


    /**
     * Setter for the angular velocity
     * @param value the value to set the angular velocity
     */
    public void setAngularVelocity(float value)
    {
        this.angularVelocity = value;
    }

    @Override
    protected void onDeath(int quantity, ReadableVector2f normal)
    {
        super.onDeath(quantity, normal);

        World.getWorldspawn().addScoreCoeff(SCORE_COEFF);

        // drop
        for(int i = 0; i < GEM_QUANTITY; i++)
        {
            // create gem
            Vector2f vect = OrientationReal.getVectorFromDegree(360f * RANDOM.nextFloat());
            // Gems are placed at a random angle just inside the NPC's radius and pushed by the
            // killing blow.
            vect.scale(RADIUS - 0.1f);

            ItemGem gem = new ItemGem(POS.getX() + vect.getX(), POS.getY() + vect.getY());
            gem.birth();
            gem.applyInitialRandomForce(quantity, normal);

            vect = null;
        }
    }

    /**
     * Event that occurs when the NPC spots a player for the first time
     * @param playerSpotted the player the NPC has spotted
     */
    protected abstract void eventSpottedPlayer(Player playerSpotted);

    /**
     * potential event that occurs when an NPC is struck
     * @param quantity the amount of health removed
     * @param normal the normal of the attack
     */
    protected abstract void eventDamaged(int quantity, ReadableVector2f normal);

    @Override
    protected void onDamaged(int quantity, ReadableVector2f normal)
    {
        super.onDamaged(quantity, normal);

        eventDamaged(quantity, normal);
    }

    final public Hierarchy.Drawable.Priority getPriority()
    {
        return Hierarchy.Drawable.Priority.priority3;
    }

    /**
     * Registers this NPC's concrete class with the suggester; kill() removes it again.
     */
    public void addToCounter()
    {
        @SuppressWarnings("unchecked")
        Class<? extends AbstractNPC> classe = (Class<? extends AbstractNPC>) this.getClass();

        World.getNPCSuggester().add(classe);
    }

    @Override
    public void kill()
    {
        // Unregisters only while still in the world, so a second kill() does not remove the class
        // twice.
        if(inWorld())
        {
            @SuppressWarnings("unchecked")
            Class<? extends AbstractNPC> classe = (Class<? extends AbstractNPC>) this.getClass();

            World.getNPCSuggester().remove(classe);
        }

        super.kill();

        // Leaves the target's followers set once dead.
        setTarget(null);
    }
}
