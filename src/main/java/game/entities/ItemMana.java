package game.entities;

import engine.renderer.FrameBuffer;
import engine.renderer.Renderer;
import engine.renderer.RendererQuad;
import engine.renderer.ShaderEnum;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.entities.utils.VicinitySet;
import game.map.MapTile;
import game.utils.OrientationReal;
import game.utils.PositionReal;
import game.world.World;

import java.util.Set;

import main.Configuration;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

public class ItemMana extends AbstractPhysicalObject implements Hierarchy.Drawable, Hierarchy.Updatable{

	// Compteur des balles de mana présentes dans le monde
	public static int manaCount = 0;

	// Clé du champ de force
	private static final Object FORCE_KEY = new Object();

	// Quantité de mana gagnée en ramassant la balle
	private static int MANA_POINT = 5;

	// ******************
	// *** RENDU
	// ***

	// Son quand le joueur collecte le mana
	private static Sound MANA_GAIN = SoundTable.get("spells/mana_gain");

	// Texture de base
	private static final Texture TEXTURE = TextureTable.get("effects/mana_unit");
	
	// Textures pour le rendu simple
	private static final Texture TEXTURE_GLOW = TextureTable.get("engine/glow_linear_alpha");
	private static final Texture TEXTURE_METABALL = TextureTable.get("engine/glow_expo_alpha");
	
	// Couleurs et dimensions du halo (sans métaball) et de la métaball
	private static final ReadableColor GLOW_COLOR = new Color(200, 120, 255, 60);
	private static final float GLOW_RADIUS = 0.8f;
	private static final ReadableColor METABALL_COLOR = new Color(255, 255, 255, 255);
	private static final float METABALL_COEFF = 2.0f;

	// Vie de la balle de mana
	private static final float LIFETIME = 30.0f;
	
	// Radius de suivi pour cet objet
	private static final float ATTRACTION_RADIUS = 4.0f;
	private static final float ATTRACTION_FORCE = 150.0f;
	
	// Force orbitale perpendiculaire à l'attraction
	private static final float ORBIT_FORCE = 50.0f;
	
	// Particules émises continument à l'arrière du mana
	private static final float PARTICULE_PERIOD = 0.10154f;
	/**
	 * A random start phase keeps balls spawned together from emitting trails on the same frames.
	 */
	private float trailDtBuffer = (float) Math.random() * PARTICULE_PERIOD;

	// Les balles de mana se dispercent par vagues le long de leur trajet, si le système de métaball est activé
	private static final float DROP_PERIOD = 0.06751f;
	private float dropDtBuffer = (float) Math.random() * DROP_PERIOD;

	// Rayon pour se faire bouffer
	private static final float ACQUISITION_RADIUS = 0.6f;
	// Rayon de l'objet
	private float radius = MAX_RADIUS;
	private static final float MIN_RADIUS = 0.1f;
	private static final float MAX_RADIUS = 0.25f;

	// Physique
	private static final float MASS = 3.0f;
	private static final float COEFF = 2.0f;
	private static final float VELOCITY_LIMIT = 10.0f;

	// Si vrai, la balle est attirée dès sa création, sans délai initial
	private final boolean START_ACTIVE;

	// Rendu dépendant du contexte (avec ou sans métaball)
	protected static boolean isMetaballEnabled(){
		if ( FrameBuffer.isSupported() && ShaderEnum.isSupported() && !Configuration.isLowFXEnabled )
			return true;
		return false;
	}

	private static class RendererItemMana implements Renderer{
		private final ItemMana ENTITY;

		public RendererItemMana(ItemMana entity) {
			this.ENTITY = entity;
		}

		@Override
		public void render() {
			if ( isMetaballEnabled() ){
				// The metaball sprite is twice the ball radius: 0.5 at full size, 0.2 when fully
				// shrunk.
				float radius = ENTITY.radius*METABALL_COEFF;
				RendererQuad.renderOnMap(ENTITY.getPos().getX(), ENTITY.getPos().getY(), 0.0f, radius, -radius, radius, -radius, TEXTURE_METABALL, METABALL_COLOR);
			}else{
				RendererQuad.renderOnMap(ENTITY.getPos().getX(), ENTITY.getPos().getY(), 0.0f, GLOW_RADIUS, -GLOW_RADIUS, GLOW_RADIUS, -GLOW_RADIUS, TEXTURE_GLOW, GLOW_COLOR);
				RendererQuad.renderOnMap(ENTITY.getPos().getX(), ENTITY.getPos().getY(), 0.0f, ENTITY.radius, -ENTITY.radius, ENTITY.radius, -ENTITY.radius, TEXTURE, Color.WHITE);
			}
		}
	}

	private float life = 0.0f; // Vie actuelle en seconde
	private final Renderer RENDERER = new RendererItemMana(this);

	public ItemMana(float x, float y, boolean startActive) {
		super(x, y, MAX_RADIUS, MASS, COEFF, VELOCITY_LIMIT);

		START_ACTIVE = startActive;
	}

