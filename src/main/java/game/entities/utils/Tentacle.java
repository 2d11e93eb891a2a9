package game.entities.utils;

import engine.renderer.RendererLine;
import engine.texture.Texture;

import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import org.lwjgl.util.ReadableColor;

/**
 * Un utilitaire pour rendre des tentacules.
 * Info: instancier cette classe est lourd, réfléchisez à<br/>
 * 1. s'il est possible d'augmenter la taille d'un segment.<br/>
 * 2. si vous pouvez omettre certain rendu.<br/>
 * La méthode qui prends du temps est d'instancier un <code>Tentacle</code> ou<br/>
 * de le déplacer à travers chacun de ses segments.
 */
public class Tentacle {
    /** La liste des positions sur un axe. */
    private final PositionReal[] POSITIONS;
    private final float LENGTH;


    /**
     * Instancie une tentacule. De base, elle est entièrement repliée sur la position donnée.
     * @param x la position x de la tentacule (en map).
     * @param y la position y de la tentacule (en map).
     * @param lengthSegment la taille d'un segment (en map).
     * @param nbSegment le nombre de segments qu'elle possède.
     */
    public Tentacle(float x, float y, float lengthSegment, int nbSegment) {
        // At least one segment guarantees two points, which both leading-angle methods read.
        if (nbSegment < 1) {
            throw new IllegalArgumentException();
        }

        this.LENGTH = lengthSegment;
        // There is one more point than segments, and point 0 is the head.
        this.POSITIONS = new PositionReal[nbSegment + 1];

        for (int i = 0; i < POSITIONS.length; ++i) {
            POSITIONS[i] = new PositionReal(x, y);
        }
    }


    /**
     * Fait poursuivre la tentacule un certain point.
     * Le premier segment est immédiatement sur le point
     * et chaque segment suit le précédent à distance fixe.
     * 
     * @param pos une position.
     */
    public void update(final ReadablePositionReal pos) {
        // La position du premier point est la position demandée.
        POSITIONS[0].setPosition(pos);

        // Déplacement des segments un par un à chaque appel.
        int pred;
        float dx, dy;
        double angle;

        // Points move from the head outward, so each one follows its already moved predecessor. It
        // ends exactly LENGTH from it, on the line toward its own old position.
        for (int i = 1; i < POSITIONS.length; ++i) {
            pred = i - 1;

            // When a point lies on its predecessor, as right after construction, atan2(0, 0)
            // returns 0 and the point is placed LENGTH toward negative x.
            dx = POSITIONS[pred].getX() - POSITIONS[i].getX();
            dy = POSITIONS[pred].getY() - POSITIONS[i].getY();

            // On calcul l'angle que les 2 segments font entre eux.
            angle = Math.atan2(dy, dx);
            
            // Calcul des nouvelles positions en se basant sur l'angle.
            POSITIONS[i].setX(POSITIONS[pred].getX() - (float) Math.cos(angle) * LENGTH);
            POSITIONS[i].setY(POSITIONS[pred].getY() - (float) Math.sin(angle) * LENGTH);
        }
    }


    /**
     * Affiche la tentacule comme une courbe.
     * @param width Une largeur.
     * @param texture Une texture.
     * @param color Une couleur.
     */
    public void render(float width, Texture texture, ReadableColor color) {
        RendererLine.renderCurve(POSITIONS, width, texture, color);
    }


    /**
     * Retourne l'angle entre le leading et son précédent segment.
     * @return Un angle.
     */
    public float getLeadingAngleRadian() {
        return OrientationReal.computeAngleInRadian(POSITIONS[1], POSITIONS[0]);
    }
    
    public float getLeadingAngleDegree() {
        return OrientationReal.computeAngleInDegree(POSITIONS[1], POSITIONS[0]);
    }
    
}
