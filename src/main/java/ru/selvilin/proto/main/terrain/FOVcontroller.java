package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.ZimUtils;

/**
 * Shadowcasting over eight octants around the viewer. It writes shadeFlag into the flagData array
 * it is given, and clears fog and shade through TerrainData.removeFog, so both must refer to the
 * same map.
 */
public class FOVcontroller implements Disposable {
	short[][] flagData;

	public FOVcontroller(short[][] flagData) {
		this.flagData = flagData;
	}

//-----------------------------------------------------------------------------------------------------	
	private final int visibilityRadius = 7;
	/**
	 * Rows run 1..6 (row < visibilityRadius), and cells whose squared distance exceeds 36 are
	 * skipped, trimming the rows to a rough circle.
	 */
	private final float visibleSqrRadius = 36f;

	private CellAddress prevPos;
	private CellAddress curPos = CellAddress.obtain();
	/**
	 * Shared result of transformOctant. Every call overwrites it, so a returned address is valid
	 * only until the next call.
	 */
	private CellAddress cached = CellAddress.obtain();
	
//-----------------------------------------------------------------------------------------------------	

	/** Represents the range covered by a tile's projection within an octant.
	 * The start and end values are between 0 and 1. */
	private class Shadow {
		/**
		 * Kept within 0..1 with start <= end.
		 */
		private float start, end;

		private Shadow set(float start, float end) {
			this.start = start;
			this.end = end;
			return this;
		}

		/** Checks whether a given projection is totally covered by this one. */
		private boolean contains(Shadow other) {
			return start <= other.start && end >= other.end;
		}
	}

	/** Keeps track of which parts of an octant are blocked by opaque tiles
	 * out of the visible set of projections cast by the rows of tiles. A
	 * tile is checked against this class to see if it is visible. If so, and
	 * it is opaque, its projection is added as a shadow. Overlapping shadows
	 * are merged, so this encodes where in the octant there are opaque tiles. */
	private class ShadowLine {

		/**
		 * Sorted by start and kept non-overlapping by add(). Shadows that only touch at an
		 * endpoint stay separate entries, because the overlap tests are strict.
		 */
		private final Array<Shadow> _shadows = new Array<Shadow>();

		/** Checks if a given projection is fully covered by a shadow. This is used
		 * to determine if a tile should be considered "visible". */
		private boolean isInShadow(Shadow projection) {
			for (Shadow shadow : _shadows) {
				if (shadow.contains(projection)) return true;
			}

			return false;
		}

		/** Adds a new shadow to the line. */
		private void add(Shadow shadow) {
			// Figure out where to add it.
			int index = 0;
			// add() takes ownership of the passed shadow. It is either inserted or returned to
			// shadowPool, so the caller must not use it afterwards.
			boolean stopAdding = false;
			for (; index < _shadows.size; index++) {
				if (_shadows.get(index).start >= shadow.start) break;
			}

			// The new shadow is going here.	
			// See if it overlaps the previous shadow.
			Shadow overlappingPrevious = null;
			if (index > 0 && _shadows.get(index - 1).end > shadow.start) {
				overlappingPrevious = _shadows.get(index - 1);
			}

			// See if it overlaps the next shadow.
			Shadow overlappingNext = null;
			if (index < _shadows.size && _shadows.get(index).start < shadow.end) {
				overlappingNext = _shadows.get(index);
			}

			// Insert and unify with overlapping shadows.
			if ( overlappingNext != null) {
				if (overlappingPrevious != null) {
					// Overlaps both, so unify one and delete the other.
					overlappingPrevious.end = overlappingNext.end;
					shadowPool.free(_shadows.removeIndex(index));
				} else {
					// Overlaps the next one, so unify it with that.
					overlappingNext.start = shadow.start;
				}
			} else if (overlappingPrevious != null) {
				// Overlaps the previous one, so unify it with that.
				overlappingPrevious.end = shadow.end;
			} else {
				// Does not overlap anything, so insert.
				_shadows.insert(index, shadow);
				stopAdding = true;
			}

			if (!stopAdding) {
				shadowPool.free(shadow);
			}
		}

		/** Returns true if the line is completely in shadow with no gaps. In other
		 * words, no more tiles can possibly be visible in this octant. */
		private boolean isFullShadow() {
			return _shadows.size == 1 &&
			_shadows.get(0).start == 0 && _shadows.get(0).end == 1;
		}

		private void clear(){
			for ( Shadow shadow: _shadows ){
				shadowPool.free(shadow);
			}
			_shadows.clear();
		}
	}

