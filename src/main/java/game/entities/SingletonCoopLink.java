/*
 * Maintains the link between player 1 and player 2 and uses it to bring a dead player back. Each
 * update pulls both players and their corpses from the world, preferring a living player's
 * position over its corpse, and moves this entity to the midpoint. The pair counts as connected
 * when at least one player is alive, every living player is visible, they are under
 * CONNECTION_DISTANCE apart and a world trace between them is empty. The flag is pushed to each
 * living player, and connect and disconnect transitions play sounds. Connected time with a player
 * dead accumulates until RESURRECT_PERIOD triggers a revive. LinkRenderer draws whatever state the
 * last update left behind.
 */
package game.entities;

import engine.renderer.Renderer;
import engine.renderer.RendererLine;
import engine.renderer.RendererQuad;
import engine.sounds.Sound;
import engine.sounds.SoundTable;
import engine.texture.Texture;
import engine.texture.TextureTable;

import game.map.MapTile;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

/**
 * 
 * Metaball representing P1-P2 connectivity, and resurrection effect.
 * 
 */
public class SingletonCoopLink extends Hierarchy.Spatial implements Hierarchy.Drawable, Hierarchy.Updatable {

	/**
	 * Heavy use of {@link RendererLine}.
	 * 
	 */
	static class LinkRenderer implements Renderer {

		/**
		 * Back-reference read on every render, so the drawing always reflects the fields set by
		 * the most recent update.
		 */
		private SingletonCoopLink ENTITY;

		private LinkRenderer(SingletonCoopLink entity) {
			this.ENTITY = entity;
		}

		@Override
		public void render() {
			if (this.ENTITY.connected) {
				ReadablePositionReal pos1 = null;
				if (this.ENTITY.player1 != null) {
					pos1 = this.ENTITY.player1.getPos();
				} else if (this.ENTITY.player1Corpse != null) {
					pos1 = this.ENTITY.player1Corpse.getPos();
				}
				ReadablePositionReal pos2 = null;
				if (this.ENTITY.player2 != null) {
					pos2 = this.ENTITY.player2.getPos();
				} else if (this.ENTITY.player2Corpse != null) {
					pos2 = this.ENTITY.player2Corpse.getPos();
				}

				// Base beam is 0.6 wide in white; with metaballs enabled a second, wider beam at
				// alpha 60 of 255 is layered on top.
				RendererLine.renderLine(pos1, pos2, 0.6f, 0f, 1f,
						SingletonCoopLink.BEAM_TEXTURE, Color.WHITE);
				if (ItemMana.isMetaballEnabled()) {
					RendererLine.renderLine(pos1, pos2, SCALAR_BEAM_WIDTH, 0f, 1f, 
							BEAM_TEXTURE, SCALAR_BEAM_COLOR);
				}

				if (this.ENTITY.player1Corpse != null
						|| this.ENTITY.player2Corpse != null) {

					// timeRatio climbs from 0 to 1 over the revive period. pow1 = 1 - (t - 1)^4
					// sets the orb radius and pow2 = t^2 sets how far it has travelled. At t =
					// 0.5, pow1 is 0.9375 (radius about 0.66) and the orb is 25% of the way; at t
					// = 0 the radius is 0.
					float timeRatio = this.ENTITY.resDtBuffer
							/ SingletonCoopLink.RESURRECT_PERIOD;

					float pow1 = timeRatio - 1f;
					pow1 *= pow1;
					pow1 *= pow1;
					pow1 = -pow1 + 1f;

					float pow2 = timeRatio;
					pow2 *= pow2;

					// Only one corpse is handled: the orb starts on the other player's position
					// and is pushed along the vector toward the corpse. When player 1 has a
					// corpse, player 2's corpse is not drawn here.
					if (this.ENTITY.player1Corpse != null) {
						Vector2f vector = PositionReal.vector(pos2, pos1);
						vector.scale(pow2);
						float radius = SingletonCoopLink.FEED_RES * pow1;
						RendererQuad.renderOnMap(pos2.getX()
								+ vector.getX(), pos2.getY()
								+ vector.getY(), 0, radius, -radius, radius,
								-radius, SingletonCoopLink.FEED_TEXTURE,
								Color.WHITE);
					} else if (this.ENTITY.player2Corpse != null) {
						Vector2f vector = PositionReal.vector(pos1, pos2);
						vector.scale(pow2);
						float radius = SingletonCoopLink.FEED_RES * pow1;
						RendererQuad.renderOnMap(pos1.getX()
								+ vector.getX(), pos1.getY()
								+ vector.getY(), 0, radius, -radius, radius,
								-radius, SingletonCoopLink.FEED_TEXTURE,
								Color.WHITE);
					}
				}

				// Glow quads of radius 0.5 mark both ends of the link.
				RendererQuad.renderOnMap(pos1.getX(), pos1.getY(), 0,
						SingletonCoopLink.GLOW_RADIUS,
						-SingletonCoopLink.GLOW_RADIUS,
						SingletonCoopLink.GLOW_RADIUS,
						-SingletonCoopLink.GLOW_RADIUS,
						SingletonCoopLink.GLOW_TEXTURE,
						SingletonCoopLink.GLOW_COLOR);

				RendererQuad.renderOnMap(pos2.getX(), pos2.getY(), 0,
						SingletonCoopLink.GLOW_RADIUS,
						-SingletonCoopLink.GLOW_RADIUS,
						SingletonCoopLink.GLOW_RADIUS,
						-SingletonCoopLink.GLOW_RADIUS,
						SingletonCoopLink.GLOW_TEXTURE,
						SingletonCoopLink.GLOW_COLOR);
			}
		}
	}