	@Override
	public Hierarchy.Drawable.Priority getPriority() {
		// Draw priority and the renderer both repeat the metaball test on every call, so they
		// always agree.
		if ( isMetaballEnabled() )
			return Priority.priorityMetaball;
		else
			return Priority.priority4;
	}

	@Override
	public void update(float deltaTime) {

		// Effet de trainée
		trailDtBuffer += deltaTime;
		// At most one particle is emitted per frame. A delta longer than the period leaves the
		// surplus in the buffer, to be caught up over later frames.
		if ( trailDtBuffer > PARTICULE_PERIOD ){
			trailDtBuffer -= PARTICULE_PERIOD;

			EffectParticuleManaTrail trail = new EffectParticuleManaTrail(POS.getX(), POS.getY());
			trail.birth();
		}

		// Effet métaball
		if ( isMetaballEnabled() ){
			
			// Tête de la métaball
			dropDtBuffer += deltaTime;
			if ( dropDtBuffer > DROP_PERIOD ){
				dropDtBuffer -= DROP_PERIOD;
				
				EffectParticuleManaMetaball drop = new EffectParticuleManaMetaball(POS.getX(), POS.getY());
				drop.birth();
			}
		}

		life += deltaTime;
		// Trail and drop particles are emitted before the lifetime check, so the last frame still
		// emits. The early return skips physics for a dead ball.
		if ( life > LIFETIME ){
			kill();
			return;
		}

		// For its first half second, a ball created inactive moves on physics only. This lets the
		// initial random push scatter it before players pull it in.
		if ( !START_ACTIVE && life <= 0.5f ){ // Temps sans attraction de 0.5 seconde si la balle n'est pas active dès le départ
			super.update(deltaTime);
			return;
		}

		// Recherche du joueur à portée ayant le moins de mana
		Player currentTarget = null;
		for (Player player : World.getWorldspawn().getPlayers()){
			float distance = PositionReal.approxDistanceFine(getPos(), player.getPos());

			// Only players closer than 4 count. The strict comparison keeps the first player found
			// when mana is tied.
			if ( distance < ATTRACTION_RADIUS && (currentTarget == null || player.getManaPoint() < currentTarget.getManaPoint()) )
				currentTarget = player;
		}

		// Si pas de joueur assez proche, pas d'attraction
		if ( currentTarget == null ){
			// Clearing the field under FORCE_KEY removes the attraction set on an earlier frame,
			// so the ball then coasts on plain physics.
			setForceField(FORCE_KEY, null);
			radius = MAX_RADIUS;
			
		}else{
			Vector2f vector = PositionReal.vector(POS, currentTarget.POS);
			float length = vector.length();
			
			// Le joueur attrape le mana
			if ( currentTarget.getManaPoint() <= 106-MANA_POINT &&  length < ACQUISITION_RADIUS ){
				
				// Pitch rises with the player's mana: 1.0 at 0, 1.25 at 53, 1.5 at 106.
				float pitch = (float) currentTarget.getManaPoint() / 106.0f / 2f + 1f;
				new EffectSound(currentTarget.POS.getX(), currentTarget.POS.getY(), MANA_GAIN, 0.3f, pitch, 1f, 10f).birth();
				
				currentTarget.addManaPoint(MANA_POINT);
				kill();
				return;
			}

			// Le joueur attire le mana
			if ( length > 0.0f ){
				vector.scale(1.0f/length);
				Vector2f orbit = new Vector2f(-vector.getY(), vector.getX());
				
				// Orbit is cancelled while the player can still take mana, so the ball flies
				// straight in. A player above that cap gets a sideways push of 50 that keeps the
				// ball circling instead.
				if ( currentTarget.getManaPoint() <= 106-MANA_POINT )
					orbit.scale(0);
				
				vector.scale(ATTRACTION_FORCE);
				orbit.scale(ORBIT_FORCE);
				
				Vector2f.add(vector, orbit, vector);
				
				setForceField(FORCE_KEY, vector);
				
				// La balle à un raffinement proportionnel à la distance du joueur
				float lambda = Math.min(ATTRACTION_RADIUS, length) / ATTRACTION_RADIUS;
				radius = MIN_RADIUS * (1.0f - lambda) +  MAX_RADIUS * lambda;
			}
		}

		super.update(deltaTime);
	}

	public void applyInitialRandomForce(){
		Vector2f vector = OrientationReal.getRandomNormalisedVector();
		// The direction is random and the speed is drawn from 2 up to 12.
		vector.scale((float)Math.random()*10.0f+2.0f);
		applyVelocity(vector);
	}

	@Override
	public Renderer getRenderer() {
		return RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		return new VicinitySet(getPos(), 1);
	}

	@Override
	public boolean shouldRenderShadow() {
		return false;
	}

	@Override
	public void birth() {
		super.birth();
		// Paired with the decrement in kill, so manaCount counts balls born and not yet killed.
		manaCount++;
	}

	@Override
	public void kill() {
		super.kill();
		manaCount--;
	}

}