	private ShadowLine shadowLine = new ShadowLine();
	private Pool<Shadow> shadowPool = new Pool<Shadow>(){
		@Override
		protected Shadow newObject() {
			return new Shadow();
		}
	};


//-----------------------------------------------------------------------------------------------------
	
	public void updateFOV(int x, int y) {
		// The first call has no previous view to re-shade.
		if ( prevPos == null ){
			prevPos = CellAddress.obtain();
		} else {
			// Re-shade the previous 13x13 square (offsets -6..+6) before recomputing; the octant
			// pass then clears the cells that are still visible. Only shadeFlag is added, so
			// fogged cells stay fogged.
			for ( int px = prevPos.x - visibilityRadius + 1; px < prevPos.x + visibilityRadius; px++ ){
				for ( int py = prevPos.y - visibilityRadius + 1; py < prevPos.y + visibilityRadius; py++ ){
					if ( px >= 0 && py >=0 && px < TerrainData.sizeX && py < TerrainData.sizeY ) {
						flagData[px][py] |= TerrainData.shadeFlag;
					}
				}
			}
		}
		prevPos.set(x, y);
		curPos.set(x, y);
		for (int i = 0; i < 8; i++) {
			updateOctant(i);
		}
	}

	private Shadow projectTile(int row, int col) {
		// Projection range of the tile at (row, col) within the octant.
		float topLeft = (float) col / (row + 2);
		float bottomRight = (col + 1.0f) / (row + 1);
		return shadowPool.obtain().set(topLeft, bottomRight);
	}

	
	private void updateOctant(int octant) {
		// Reset the shadow map.
		shadowLine.clear();

		boolean fullShadow = false;

		// Anything in the origin is visible.
		TerrainData.removeFog(curPos.x, curPos.y);
		for (int row = 1; row < visibilityRadius; row++) {
			// A row is skipped whole when its col-0 cell lies off the map, even if other columns
			// of it would be on it.
			CellAddress pos = transformOctant(row, 0, octant).add(curPos);
			
			// Skip the row if its first tile is off-stage.
			if (cached.x < 0 ||
				cached.y < 0 ||
				cached.x >= TerrainData.sizeX ||
				cached.y >= TerrainData.sizeY ) continue;
  
			for (int col = 0; col <= row; col++) {
				pos = transformOctant(row, col, octant).add(curPos);
				
				// Cells outside the radius are left untouched and keep the shade set in updateFOV.
				if ( ZimUtils.distanceSqr(curPos, pos) > visibleSqrRadius ) continue;
				if ( pos.x < 0 || pos.y < 0 || pos.x >= TerrainData.sizeX || pos.y >= TerrainData.sizeY ) continue;

				// If we know the entire octant is blocked, we don't need to keep
				// processing it.
				if (fullShadow) {
					flagData[pos.x][pos.y] |= TerrainData.shadeFlag;
					continue;
				}

				// If we got here, the tile is in the circle and on stage.
				// See if it is visible.
				Shadow projection = projectTile(row, col);
				// Partial cover still counts as visible; only a projection lying wholly inside one
				// shadow is hidden.
				boolean visible = !shadowLine.isInShadow(projection);
				if (visible) {
					TerrainData.removeFog(pos.x, pos.y);
				} else {
					flagData[pos.x][pos.y] |= TerrainData.shadeFlag;
				}

				// Add any opaque tiles to the shadow map.
				if (visible && TerrainData.isOpaque(pos.x, pos.y)) {
					// The projection is now owned by shadowLine; every other path frees it.
					shadowLine.add(projection);
					fullShadow = shadowLine.isFullShadow();
				} else {
					shadowPool.free(projection);
				}
			}
		}
	}

	/**
	 * Maps (row, col) to an offset from the viewer. Col 0 and col == row give the axis and
	 * diagonal cells, which neighbouring octants both visit.
	 */
	private CellAddress transformOctant(int row, int col, int octant) {
		switch (octant) {
			case 0: return cached.set(col, -row);
			case 1: return cached.set(row, -col);
			case 2: return cached.set(row, col);
			case 3: return cached.set(col, row);
			case 4: return cached.set(-col, row);
			case 5: return cached.set(-row, col);
			case 6: return cached.set(-row, -col);
			case 7: return cached.set(-col, -row);
			default: throw new RuntimeException("octant can't be " + octant);
		}
	}

	@Override
	public void dispose() {
		shadowLine.clear();
		if ( prevPos != null ){
			CellAddress.free(prevPos);
		}
		CellAddress.free(curPos);
		CellAddress.free(cached);
		flagData = null;
		shadowPool.clear();
	}
}
