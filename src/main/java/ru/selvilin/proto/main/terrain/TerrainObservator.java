package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.utils.CellAddress;

/**
 * Sends terrain changes such as fog lifting and entities entering or leaving cells to a static
 * list of listeners. Listeners register through the static methods, and each notify call reaches
 * all of them.
 */
public class TerrainObservator implements Disposable {

	public interface TerrainObserver {
		void notify(TerrainEvent event, CellAddress position, Object data);
	}

	public enum TerrainEvent { FogUnvailed, EntityRemoved, EntityAdded }

	// --------------------------------------------------------------------------

	private static Array<TerrainObserver> listeners = new Array<TerrainObserver>();

	/**
	 * One position object is reused for every event and is overwritten by the next notify; a
	 * listener that keeps the position must copy it.
	 */
	private CellAddress obtainedPos = CellAddress.obtain();
	
	public void notify(TerrainEvent event, int x, int y, Object data) {
		obtainedPos.set(x, y);
		for (TerrainObserver listener : listeners) {
			listener.notify(event, obtainedPos, data);
		}
	}

	public static void addListener(TerrainObserver listener) {
		listeners.add(listener);
	}

	public static void removeListener(TerrainObserver listener) {
		// Matches by identity, so only the same listener object is removed.
		listeners.removeValue(listener, true);
	}

	// --------------------------------------------------------------------------

	@Override
	public void dispose() {
		// The list is static, so this removes all listeners, including ones added by other code.
		listeners.clear();
		CellAddress.free(obtainedPos);
	}
}
