/*
 * Simulates a flying chunk of flesh as a physical object that trails blood while it moves. Each
 * update runs the base update first. While motion is enabled, it spawns a droplet aimed against
 * its velocity every 0.3 s and, every 0.1 s, a bloodstain with even odds. Once it has lived over
 * 0.5 s and slowed below 0.2, it disables its own motion, which ends the trail. It is killed after
 * 7 s. The nested renderer draws its texture in the blood colour.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.AbstractOrganic.BloodColor;
import game.entities.Hierarchy.Drawable;
import game.entities.Hierarchy.Updatable;
import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;

import java.util.Random;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class GoreGiblet extends AbstractPhysicalObject implements Drawable, Updatable {
	private static final Random RANDOM = new Random();
	
	private static final Texture[] TEXTURES = TextureTable.computeTextures("effects/blood_giblet");
	
	/**
	 * The timers subtract their period instead of resetting, so the leftover time carries over.
	 * For example, 0.32 s accumulated fires once and keeps 0.02 s. At most one droplet and one
	 * stain fire per update, however long the frame.
	 */
	private static final float DROPLET_PERIOD = 0.3f;
	private static final float BLOODSTAIN_PERIOD = 0.1f;
	private static final float BLOODSTAIN_PROB = 0.5f;
	/**
	 * A giblet that starts slow is not stopped before this much time has passed.
	 */
	private static final float DISABLE_MOTION_TIME = 0.5f;

		private static final float LIFE = 7f;

		private final BloodColor COLOR;

		private final OrientationReal ANGLE;
	private final Renderer RENDERER;

		private final Texture TEXTURE;
	
	private float timeDroplet = 0;
	private float timeBloodStain = 0;
	private float life = 0;

	
	
	private static class RendererGoreGib implements Renderer {
		private final GoreGiblet ENTITY;
		
		public RendererGoreGib(GoreGiblet entity) {
			this.ENTITY = entity;
		}
		
		@Override
		public void render() {
			// The quad spans 1.5 times the physical radius on each side of the position.
			float radius = ENTITY.RADIUS * 1.5f;
			RendererQuad.renderOnMap(ENTITY.POS, ENTITY.ANGLE, radius, -radius, radius, -radius, ENTITY.TEXTURE, ENTITY.COLOR.getColor());
		}
	}
	
	
	public GoreGiblet(float x, float y, BloodColor color) {
		// The radius is uniform in [0.3, 0.4).
		super(x, y, 0.3f + 0.1f*(float) Math.random(), 8f, 1f, 10f);

		COLOR = color;
		ANGLE = new OrientationReal(true);
		
		RENDERER = new RendererGoreGib(this);

		// Each giblet picks its texture once and keeps it for its whole life.
		TEXTURE = TEXTURES[RANDOM.nextInt(TEXTURES.length)];
	}
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		if (isMotionEnabled()) {
			float velocity = VELOCITY.length();

			// Disabling motion stops this branch for good, since no code here enables it again.
			if (life > DISABLE_MOTION_TIME && velocity < 0.2f) {
				enableMotion(false);
			} else {
				timeDroplet += deltaTime;
				timeBloodStain += deltaTime;

				if (timeDroplet > DROPLET_PERIOD) {
					timeDroplet -= DROPLET_PERIOD;

					// A copy is negated, so VELOCITY itself is left unchanged.
					Vector2f normal = new Vector2f(VELOCITY);
					normal.negate();
					GoreDroplet droplet = new GoreDroplet(POS.getX(), POS.getY(), normal, COLOR);
					droplet.birth();
				}
	
				if (timeBloodStain > BLOODSTAIN_PERIOD) {
					timeBloodStain -= BLOODSTAIN_PERIOD;

					if ( (float) Math.random() < BLOODSTAIN_PROB) {
						GoreBloodstain stain = new GoreBloodstain(POS.getX(), POS.getY(), 5f, (float) Math.random()*0.2f, 0.2f, 0.2f, COLOR);
						stain.birth();
					}
				}
			}
		}

		// Life advances even after motion stops, so every giblet is killed after LIFE seconds.
		life += deltaTime;

		if (life > LIFE) {
			kill();
		}
	}
	
	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}
	
	@Override
	public Priority getPriority() {
		return Priority.priority6;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return new VicinitySet(getPos(), 1);
	}
}