	private static final Texture BEAM_TEXTURE;
	private static final float SCALAR_BEAM_WIDTH = 1f;
	private static final ReadableColor SCALAR_BEAM_COLOR = new Color(255,
			255,
			255,
			60);
	static {
		BEAM_TEXTURE = TextureTable.get("effects/cooplink_beam");
	}

	private static final Texture FEED_TEXTURE;
	private static final float FEED_RES = 0.7f;
	static {
		FEED_TEXTURE = TextureTable.get("effects/cooplink_feed");
	}

	private static final Texture GLOW_TEXTURE;
	private static final ReadableColor GLOW_COLOR;
	private static final float GLOW_RADIUS = 0.5f;
	static {
		GLOW_TEXTURE = TextureTable.get("engine/glow_expo_alpha");
		GLOW_COLOR = new Color(85,
				45,
				230,
				100);
	}

	private static final Sound SOUND_IN;
	private static final Sound SOUND_OUT;
	private static final Sound SOUND_CAST;
	static {
		SOUND_IN = SoundTable.get("spells/cooplink_in");
		SOUND_OUT = SoundTable.get("spells/cooplink_out");
		SOUND_CAST = SoundTable.get("spells/heal_cast");
	}

	/**
	 * The revive needs 6 units of accumulated deltaTime while connected; players farther apart
	 * than 10 cannot connect.
	 */
	private static final float
			RESURRECT_PERIOD,
			CONNECTION_DISTANCE;
	static {
		RESURRECT_PERIOD = 6f;
		CONNECTION_DISTANCE = 10f;
	}

	/*
	 * not final!
	 */
	private Player player1;
	/**
	 * Refreshed from the world at the start of every update; the renderer and getMapTiles read
	 * these copies.
	 */
	private DecalCorpse player1Corpse;
	private Player player2;
	private DecalCorpse player2Corpse;
	private final LinkRenderer RENDERER = new LinkRenderer(this);

	private boolean connected = false;
	/**
	 * Connected time accumulated toward a revive; reset on disconnect, on a new death and after
	 * each revive.
	 */
	private float resDtBuffer = 0;

	/**
	 * Singleton instance. No resources read here.
	 */
	public SingletonCoopLink() {
		// Starts at (0, 0) until update first sees two positions and moves it to their midpoint.
		super(0, 0);
	}

