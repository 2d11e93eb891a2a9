package utils.fields;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public abstract class ScalarField {


    public abstract float get(ReadableVector2f arg);
    
    /**
     * 
     * @return a numeric approximate of the gradient  
     */
    public VectorField getGradient(final float epsilon) {
        final ScalarField SELF = this;
        VectorField result = new VectorField() {
            @Override
            public ReadableVector2f get(ReadableVector2f arg) {
                //vecteurs décalés de epsilon en x et en y
                ReadableVector2f vectorX = new Vector2f(arg.getX()+epsilon, arg.getY());
                ReadableVector2f vectorY = new Vector2f(arg.getX(), arg.getY()+epsilon);
                
                //valeur du champ scalaire pour dx et dy
                float dx = SELF.get(vectorX)-SELF.get(arg);
                float dy = SELF.get(vectorY)-SELF.get(arg);
                 
                return new Vector2f(dx/epsilon, dy/epsilon);
            }
        };
    
        return result;
    }
}
