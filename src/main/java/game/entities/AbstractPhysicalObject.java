/*
 * Moves a circular body across a tile grid, one step per update call. update adds a push-away
 * acceleration from each overlapping neighbour (only for Visible objects) to the accelerations
 * stored by setForceField, adds half of their effect to VELOCITY, applies friction and caps the
 * step at velocityLimit. It then calls move, which clamps the step against blocking neighbour
 * tiles and ends with decaler to push the circle out of any remaining overlap. Afterwards VELOCITY
 * is rebuilt from the distance actually travelled, and computeCollision passes the gap between the
 * intended and the reached position to the empty collision method that subclasses can override.
 */
package game.entities;

import game.utils.PositionReal;
import game.utils.ReadablePositionReal;
import game.world.World;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public abstract class AbstractPhysicalObject extends Hierarchy.Spatial implements Hierarchy.Updatable {

	/**
	 * Bounds for the constructor's diameter, so RADIUS always lies between 0.005 and 0.495, less
	 * than half of the unit tile that move and decaler measure walls against.
	 */
	private static final float DIAMETER_MAX = 0.99f, DIAMETER_MIN = 0.01f; // en m
	/**
	 * Multiplied by COEFF_FRICTION to give the friction deceleration, e.g. coefficient 0.5 gives
	 * about 4.9 m/s².
	 */
	private static final float G = 9.80665f; // internationnal standard gravity
	/**
	 * Applied in full for each overlapping neighbour, whatever the depth of overlap, then divided
	 * by this object's mass: a 50 kg body gets 90 m/s² per neighbour.
	 */
	private static final float PUSHAWAY_FORCE = 4500; // en N.m-1.kg-1
	/**
	 * Upper bound enforced by setVelocityLimit.
	 */
	private static final float HARD_VELOCITY_LIMIT = 25; // en m.s-1

	
	public final float RADIUS; // en m
	public final float COEFF_FRICTION; // en ]0, 1[
	public final float MASS; // en kg
	/**
	 * Precomputed so update and setForceField multiply instead of divide; MASS must be non-zero.
	 */
	private final float MASS_RATIO; // = 1/MASS, en kg-1
	

	/**
	 * Public and mutable; each update overwrites it at the end with the real displacement divided
	 * by deltaTime, so a wall stop also removes the speed into the wall.
	 */
	public final Vector2f VELOCITY = new Vector2f(); // en m.s-1
	/**
	 * Keyed by any caller-chosen object; values are already accelerations (force times MASS_RATIO)
	 * and all of them are summed on each update.
	 */
	private final Map<Object, Vector2f> ACCELERATION_FIELDS = new HashMap<Object, Vector2f>(); // en m.s-2
	/**
	 * Always in [0, HARD_VELOCITY_LIMIT] because it is only written through setVelocityLimit.
	 */
	private float velocityLimit; // en m.s-1

	/**
	 * When true, update zeroes VELOCITY and returns before any motion, so velocity added by
	 * applyVelocity in between is dropped on the next tick.
	 */
	private boolean disableMotion;
	
	


	public AbstractPhysicalObject(float x, float y, float diameter, float mass, float coeff, float velocityLimit) {
		super(x, y);
		this.COEFF_FRICTION = coeff;
		this.MASS = mass;
		this.MASS_RATIO = 1 / mass;

		// Clamps the diameter before halving, e.g. 1.5 becomes 0.99 and RADIUS 0.495, 0.001
		// becomes 0.01 and RADIUS 0.005.
		diameter = Math.min(DIAMETER_MAX, diameter);
		diameter = Math.max(DIAMETER_MIN, diameter);
		this.RADIUS = diameter / 2;

		this.setVelocityLimit(velocityLimit);
	}

	@Override
	public void update(float deltaTime) {
		
		if (this.disableMotion) {
			this.VELOCITY.set(0, 0);
			return;
		}
		
		Vector2f pushaway = new Vector2f();
		// Only Visible objects are pushed apart; other objects still move under force fields and
		// friction.
		if (this instanceof Hierarchy.Spatial.Visible) {

			// on répulse
			List<AbstractPhysicalObject> objectsNear = World.getPhysicalObjectInVicinity(this.POS);
			for (AbstractPhysicalObject anotherObject : objectsNear) {
				// The neighbour query can return this object itself, which would otherwise push
				// against its own position.
				if (anotherObject == this) continue;

				Vector2f vector = PositionReal.vector(anotherObject.POS, this.POS);
				float distanceSquared = vector.lengthSquared();
				// Compares squared lengths to avoid a square root: radii 0.3 and 0.2 give a
				// threshold of 0.25, so centres closer than 0.5 m overlap.
				boolean collide = distanceSquared < (anotherObject.RADIUS + this.RADIUS) * (anotherObject.RADIUS + this.RADIUS);
				// Centres that coincide are skipped because normalise cannot handle a zero-length
				// vector; such pairs get no push at all.
				if (collide && distanceSquared > 0) {
					vector.normalise();
					vector.scale(PUSHAWAY_FORCE);
					vector.scale(this.MASS_RATIO);

					Vector2f.add(vector, pushaway, pushaway);
				}
				vector = null;
			}

			objectsNear = null;
		}

		Vector2f increment = new Vector2f(pushaway);
		for (Object object : this.ACCELERATION_FIELDS.keySet())
			Vector2f.add(increment, this.ACCELERATION_FIELDS.get(object), increment);

		// Half of acceleration times deltaTime is added: 10 m/s² for 0.02 s adds 0.1 m/s.
		increment.scale(deltaTime).scale(1 / 2f); // attention ! formule d'Euler à retoucher !
		Vector2f.add(this.VELOCITY, increment, this.VELOCITY);

		// système de frottement initial
		if (this.VELOCITY.length() > 0) {

			Vector2f velocityWithoutFriction = new Vector2f(this.VELOCITY);

			Vector2f friction = new Vector2f(this.VELOCITY);
			friction.negate().normalise().scale(G);
			friction.scale(this.COEFF_FRICTION);
			friction.scale(deltaTime).scale(1 / 2f);


			Vector2f.add(this.VELOCITY, friction, this.VELOCITY);

			// on s'arréte si le frottement est plus grand que la vitesse
			if (Vector2f.dot(this.VELOCITY, velocityWithoutFriction) < 0) {
				this.VELOCITY.set(0, 0);
			}

			velocityWithoutFriction = null;
			friction = null;
		}


		// The step, not VELOCITY, is capped: limit 5 and deltaTime 0.1 allow 0.5 m, so a velocity
		// of (10, 0) moves only (0.5, 0); the velocity is corrected afterwards from the real
		// displacement.
		Vector2f distanceTheorique = new Vector2f(this.VELOCITY);
		distanceTheorique.scale(deltaTime);
		float maxDistance = this.velocityLimit * deltaTime;
		if (distanceTheorique.length() > maxDistance)
			distanceTheorique.normalise().scale(maxDistance);

		// Copied before move because move writes into POS directly.
		ReadablePositionReal positionInitiale = new PositionReal(this.POS);

		// on bouge
		move(distanceTheorique);


		// Velocity before the wall adjustment, handed to collision so it sees the speed of impact
		// rather than the rebuilt one.
		Vector2f velocity = new Vector2f(this.VELOCITY);

		// deltaTime must be positive, since the displacement is divided by it to get the new
		// VELOCITY.
		ReadableVector2f distanceParcourue = PositionReal.vector(positionInitiale, this.POS);
		this.VELOCITY.set(distanceParcourue);
		this.VELOCITY.scale(1 / deltaTime);

		// Where the body would be without walls; it differs from POS only when move or decaler
		// changed the step.
		PositionReal positionFinaleTheorique = new PositionReal(positionInitiale);
		positionFinaleTheorique.translate(distanceTheorique);

		this.computeCollision(positionFinaleTheorique, this.POS, velocity);

		pushaway = null;
		increment = null;
		distanceTheorique = null;
		positionInitiale = null;
		distanceParcourue = null;
		positionFinaleTheorique = null;
	}

	public void enableMotion(boolean enableMotion) {
		this.disableMotion = ! enableMotion;
	}
	
	public boolean isMotionEnabled() {
		return ! this.disableMotion;
	}
	
	protected float getVelocityLimit() {
		return this.velocityLimit;
	}
	
	/**
	 * Clamps to [0, 25]: 40 becomes 25 and −3 becomes 0.
	 */
	protected void setVelocityLimit(float limit) {
		limit = Math.max(0, limit);
		limit = Math.min(HARD_VELOCITY_LIMIT, limit);
		this.velocityLimit = limit;
	}

	/**
	 * A null force removes the field for that key; otherwise the force is copied and divided by
	 * MASS, e.g. (100, 0) N on 50 kg stores (2, 0) m/s², replacing any earlier field under the
	 * same key.
	 */
	protected void setForceField(Object key, ReadableVector2f force) {
		if (force == null) this.ACCELERATION_FIELDS.remove(key);
		else {
			Vector2f store = new Vector2f(force);
			store.scale(this.MASS_RATIO);
			this.ACCELERATION_FIELDS.put(key, store);
		}
	}

	/**
	 * applique la vélocité passée en paramètre à la vélocité actuelle
	 */
	public void applyVelocity(ReadableVector2f addVelocity) {
		Vector2f increment = new Vector2f(addVelocity);
		// Heavier bodies take less of the impulse: mass 100 keeps e^-1 ≈ 37 %, mass 10 about 90 %.
		float factor = (float) Math.exp(this.MASS * -0.01);
		increment.scale(factor);

		float dot = Vector2f.dot(this.VELOCITY, increment);
		float velocity = this.VELOCITY.length();

		// If the body is still (the negated test also catches NaN) or the impulse's projection on
		// VELOCITY exceeds the current speed, the impulse replaces VELOCITY outright.
		if (dot > velocity * velocity || !(velocity > 0)) {
			this.VELOCITY.set(increment);
		} else if (dot > 0) {
			// les 2 vélocités vont dans le même sens, on retire de l'ancienne vitesse le projeté de la nouvelle sur celle-ci
			Vector2f projete = new Vector2f(this.VELOCITY);
			projete.normalise();
			// projete is the impulse's component along VELOCITY; swapping it in keeps the forward
			// speed unchanged and only adds the sideways part, e.g. velocity (4, 0) and impulse
			// (2, 1) give (4, 1).
			projete.scale(dot / velocity);
			Vector2f.sub(this.VELOCITY, projete, this.VELOCITY);
			Vector2f.add(this.VELOCITY, increment, this.VELOCITY);
		} else {
			// Impulses at a right angle or against the motion (dot ≤ 0) are simply added.
			Vector2f.add(this.VELOCITY, increment, this.VELOCITY);
		}

		increment = null;
	}

	/**
	 * Expects the step to end in the same tile or one of its eight neighbours; otherwise no
	 * direction flag matches, POS is left unchanged and only decaler runs.
	 */
	private void move(Vector2f mouvement) {
		PositionReal oldPos = new PositionReal(this.POS);
		PositionReal newPos = new PositionReal(this.POS);
		newPos.translate(mouvement);

		int oldTileX = oldPos.getTileX();
		int oldTileY = oldPos.getTileY();
		int newTileX = newPos.getTileX();
		int newTileY = newPos.getTileY();

		// booléens MUR
		boolean murEst = World.isBlockingPhysicalObject(oldTileX + 1, oldTileY);
		boolean murNordEst = World.isBlockingPhysicalObject(oldTileX + 1, oldTileY + 1);
		boolean murNord = World.isBlockingPhysicalObject(oldTileX, oldTileY + 1);
		boolean murNordOuest = World.isBlockingPhysicalObject(oldTileX - 1, oldTileY + 1);

		boolean murOuest = World.isBlockingPhysicalObject(oldTileX - 1, oldTileY);
		boolean murSudOuest = World.isBlockingPhysicalObject(oldTileX - 1, oldTileY - 1);
		boolean murSud = World.isBlockingPhysicalObject(oldTileX, oldTileY - 1);
		boolean murSudEst = World.isBlockingPhysicalObject(oldTileX + 1, oldTileY - 1);

		// booléens DIRECTION
		boolean dirCentre = newTileX == oldTileX && newTileY == oldTileY;

		boolean dirEst = newTileX == oldTileX + 1 && newTileY == oldTileY;
		boolean dirNordEst = newTileX == oldTileX + 1 && newTileY == oldTileY + 1;
		boolean dirNord = newTileX == oldTileX && newTileY == oldTileY + 1;
		boolean dirNordOuest = newTileX == oldTileX - 1 && newTileY == oldTileY + 1;

		boolean dirOuest = newTileX == oldTileX - 1 && newTileY == oldTileY;
		boolean dirSudOuest = newTileX == oldTileX - 1 && newTileY == oldTileY - 1;
		boolean dirSud = newTileX == oldTileX && newTileY == oldTileY - 1;
		boolean dirSudEst = newTileX == oldTileX + 1 && newTileY == oldTileY - 1;

		// calcul du déplacement
		if (dirCentre) {
			this.POS.translate(mouvement);
		} else if (dirEst) {
			if (murEst) {
				// Holds the body flush against the east wall: oldTileX 3 and RADIUS 0.3 give x =
				// 3.7, while y still follows the step.
				this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
				this.POS.setY(newPos.getY());
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirNordEst) {
			// A diagonal step is blocked if the diagonal tile or both orthogonal tiles block; the
			// single-wall branches below only run when the diagonal tile also blocks.
			if ((murNord && murEst) || murNordEst) {
				if (murNord && murEst) {
					this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
					this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
				} else if (!murNord && murEst) {
					this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
					this.POS.setY(newPos.getY());
				} else if (murNord && !murEst) {
					this.POS.setX(newPos.getX());
					this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
				} else if (!murEst && !murNord) {
					// Only the corner tile blocks: comparing newPos's relative x and y decides
					// whether y is clamped and x follows the step, or the other way round.
					if (newPos.getXRelative() > newPos.getYRelative()) {
						this.POS.setX(newPos.getX());
						this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
					} else {
						this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
						this.POS.setY(newPos.getY());
					}
				}
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirNord) {
			if (murNord) {
				this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
				this.POS.setX(newPos.getX());
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirNordOuest) {
			// Mirror of the north-east case; west walls clamp x to tileX + RADIUS and the
			// comparison negates the relative x.
			if ((murNord && murOuest) || murNordOuest) {
				if (murNord && murOuest) {
					this.POS.setX(oldPos.getTileX() + RADIUS);
					this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
				} else if (!murNord && murOuest) {
					this.POS.setX(oldPos.getTileX() + RADIUS);
					this.POS.setY(newPos.getY());
				} else if (murNord && !murOuest) {
					this.POS.setX(newPos.getX());
					this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
				} else if (!murOuest && !murNord) {
					if (-newPos.getXRelative() > newPos.getYRelative()) {
						this.POS.setX(newPos.getX());
						this.POS.setY(oldPos.getTileY() + 1 - RADIUS);
					} else {
						this.POS.setX(oldPos.getTileX() + RADIUS);
						this.POS.setY(newPos.getY());
					}
				}
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirOuest) {
			if (murOuest) {
				this.POS.setX(oldPos.getTileX() + RADIUS);
				this.POS.setY(newPos.getY());
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirSudOuest) {
			// South-west mirror: both coordinates clamp to the tile's lower edges plus RADIUS.
			if ((murSud && murOuest) || murSudOuest) {
				if (murSud && murOuest) {
					this.POS.setX(oldPos.getTileX() + RADIUS);
					this.POS.setY(oldPos.getTileY() + RADIUS);
				} else if (!murSud && murOuest) {
					this.POS.setX(oldPos.getTileX() + RADIUS);
					this.POS.setY(newPos.getY());
				} else if (murSud && !murOuest) {
					this.POS.setX(newPos.getX());
					this.POS.setY(oldPos.getTileY() + RADIUS);
				} else if (!murOuest && !murSud) {
					if (newPos.getYRelative() > newPos.getXRelative()) {
						this.POS.setX(newPos.getX());
						this.POS.setY(oldPos.getTileY() + RADIUS);
					} else {
						this.POS.setX(oldPos.getTileX() + RADIUS);
						this.POS.setY(newPos.getY());
					}
				}
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirSud) {
			if (murSud) {
				this.POS.setY(oldPos.getTileY() + RADIUS);
				this.POS.setX(newPos.getX());
			} else {
				this.POS.translate(mouvement);
			}
		} else if (dirSudEst) {
			// South-east mirror, combining the east clamp on x with the south clamp on y.
			if ((murSud && murEst) || murSudEst) {
				if (murSud && murEst) {
					this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
					this.POS.setY(oldPos.getTileY() + RADIUS);
				} else if (!murSud && murEst) {
					this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
					this.POS.setY(newPos.getY());
				} else if (murSud && !murEst) {
					this.POS.setX(newPos.getX());
					this.POS.setY(oldPos.getTileY() + RADIUS);
				} else if (!murEst && !murSud) {
					if (newPos.getYRelative() > -newPos.getXRelative()) {
						this.POS.setX(newPos.getX());
						this.POS.setY(oldPos.getTileY() + RADIUS);
					} else {
						this.POS.setX(oldPos.getTileX() + 1 - RADIUS);
						this.POS.setY(newPos.getY());
					}
				}
			} else {
				this.POS.translate(mouvement);
			}
		}

		// The clamps above only handle walls in the direction of travel; decaler then resolves any
		// overlap with all eight tiles around the new position.
		this.decaler();
	}

	/**
	 * The unit vector from the intended to the reached position serves as the normal; when the two
	 * match nothing is reported.
	 */
	public void computeCollision(ReadablePositionReal start, ReadablePositionReal end, Vector2f velocity) {
		Vector2f vector = PositionReal.vector(start, end);

		if (vector.lengthSquared() > 0) {
			vector.normalise();

			this.collision(vector, velocity);
		}

		vector = null;
	}

	/**
	 * Pushes the circle out of blocking tiles around its current tile: side tiles collide when the
	 * circle crosses their edge, corner tiles when the shared corner point lies inside the circle.
	 */
	private void decaler() {
		float x = getPos().getX();
		float y = getPos().getY();
		int tileX = getPos().getTileX();
		int tileY = getPos().getTileY();
		int plusX = tileX + 1;
		int moinsX = tileX - 1;
		int plusY = tileY + 1;
		int moinsY = tileY - 1;
		float RADIUS_SQUARED = RADIUS * RADIUS;
		float plusXMoinsXSquared = (plusX - x) * (plusX - x);
		float plusYMoinsYSquared = (plusY - y) * (plusY - y);
		float tileXMoinsXSquared = (tileX - x) * (tileX - x);
		float tileYMoinsYSquared = (tileY - y) * (tileY - y);

		boolean collisionAvecEst = World.isBlockingPhysicalObject(plusX, tileY) && x + RADIUS > plusX;
		boolean collisionAvecNordEst = World.isBlockingPhysicalObject(plusX, plusY)
				&& plusXMoinsXSquared + plusYMoinsYSquared < RADIUS_SQUARED;
		boolean collisionAvecNord = World.isBlockingPhysicalObject(tileX, plusY) && y + RADIUS > plusY;
		boolean collisionAvecNordOuest = World.isBlockingPhysicalObject(moinsX, plusY)
				&& tileXMoinsXSquared + plusYMoinsYSquared < RADIUS_SQUARED;
		boolean collisionAvecOuest = World.isBlockingPhysicalObject(moinsX, tileY) && x - RADIUS < tileX;
		boolean collisionAvecSudOuest = World.isBlockingPhysicalObject(moinsX, moinsY)
				&& tileXMoinsXSquared + tileYMoinsYSquared < RADIUS_SQUARED;
		boolean collisionAvecSud = World.isBlockingPhysicalObject(tileX, moinsY) && y - RADIUS < tileY;
		boolean collisionAvecSudEst = World.isBlockingPhysicalObject(plusX, moinsY)
				&& plusXMoinsXSquared + tileYMoinsYSquared < RADIUS_SQUARED;

		Vector2f resultat = new Vector2f();

		// At most one correction per axis: east takes precedence over west and north over south.
		if (collisionAvecEst) {
			resultat.setX(plusX - RADIUS - x);
		} else if (collisionAvecOuest) {
			resultat.setX(tileX + RADIUS - x);
		}
		if (collisionAvecNord) {
			resultat.setY(plusY - RADIUS - y);
		} else if (collisionAvecSud) {
			resultat.setY(tileY + RADIUS - y);
		}

		// Corner push, used only when neither adjacent side collides, and it replaces resultat
		// entirely: with the corner 0.2 m away and RADIUS 0.3, right − left moves the centre 0.1 m
		// directly away, leaving it exactly RADIUS from the corner.
		if (collisionAvecNordEst && !collisionAvecEst && !collisionAvecNord) {
			Vector2f right = new Vector2f(plusX - POS.getX(), plusY - POS.getY());
			Vector2f left = new Vector2f(right);
			left.normalise().scale(RADIUS);
			Vector2f.sub(left, right, resultat);
			resultat.negate();
			right = null;
			left = null;
		} else if (collisionAvecNordOuest && !collisionAvecNord && !collisionAvecOuest) {
			Vector2f right = new Vector2f(tileX - POS.getX(), plusY - POS.getY());
			Vector2f left = new Vector2f(right);
			left.normalise().scale(RADIUS);
			Vector2f.sub(left, right, resultat);
			resultat.negate();
			right = null;
			left = null;
		} else if (collisionAvecSudOuest && !collisionAvecOuest && !collisionAvecSud) {
			Vector2f right = new Vector2f(tileX - POS.getX(), tileY - POS.getY());
			Vector2f left = new Vector2f(right);
			left.normalise().scale(RADIUS);
			Vector2f.sub(left, right, resultat);
			resultat.negate();
			right = null;
			left = null;
		} else if (collisionAvecSudEst && !collisionAvecSud && !collisionAvecEst) {
			Vector2f right = new Vector2f(plusX - POS.getX(), tileY - POS.getY());
			Vector2f left = new Vector2f(right);
			left.normalise().scale(RADIUS);
			Vector2f.sub(left, right, resultat);
			resultat.negate();
			right = null;
			left = null;
		}

		POS.translate(resultat);
	}

	/**
	 * Empty callback, reached from update through computeCollision with a unit normal and the
	 * pre-wall velocity.
	 */
	public void collision(Vector2f normal, Vector2f velocity) {
	}

	public boolean shouldRenderShadow() {
		return true;
	}

	/**
	 * Linear extrapolation ignoring walls, friction and forces: velocity (2, 0) and time 0.5 give
	 * a point 1 m further along x.
	 */
	public ReadablePositionReal getPositionInTime(float time) {
		PositionReal result = new PositionReal(this.POS);
		Vector2f vector = new Vector2f(this.VELOCITY);
		vector.scale(time);
		result.translate(vector);

		return result;
	}


}