	@Override
	public void update(float deltaTime) {
		// Previous references are kept so a player who became null this frame, meaning they just
		// died, can be detected below.
		Player prePlayer1 = this.player1;
		Player prePlayer2 = this.player2;

		this.player1 = World.getWorldspawn().getPlayer1();
		this.player1Corpse = World.getWorldspawn().getPlayer1Corpse();
		this.player2 = World.getWorldspawn().getPlayer2();
		this.player2Corpse = World.getWorldspawn().getPlayer2Corpse();

		ReadablePositionReal pos1 = null;
		if (this.player1 != null) {
			pos1 = this.player1.getPos();
		} else if (this.player1Corpse != null) {
			pos1 = this.player1Corpse.getPos();
		}
		ReadablePositionReal pos2 = null;
		if (this.player2 != null) {
			pos2 = this.player2.getPos();
		} else if (this.player2Corpse != null) {
			pos2 = this.player2Corpse.getPos();
		}

		// Midpoint is pos2 + (pos1 - pos2) / 2; for example (0, 0) and (4, 2) give (2, 1). If
		// either position is missing, the last midpoint is kept, which is where the link sounds
		// are played.
		if (pos1 != null && pos2 != null) {
			this.POS.setPosition(
					pos2.getX()
							+ ((pos1.getX() - pos2.getX()) / 2f),
					pos2.getY()
							+ ((pos1.getY() - pos2.getY()) / 2f));
		}

		boolean connectedBefore = this.connected;

		boolean goodConfig = this.player1 != null
				|| this.player2 != null;

		// && binds tighter than ||, so this reads as (goodConfig and player 1 alive but invisible)
		// or (player 2 alive but invisible). The net effect is that any invisible living player
		// breaks the link.
		if (goodConfig && this.player1 != null && !this.player1.isVisible()
				|| this.player2 != null && !this.player2.isVisible()) {
			goodConfig = false;
		}

		if (goodConfig) {
			// The trace runs from pos1 along the vector to pos2; an empty result means nothing
			// blocked the line of sight.
			Vector2f trace = PositionReal.vector(pos1, pos2);
			this.connected = trace.length() < SingletonCoopLink.CONNECTION_DISTANCE
					&& World.trace(
							pos1,
							trace,
							false,
							true,
							true,
							false,
							false).isEmpty();
		} else {
			this.connected = false;
		}

		if (this.player1 != null) {
			this.player1.setConnected(this.connected);
		}
		if (this.player2 != null) {
			this.player2.setConnected(this.connected);
		}

		// A fresh death restarts the revive countdown from zero.
		if (prePlayer1 != null && this.player1 == null
				|| prePlayer2 != null && this.player2 == null) {
			this.resDtBuffer = 0;
		}

		// Losing the link also discards revive progress, so an interrupted revive never resumes
		// partway.
		if (connectedBefore && !this.connected) {
			// disconnected
			this.resDtBuffer = 0;
			new EffectSound(this.getPos().getX(), this.getPos().getY(),
					SingletonCoopLink.SOUND_OUT, 0.9f, 1f, 10f, 20f).birth();
		} else if (!connectedBefore && this.connected) {
			// connected
			new EffectSound(this.getPos().getX(), this.getPos().getY(),
					SingletonCoopLink.SOUND_IN, 0.9f, 1f, 10f, 20f).birth();
		}

		// Because connected requires at least one living player, at most one of the two revives
		// below actually runs. The buffer must strictly exceed the period; with a 1/60 deltaTime,
		// that happens on the frame where the sum passes 6.
		if (this.connected && (this.player1 == null || this.player2 == null)) {
			this.resDtBuffer += deltaTime;
			if (this.resDtBuffer > SingletonCoopLink.RESURRECT_PERIOD) {
				if (this.player1 == null) {
					World.getWorldspawn().revivePlayer1();
				}
				if (this.player2 == null) {
					World.getWorldspawn().revivePlayer2();
				}

				// the next revive needs a full period again
				this.resDtBuffer = 0;

				new EffectSound(this.getPos().getX(), this.getPos().getY(),
						SingletonCoopLink.SOUND_CAST, 0.9f, 1f, 10f, 20f).birth();
			}
		}
	}

	@Override
	public Priority getPriority() {
		// The drawing priority follows the same metaball switch that adds the wide beam.
		if (ItemMana.isMetaballEnabled()) {
			return Priority.priorityMetaball;
		} else {
			return Priority.priority5;
		}
	}

	@Override
	public Renderer getRenderer() {
		return this.RENDERER;
	}

	@Override
	public Set<MapTile> getMapTiles() {
		// Covers every tile holding a player or corpse; the HashSet collapses duplicates when both
		// stand on the same tile.
		Set<MapTile> result = new HashSet<MapTile>();
		if (this.player1 != null) {
			result.add(this.player1.getMapTile());
		}
		if (this.player1Corpse != null) {
			result.add(this.player1Corpse.getMapTile());
		}
		if (this.player2 != null) {
			result.add(this.player2.getMapTile());
		}
		if (this.player2Corpse != null) {
			result.add(this.player2Corpse.getMapTile());
		}
		return result;
	}

}
