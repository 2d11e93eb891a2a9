package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.ReadableOrientationReal;

import java.util.Random;
import java.util.Set;

import org.lwjgl.util.Color;

/**
*
*  Flaque de sang qui s'étend puis s'estompe
*
**/
public class GoreBloodstain extends Hierarchy.Spatial implements Hierarchy.Drawable, Hierarchy.Updatable {
	
	// Texture
	private static final Texture[] TEXTURES = TextureTable.computeTextures("decals/bloodstain_set");
	private static final Random RANDOM = new Random();
	
	/**
	 * Once life reaches 0, the stain fades over this many seconds, then is killed when life drops
	 * below -1.
	 */
	private static final float BLEND_SEQUENCE_LIFE = 1;

	private float life;
	private float radius;
	private float growth;
	private final float GROWTH_DECCEL;
	
	private final AbstractOrganic.BloodColor COLOR;
	private final ReadableOrientationReal ANGLE;
	private final Texture TEXTURE;
	private final Renderer RENDERER;
	
	private final Set<MapTile> MAPTILES;
	

	/**
	 * A ratio of 0 gives v1 and 1 gives v2, and the result is truncated. For example, lerp(200, 0,
	 * 0.25) = 150.
	 */
	private static int lerp (int v1, int v2, float ratio) {
		return (int)(v1*(1-ratio) + v2*ratio);
	}

	/**
	 * Rendu de la flaque de sang
	 **/
	public static class RendererBloodstain implements Renderer {
		
		private final GoreBloodstain ENTITY;
		
		/**
		* Constructeur de RendererBloodstain, sert à compléter la structure de rendu de Renderer
		* @see Renderer
		*
		*@param entity Entité à renderer.
		*
		**/
		public RendererBloodstain (GoreBloodstain entity) {
			ENTITY = entity;
		}
		
		@Override
		public void render () {
			// Couleur du sang, estompée en fin de vie
			
			Color color;
			if (ENTITY.life < 0) {
				// a is 0 when the fade starts and 1 after a full BLEND_SEQUENCE_LIFE. For example,
				// life -0.5 leaves half the blood alpha.
				float a = Math.abs(ENTITY.life) / BLEND_SEQUENCE_LIFE;
				a = Math.max(0, a);
				a = Math.min(1, a);
				
				int alpha = lerp (ENTITY.COLOR.getColor().getAlpha(), 0, a);
				
				// The color is copied so the shared blood color keeps its own alpha.
				color = new Color (ENTITY.COLOR.getColor ());
				color.setAlpha (alpha);
			} else {
				color = (Color)ENTITY.COLOR.getColor ();
			}
			
			RendererQuad.renderOnMap (ENTITY.POS, ENTITY.ANGLE, ENTITY.radius, -ENTITY.radius, ENTITY.radius, -ENTITY.radius, ENTITY.TEXTURE, color);
			
			color = null;
		}
	}
	
	public GoreBloodstain(float POSX, float POSY, float life, float size, float growth, float growthDeccel, AbstractOrganic.BloodColor bloodColor) {
		super(POSX, POSY);
		this.life = life;
		this.radius = size;
		this.growth = growth;
		// Stored negated so it is added as a braking term.
		this.GROWTH_DECCEL = -growthDeccel;
		this.COLOR = bloodColor;
		this.ANGLE = new OrientationReal(true);
		this.RENDERER = new RendererBloodstain(this);
		TEXTURE = TEXTURES[RANDOM.nextInt(TEXTURES.length)];
		MAPTILES = new VicinitySet(getPos(), 1);
	}
	
	public void update(float deltaTime) {
		life -= deltaTime;
		// While life is between 0 and -BLEND_SEQUENCE_LIFE, the radius holds and the renderer
		// fades the stain.
		if (life > 0) {
				// Calcul de la nouvelle taille
				float increase = deltaTime * growth; // On augmente la taille...
				// Example: growth 2, decel 4 and dt 0.1 add 0.2 - 0.02 = 0.18 to the radius, and
				// growth becomes 1.8. deltaTime must be positive, since growAmount is divided by
				// it. Once growth hits 0, the stain stops growing for good.
				float halfSquaredDelta = deltaTime * deltaTime / 2f;
				float braking = GROWTH_DECCEL * halfSquaredDelta; // ... freinée par la décélération.
				float growAmount = increase + braking;
	
				// Pas de croissance négative
				growAmount = Math.max(0, growAmount);

				this.growth = growAmount / deltaTime;
				this.radius += growAmount;
			
		} else if (life < - BLEND_SEQUENCE_LIFE)
			kill();
	}
	
	
	/**
	 * Priorité d'affichage de la flaque.
	 *
	 * @return priority8
	 **/
	public Priority getPriority () {
		return Priority.priority8;
	}

	/**
	 * Permet de récupérer le renderer associé à l'entité.
	 *
	 * @return RENDERER le renderer de cette classe.
	 **/
	public Renderer getRenderer () {
		return RENDERER;
	}
	
	@Override
	public Set<MapTile> getMapTiles() {
		return MAPTILES;
	}
}
