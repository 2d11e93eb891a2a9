/*
 * A boss spawn point on a map tile that blocks neither movement nor bullets and reports its
 * distance to the nearer living player, which the worldspawn uses to rank spawners.
 */
package game.entities;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

public class SpawnerBossVersus extends Hierarchy.Tiled /*NOT final*/ {

    public SpawnerBossVersus(int x, int y) {
        super(x, y);
    }

    /**
     * Measured from the tile centre; a missing player counts as infinitely far, so the result is
     * infinity when both are missing.
     */
    public float getDistanceFromClosestPlayer() {
        Player player1 = World.getPlayer1();
        Player player2 = World.getPlayer2();

        ReadablePositionReal pos = new PositionReal(X + 0.5F, Y + 0.5F);

        float distanceFromPlayer1 = player1 != null ? PositionReal.distance(pos, player1.getPos()) : Float.POSITIVE_INFINITY;
        float distanceFromPlayer2 = player2 != null ? PositionReal.distance(pos, player2.getPos()) : Float.POSITIVE_INFINITY;

        return Math.min(distanceFromPlayer1, distanceFromPlayer2);
    }

    @Override
    public boolean isBlockingPhysicalObject() {
        return false;
    }

    @Override
    public boolean isBlockingBullet() {
        return false;
    }
}
