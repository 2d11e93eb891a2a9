/*
 * Records one hit of a trace: a position and, when an entity was struck, that entity, with a null
 * entity meaning a wall. The nested comparator orders hits by their rough distance from the
 * tracer's start point.
 */
package game.world;

import game.entities.AbstractPhysicalObject;
import game.utils.PositionReal;
import game.utils.ReadablePositionReal;

import java.util.Comparator;

/** Result of a Trace calculation.
 * If entity is null, the position corresponds to a wall.
 *
 */
public class TraceResult {
	
	public final ReadablePositionReal POS;
	public final AbstractPhysicalObject ENTITY;
	
	protected static class TraceComparator implements Comparator<TraceResult> {
		private final Tracer REFERENCE;
		
		protected TraceComparator(Tracer reference) {
			REFERENCE = reference;
		}
		
		@Override
		public int compare(TraceResult first, TraceResult second) {
			// The same instance compares as equal without any distance being computed.
			if (first == second) {
				return 0;
				
			} else {
				float distanceFromFirst = PositionReal.approxDistanceCrude(first.POS, REFERENCE.START);
				float distanceFromSecond = PositionReal.approxDistanceCrude(second.POS, REFERENCE.START);
				// The arguments are swapped, so farther hits sort first. Distances 5 and 2 compare
				// as negative, which places the hit at 5 ahead of the hit at 2.
				return Float.compare(distanceFromSecond, distanceFromFirst);
			}
		}
		
	}
	
	protected TraceResult(ReadablePositionReal pos, AbstractPhysicalObject entity) {
		POS = pos;
		ENTITY = entity;
	}
	
	protected TraceResult(ReadablePositionReal pos) {
		POS = pos;
		ENTITY = null;
	}
	
	public boolean isWall() {
		if (ENTITY == null) {
			return true;
			
		} else {
			return false;
		}
	}
	
	public boolean isEntity() {
		if (ENTITY != null) {
			return true;
		} else {
			return false;
		}
	}
}
