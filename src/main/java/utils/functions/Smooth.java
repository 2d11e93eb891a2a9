/*
 * nSmooth returns a function that averages n samples of base, spread evenly over a window of width
 * delta centred on x.
 */
package utils.functions;

public class Smooth {

    public static Function nSmooth(final float delta, final int n, final Function base) {
        return new Function() {
            @Override
            public float get(float x) {
                final float demiDelta = delta*0.5f;
                // Samples run from x-delta/2 to x+delta/2; e.g. delta=1 and n=3 sample x-0.5, x
                // and x+0.5.
                float period = delta/(n-1);
                float value = 0;
                for (int i = 0; i < n; i++) {
                   value += base.get(x-demiDelta+i*period);
                }
                return value/n;
            }
        };
    }
}
