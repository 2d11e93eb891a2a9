/*
 * Walks a segment from START to START plus the vector across the integer tile grid, one tile per
 * step, and collects what it hits as TraceResult entries. trace() picks each next tile by
 * comparing the distance to the next vertical grid line with the distance to the next horizontal
 * one. For each tile it first checks the World blocking flags, then asks getPhysicalObject for
 * circles crossed on that tile's sub-segment. The static scratch vectors and positions are shared
 * by every Tracer and overwritten by both methods, so only one trace may run at a time.
 */
package game.world;

import game.entities.AbstractPhysicalObject;
import game.map.MapTile;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class Tracer {

	/**
	 * Scratch storage reused on every step to avoid allocation; trace and getPhysicalObject both
	 * write VECTOR1, so its value does not survive a call to getPhysicalObject.
	 */
	private static final Vector2f					VECTOR1									=
																									new Vector2f();
	private static final Vector2f					VECTOR2									=
																									new Vector2f();
	private static final PositionReal				POS1									=
																									new PositionReal();
	private static final PositionReal				POS2									=
																									new PositionReal();
	private static final PositionReal				POS3									=
																									new PositionReal();

	protected final ReadablePositionReal			START;
	/**
	 * Computed once in the constructor as START translated by the vector; the tile that holds it
	 * is the one where the walk ends.
	 */
	private final ReadablePositionReal				END;
	private final ReadableVector2f					VECTOR;

	private final TraceResult.TraceComparator		COMPARATOR								= new TraceResult.TraceComparator(this);

	private final boolean							BLOCKED_BY_BLOCKING_PHYSICAL_OBJECT;
	private final boolean							BLOCKED_BY_BLOCKING_BULLET;
	private final boolean							BLOCKED_BY_WALL;
	private final boolean							BOTHER_WITH_PHYSICAL_OBJECT;
	private final boolean							STOP_TO_FIRST_PHYSICAL_OBJECT;
	/**
	 * Objects listed here are skipped by set membership, whatever their class.
	 */
	private final Set<? extends AbstractPhysicalObject>					DONT_BOTHER_WITH;

	/**
	 * Any object that is an instance of one of these classes, subclasses included, is skipped.
	 */
	private final List<Class<? extends AbstractPhysicalObject>>			DONT_BOTHER_FROM;

	protected Tracer(ReadablePositionReal start, ReadableVector2f vector, boolean blockedByBlockingPhysicalObject,
		boolean blockedByBlockingBullet, boolean blockedByWall, boolean botherWithPhysicalObject,
		boolean stopToFirstPhysicalObject, Set<? extends AbstractPhysicalObject> dontBotherWith,
		List<Class<? extends AbstractPhysicalObject>> dontBotherFrom) {
		this.START = start;
		PositionReal pos = new PositionReal(start);
		pos.translate(vector);
		this.END = new PositionReal(pos);
		this.VECTOR = vector;
		this.BLOCKED_BY_BLOCKING_PHYSICAL_OBJECT = blockedByBlockingPhysicalObject;
		this.BLOCKED_BY_BLOCKING_BULLET = blockedByBlockingBullet;
		this.BLOCKED_BY_WALL = blockedByWall;
		this.BOTHER_WITH_PHYSICAL_OBJECT = botherWithPhysicalObject;
		this.STOP_TO_FIRST_PHYSICAL_OBJECT = stopToFirstPhysicalObject;
		this.DONT_BOTHER_WITH = dontBotherWith;
		this.DONT_BOTHER_FROM = dontBotherFrom;
	}

	/**
	 * Returns hits in the order the walk meets the tiles; an empty list means nothing was hit
	 * before END.
	 */
	protected List<TraceResult> trace() {
		List<TraceResult> resultat = new LinkedList<TraceResult>();
		int endX = END.getTileX();
		int endY = END.getTileY();
		int x = START.getTileX(), y = START.getTileY();
		boolean VERS_EST = VECTOR.getX() > 0;
		boolean VERS_NORD = VECTOR.getY() > 0;
		// Slope of the trace, dy/dx, used to find where the line meets the next grid lines; float
		// division, so a zero X component gives an infinite value rather than an exception.
		float COEFF = VECTOR.getY() / VECTOR.getX();

		POS1.setPosition(START);

		boolean derniereCase = (x == endX) && (y == endY);

		// Each pass handles tile (x, y) over the sub-segment POS1 to POS2; the loop ends after the
		// pass on END's tile, unless that tile has one of the excluded coordinates.
		do { // BOUCLE "NORMALE"
				// DERNIÈRE CASE
			derniereCase = (x == endX) && (y == endY) && !(x == -129 || x == 128) && !(y == -129 || y == 128);

			// Point where the line meets the next horizontal grid line in the direction of travel;
			// VECTOR2 holds the step to it.
			float yPos = VERS_NORD ? y + 1 : y;
			float xPos = POS1.getX() + (yPos - POS1.getY()) / COEFF;

			VECTOR2.set(xPos - POS1.getX(), yPos - POS1.getY());

			// Point where the line meets the next vertical grid line; VECTOR1 holds the step to
			// it.
			xPos = VERS_EST ? x + 1 : x;
			yPos = POS1.getY() + (xPos - POS1.getX()) * COEFF;

			VECTOR1.set(xPos - POS1.getX(), yPos - POS1.getY());

			// The shorter step wins. Example: POS1 (0.5, 0.5), vector (2, 1), COEFF 0.5: VECTOR2 =
			// (1, 0.5), length² 1.25; VECTOR1 = (0.5, 0.25), length² 0.3125, so isXMax is true and
			// the walk moves east into x = 1.
			boolean isXMax = VECTOR1.lengthSquared() < VECTOR2.lengthSquared();
			// On the last tile the sub-segment stops at END instead of a grid line.
			if (derniereCase) {
				POS2.setPosition(END);
			} else {
				POS2.setPosition(POS1);
				POS2.translate(isXMax ? VECTOR1 : VECTOR2);
			}

			// A blocked tile ends the trace at POS1, the point where the line entered that tile,
			// and the result carries no object.
			if ((BLOCKED_BY_BLOCKING_PHYSICAL_OBJECT && World.isBlockingPhysicalObject(x, y))
				|| (BLOCKED_BY_BLOCKING_BULLET && World.isBlockingBullet(x, y)) || (BLOCKED_BY_WALL && World.isWall(x, y))) {
				resultat.add(new TraceResult(POS1));
				return resultat;
			}

			if (BOTHER_WITH_PHYSICAL_OBJECT) {
				// Only hits whose entry point lies on this tile's sub-segment come back, so each
				// pass looks at its own part of the line.
				List<TraceResult> objects = getPhysicalObject(x, y, POS1, POS2);

				if (!objects.isEmpty()) {
					if (STOP_TO_FIRST_PHYSICAL_OBJECT) {
						TraceResult currentBest = null;
						for (TraceResult result : objects) {
							// currentBest is replaced only when compare returns exactly 1, so on a
							// tie the earlier entry in the list stays.
							if ((currentBest == null || COMPARATOR.compare(result, currentBest) == 1)) {
								currentBest = result;
							}
						}
						resultat.add(currentBest);
						return resultat;
					} else {
						// Sorted per tile, nearest first (the comparator puts the farthest first),
						// and appended in tile order, so later tiles never come before earlier ones.
						Collections.sort(objects, Collections.reverseOrder(COMPARATOR));
						resultat.addAll(objects);
					}
				}
			}

			// PROCHAINE CASE
			if (isXMax) {					// X maximise
				// Move one tile along the axis whose grid line was reached first.
				if (VERS_EST) {
					x++;
				} else {
					x--;
				}
			} else {												// Y maximise
				if (VERS_NORD) {
					y++;
				} else {
					y--;
				}
			}

			// The end of this sub-segment becomes the start of the next, so the pieces join with
			// no gap.
			POS1.setPosition(POS2);
		} while (!derniereCase);

		return resultat;
	}
	
	/**
	 * Finds objects whose circle crosses the line and whose entry point lies between start and end
	 * of this tile's segment. Objects already entered at the trace's start are also kept.
	 */
	private List<TraceResult> getPhysicalObject(int x, int y, ReadablePositionReal start, ReadablePositionReal end) {
		// Recherche les éléments potentiels (dans les cases concernées par cette trace avec une marge)
		List<AbstractPhysicalObject> objetsPotentiels = new LinkedList<AbstractPhysicalObject>();
		MapTile current;
		// Scans the 3×3 block of tiles around (x, y), because a circle centred in a neighbouring
		// tile can reach into this one; null tiles are skipped.
		for (int tileX = x - 1; tileX <= x + 1; tileX++)
			for (int tileY = y - 1; tileY <= y + 1; tileY++) {
				current = World.getMapTile(tileX, tileY);
				if (current != null) current.fillWithPhysicalObject(objetsPotentiels);
			}

		// Vérifie l'intersection
		List<TraceResult> resultat = new LinkedList<TraceResult>();
		ReadablePositionReal projete, entityEnter, entityExit;
		for (AbstractPhysicalObject entity : objetsPotentiels) {
			// Vérification classe
			boolean dontBother = false;
			// Both exclusion lists are checked before any geometry.
			if (DONT_BOTHER_WITH.contains(entity)) dontBother = true;
			for (Class<? extends AbstractPhysicalObject> c : DONT_BOTHER_FROM) {
				if (c.isInstance(entity)) {
					dontBother = true;
					break;
				}
			}
			if (dontBother) continue;
			// Vérification intersection
			ReadableVector2f vectTemp = PositionReal.vector(START, entity.getPos());
			float angle = Vector2f.angle((Vector2f) vectTemp, (Vector2f) VECTOR);
			// A NaN angle, as when the centre lies exactly on START, is treated as 0, so the
			// distance is 0 and counts as a collision.
			angle = Float.isNaN(angle) ? 0 : angle;
			float distance = vectTemp.length() * (float) Math.sin(angle);
			boolean collision = distance < entity.RADIUS;
			if (collision) {					// Calcul de l'entrée et la sortie
				float radiusSquared = entity.RADIUS * entity.RADIUS;
				// ti is the projection parameter of the centre on the line, dot(V, START→centre) /
				// |V|²; projete is the nearest point of the line to the centre.
				float ti = (VECTOR.getX() * vectTemp.getX() + VECTOR.getY() * vectTemp.getY())
					/ (VECTOR.getX() * VECTOR.getX() + VECTOR.getY() * VECTOR.getY());

				projete = new PositionReal(START.getX() + ti * VECTOR.getX(), START.getY() + ti * VECTOR.getY());
				// Half the chord length inside the circle: with RADIUS 1 and distance 0.6 it is
				// 0.8, so entry and exit lie 0.8 before and after projete along the trace
				// direction.
				float ajout = (float) Math.sqrt(radiusSquared - distance * distance);
				entityEnter = new PositionReal(projete);
				entityExit = new PositionReal(projete);

				VECTOR1.set(VECTOR);
				VECTOR1.normalise();
				VECTOR1.scale(ajout);
				((PositionReal) entityExit).translate(VECTOR1);
				VECTOR1.negate();
				((PositionReal) entityEnter).translate(VECTOR1);

				// Vérification si l'entité est forcément à l'arrière
				POS3.setPosition(START);
				// POS3 is a reference point behind START, against the trace direction, so
				// distances from it grow along the trace; the order uses approxDistanceCrude and
				// follows that approximation.
				VECTOR1.set(VECTOR);
				VECTOR1.normalise();
				VECTOR1.negate();
				VECTOR1.scale(42);
				POS3.translate(VECTOR1);

				float distanceStart = PositionReal.approxDistanceCrude(POS3, start);
				float distanceEntityEnter = PositionReal.approxDistanceCrude(POS3, entityEnter);
				float distanceEntityExit = PositionReal.approxDistanceCrude(POS3, entityExit);
				float distanceEnd = PositionReal.approxDistanceCrude(POS3, end);

				// Keep the hit when the entry point lies strictly inside this sub-segment.
				// Otherwise, on the first segment, when START lies between entry and exit, the hit
				// is recorded at START itself.
				if (distanceStart < distanceEntityEnter && distanceEntityEnter < distanceEnd) {
					resultat.add(new TraceResult(entityEnter, entity));
				// Only the first segment starts at START; later ones would list the object again.
				} else if (start.getX() == START.getX() && start.getY() == START.getY()
						&& distanceEntityEnter < distanceStart && distanceStart < distanceEntityExit) {
					resultat.add(new TraceResult(start, entity));
				}
				projete = null;
				entityEnter = null;
				entityExit = null;
			}
			vectTemp = null;
		}
		objetsPotentiels = null;
		return resultat;
	}
}
