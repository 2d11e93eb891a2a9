/*
 * A float-to-float function, implemented by NumericDerivation and returned by Smooth.nSmooth.
 */
package utils.functions;

public interface Function {

    float get(float x);
}
