/*
 * Builds a smooth, repeating 2D scalar field from pseudo-random lattice values. get scales the
 * point by the periods and splits it into an integer cell and a fractional offset. It then fetches
 * the 4x4 block of lattice values around the cell through getNoise and blends them with bicubic
 * interpolation. Each lattice value depends only on its wrapped coordinates and SEED, so the
 * lattice repeats every WRAP_X by WRAP_Y cells. All instances share one static Random, which
 * getNoise reseeds on each call.
 */
package utils.fields;

import java.util.Random;

import org.lwjgl.util.vector.ReadableVector2f;

import utils.Hasher;

public class PerlinNoise2D extends ScalarField {

    /**
     * Fits a cubic through the four samples that returns y1 at x=0 and y2 at x=1, with y0 and y3
     * shaping the slopes; e.g. samples 0,1,2,3 give a=2, b=-3, c=2, d=1, and x=0.5 yields
     * 0.25-0.75+1+1=1.5.
     */
    float interpolation_cubique(float y0, float y1, float y2, float y3, float x) {

        float a = y3 - y2 - y0 + y1;
        float b = y0 - y1 - a;
        float c = y2 - y0;
        float d = y1;
        float two = x*x;
        float three = two*x;

        return a * three + b * two + c * x + d;

    }

    /**
     * Interpolates each of the four rows along x, then the four row results along y; rows follow j
     * and columns follow i, in the argument order that get passes.
     */
    float interpolation_cubique2D(float x, float y,
                                         float y00, float y01, float y02, float y03,
                                         float y10, float y11, float y12, float y13,
                                         float y20, float y21, float y22, float y23,
                                         float y30, float y31, float y32, float y33) {
        float v0 = interpolation_cubique(y00, y01, y02, y03, x);
        float v1 = interpolation_cubique(y10, y11, y12, y13, x);
        float v2 = interpolation_cubique(y20, y21, y22, y23, x);
        float v3 = interpolation_cubique(y30, y31, y32, y33, x);

        return interpolation_cubique(v0, v1, v2, v3, y);
    }

    private final static Random RANDOM = new Random();

    private final float AMPLITUDE_MIN;
    private final float AMPLITUDE_DT;
    private final float PERIOD_X;
    private final float PERIOD_Y;
    private final int WRAP_X;
    private final int WRAP_Y;
    private final int SEED;

    public PerlinNoise2D(float amplitudeMin, float amplitudeMax, final int SEED,
                         final float PERIOD_X, final int WRAP_X,
                         final float PERIOD_Y, final int WRAP_Y) {
        this.AMPLITUDE_MIN = amplitudeMin;
        // Storing the span lets getNoise map nextFloat's [0,1) onto [min, max).
        this.AMPLITUDE_DT = amplitudeMax-amplitudeMin;
        this.PERIOD_X = PERIOD_X;
        this.PERIOD_Y = PERIOD_Y;
        this.WRAP_X = WRAP_X;
        this.WRAP_Y = WRAP_Y;
        this.SEED = SEED;
    }

    @Override
    public float get(ReadableVector2f arg) {
        //scale
        float x = arg.getX()/ PERIOD_X;
        float y = arg.getY()/PERIOD_Y;
        //convert in positive float
        x = Math.abs(x);
        y = Math.abs(y);
        //discrétisation
        int i = (int) x;
        int j = (int) y;
        //final relative position
        x = x % 1;
        y = y % 1;

        //get values
        return interpolation_cubique2D(x, y,
                getNoise(i-1, j-1), getNoise(i, j-1), getNoise(i+1, j-1), getNoise(i+2, j-1),
                getNoise(i-1, j), getNoise(i, j), getNoise(i+1, j), getNoise(i+2, j),
                getNoise(i-1, j+1), getNoise(i, j+1), getNoise(i+1, j+1), getNoise(i+2, j+1),
                getNoise(i-1, j+2), getNoise(i, j+2), getNoise(i+1, j+2), getNoise(i+2, j+2));
    }

    private float getNoise(int i, int j) {
        // wrap into [0, WRAP) so that neighbours at -1 match the opposite edge
        i = Math.floorMod(i, WRAP_X);
        j = Math.floorMod(j, WRAP_Y);
        //compute seed for value
        int seed = Hasher.orderSensitiveHash(i, j, SEED);
        // Reseeding from the hash makes each lattice value depend only on (i, j, SEED), not on
        // call order; the first nextInt is discarded before the float is drawn.
        RANDOM.setSeed(seed);
        RANDOM.nextInt();
        return RANDOM.nextFloat()*AMPLITUDE_DT + AMPLITUDE_MIN;
    }

}
