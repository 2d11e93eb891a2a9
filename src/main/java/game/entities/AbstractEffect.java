/*
 * Gates an effect's spawning on the subclass's shouldBirth(): birth() either calls the superclass
 * birth or kill() instead, while alwaysBirth() skips the check.
 */
package game.entities;

import game.utils.PositionReal;

public abstract class AbstractEffect extends Hierarchy.Spatial
{
    public AbstractEffect(float x, float y)
    {
        super(x, y);
    }


    public AbstractEffect(PositionReal p)
    {
        super(p);
    }

    /**
     * true: born false: dead
     * @return if the effect should be born
     */
    public abstract boolean shouldBirth();

    /**
     * Final, so subclasses cannot change this unconditional path; it calls super.birth() directly
     * and never runs shouldBirth().
     */
    final public void alwaysBirth()
    {
        super.birth();
    }


    @Override
    public void birth()
    {
        if(shouldBirth())
        {
            super.birth();
        }
        else
        {
            kill();
        }
    }
}
