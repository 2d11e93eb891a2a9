/*
 * Maps a 2D point to a 2D vector; getNormal wraps a field in a new one that evaluates it on each
 * call and rotates the result.
 */
package utils.fields;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public abstract class VectorField {


    public abstract ReadableVector2f get(ReadableVector2f arg);
    
    public VectorField getNormal() {
        final VectorField SELF = this;
        VectorField result = new VectorField() {
            @Override
            public ReadableVector2f get(ReadableVector2f arg) {
                ReadableVector2f temp = SELF.get(arg);
                // Rotates the vector a quarter turn counterclockwise: (x, y) becomes (-y, x), e.g.
                // (1, 0) becomes (0, 1).
                return new Vector2f(-temp.getY(), temp.getX());
            }
        };
        
        return result;
    }
}
