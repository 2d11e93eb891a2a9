package game.entities;

import game.world.Material;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * Damage and heals are only queued between updates and then applied together in update(), which
 * also fades the tint back after a hit.
 */
public abstract class AbstractDamageable extends AbstractPhysicalObject implements Hierarchy.Updatable
{
    // constants
    private static final ReadableColor DAMAGED_COLOR = new Color(255, 0, 0);
    /**
     * Seconds the red tint takes to fade back to white; the timer starts at this value so a fresh
     * object is drawn white.
     */
    private static final float GRAD_RATE = 0.3f;

    // current color
    protected final Color CURRENT_COLOR = new Color(Color.WHITE);

    // timer
    private float timeSinceLastDamage = GRAD_RATE;

    // Max life
    private final int MAX_LIFE;

    // healthPoint
    private int healthPoint;

    // invincibility
    private boolean invincible = false;

    // is Dead
    private boolean isDead = false;

    // damage
    private int damage = 0;
    /**
     * Only the last normal given is kept and used for knockback; normals from several hits in one
     * frame are not combined.
     */
    private ReadableVector2f damageNormal = new Vector2f();

    // called on death
    // quantity and direction of damages
    protected abstract void onDeath(int damage, ReadableVector2f normal);

    // called when damaged
    // quantity and direction of damages
    protected abstract void onDamaged(int damage, ReadableVector2f normal);

    // material
    private final Material MATERIAL;


    /**
     * Constructor for a damageable object
     * @param x x coordinate
     * @param y y coordinate
     * @param diameter diameter of hitbox
     * @param mass mass
     * @param coeff friction coeff
     * @param velocityLimit velocity cap
     * @param healthPoint initial healthpoint
     * @param material material
     */
    public AbstractDamageable(float x, float y, float diameter, float mass, float coeff, float velocityLimit, int healthPoint, Material material)
    {
        super(x, y, diameter, mass, coeff, velocityLimit);

        MAX_LIFE = healthPoint;

        this.healthPoint = healthPoint;

        MATERIAL = material;
    }


    @Override
    public void update(float deltaTime)
    {
        super.update(deltaTime);

        timeSinceLastDamage += deltaTime;

        // smooth return to non red
        if(timeSinceLastDamage > 0f && timeSinceLastDamage < GRAD_RATE)
        {
            // Fade fraction in (0,1); e.g. 0.15 s after a hit x = 0.5, so green goes from 0 to 0 +
            // (int)(255 * 0.5) = 127.
            float x = timeSinceLastDamage/GRAD_RATE;
            
            int red = DAMAGED_COLOR.getRed() + (int) ((255 - DAMAGED_COLOR.getRed()) * x);
            CURRENT_COLOR.setRed(red);

            int green = DAMAGED_COLOR.getGreen() + (int) ((255 - DAMAGED_COLOR.getGreen()) * x);
            CURRENT_COLOR.setGreen(green);

            int blue = DAMAGED_COLOR.getBlue() + (int) ((255 - DAMAGED_COLOR.getBlue()) * x);
            CURRENT_COLOR.setBlue(blue);
        }
        else
        {
            CURRENT_COLOR.setRed(255);
            CURRENT_COLOR.setGreen(255);
            CURRENT_COLOR.setBlue(255);
        }

        // applies damage and heal
        healthPoint -= damage;
        // Healing cannot exceed MAX_LIFE; only the upper bound is applied here, so health may fall
        // below zero.
        healthPoint = Math.min(MAX_LIFE,healthPoint);

        // checking for death
        if(healthPoint <= 0)
        {
            // onDeath receives the net damage and normal of this frame, since both are reset only
            // after it returns.
            kill();
            isDead = true;
            timeSinceLastDamage = 0f;
            onDeath(damage, damageNormal);
        }
        else if(damage > 0)
        {
            // Only net positive damage tints, knocks back and fires onDamaged; a frame where
            // healing covers the damage does none of these.
            timeSinceLastDamage = 0f;
            applyForce(damage, damageNormal);
            onDamaged(damage, damageNormal);
        }

        // reset damage
        damage = 0;
        damageNormal = new Vector2f();
    }


    /**
     * get if invicible
     * @return if invincible
     */
    public boolean isInvincible() {
        return invincible;
    }

    /**
     * set if invincible
     * @param value to set
     */
    public void setInvincible(boolean value) {
        this.invincible = value;
    }

    /**
     * substract healthpoint and apply damage force
     * @param quantity non negative value
     * @param normal acting normal force
     */
    public void subHealthPoint(int quantity, ReadableVector2f normal)
    {
        // Non-positive amounts are ignored, so a negative hit cannot turn into a heal.
        if(quantity <= 0)
            return;

        damage += quantity;
        damageNormal = normal;
    }


    /**
     * heal entity
     * @param quantity non negative value
     */
    public void addHealthPoint(int quantity)
    {
        if(quantity <= 0)
            return;

        // A heal reduces the queued damage; a negative net value raises health at the next update.
        damage -= quantity;
    }

    /**
     * Get current health points
     * @return current health point
     */
    public int getHealthPoint()
    {
        return healthPoint;
    }

    /**
     * Get maximum current health point
     * @return max health point
     */
    public int getMaxHealthPoint()
    {
        return MAX_LIFE;
    }


    /**
     * set health points
     * @param value positive integer to be set
     */
    public void setHealthPoint(int value)
    {
        // Sets health directly, without knockback or onDamaged, and clamps it to [0, MAX_LIFE]; a
        // value of 0 triggers death at the next update.
        healthPoint = value;
        healthPoint = Math.max(0, healthPoint);
        healthPoint = Math.min(MAX_LIFE,healthPoint);
    }

    /**
     * Getter for the material
     * @return the material
     */
    public Material getMaterial() {
        return MATERIAL;
    }


    /***
     * Get if dead
     * @return if dead
     */
    public boolean isDead() {
        return isDead;
    }


    /**
     * apply force to damageable object
     * @param quantity of velocity transmitted
     * @param normal of transmission
     */
    private void applyForce(int quantity, ReadableVector2f normal)
    {
        // Copied so that scaling does not change the caller's normal.
        Vector2f vector = new Vector2f(normal);

        // Knockback grows linearly with damage: 10 damage scales the normal by 15.
        float length = quantity * 1.5f;
        vector.scale(length);

        applyVelocity(vector);
    }


    @Override
    public void birth()
    {
        super.birth();
    }
}
