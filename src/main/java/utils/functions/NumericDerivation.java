/*
 * Approximates the derivative of a wrapped function with a backward difference of step DELTA.
 */
package utils.functions;

public class NumericDerivation implements Function {

    private final Function FUNCTION;

    private final float DELTA;

    public NumericDerivation(float delta, Function function) {
        FUNCTION = function;
        DELTA = delta;
    }

    @Override
    public float get(float x) {
        // E.g. f(x)=x² with DELTA 0.1 at x=1 gives (1-0.81)/0.1=1.9.
        return (FUNCTION.get(x)-FUNCTION.get(x-DELTA))/DELTA;
    }
}
