/*
 * Holds the level's earth grid, object grid and per-cell flag bits, and serves them through static
 * accessors that go to one live instance. The constructor takes the generated arrays, fogs every
 * cell and derives the unpassable and opaque bits from both layers. Hero position events run
 * FOVcontroller, which shares flagData, marks cells as shaded and calls removeFog back for cells
 * in view. Fog is saved as run lengths and put back in mementosReady. The static methods need a
 * constructed instance that has not been disposed.
 */
package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.io.Serializable;

import ru.selvilin.proto.Saver;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.entities.HeroObservator;
import ru.selvilin.proto.main.MainScreen;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;
import ru.selvilin.proto.utils.CellAddress;

public class TerrainData extends Actor implements Disposable, HeroObservator.HeroObserver, Saver.Savable {

	/**
	 * Fog marks a cell never seen and shade a cell seen but not in view now; a cell is visible
	 * only when neither bit is set.
	 */
	public static final short unpassableFlag	= 1<<0;
	public static final short entityFlag		= 1<<1;
	public static final short fogFlag			= 1<<2;
	public static final short shadeFlag			= 1<<3;
	public static final short itemFlag			= 1<<4;
	public static final short opaqueFlag		= 1<<5;

	/**
	 * A cell is blocked when the terrain is unpassable or an entity stands on it.
	 */
	private static final short blockedFlag = unpassableFlag | entityFlag;
	private static final short shadeFogFlag = shadeFlag | fogFlag;
	
	private short[][] earthData;
	private short[][] objectsData;
	private short[][] flagData; 
	
	/**
	 * Static, so FOVcontroller and the accessors bounds-check against the current level.
	 */
	public static int sizeX;
	public static int sizeY;
	
	private static TerrainData instance;
	
	private TerrainObservator terrainObservator = new TerrainObservator();
	private FOVcontroller fovController;
	
	private LevelParams levelParams;
	
	public static class LevelParams implements Serializable {
		private static final long serialVersionUID = 1L;
		public LevelParams( TerrainFabric.LevelType levelType ){
			this.levelType = levelType;
		}
		public TerrainFabric.LevelType levelType;
		public Long seed;
	}
	
	public TerrainData(TerrainFabric.TerrainResult generatedTerrain, LevelParams params) {
		Saver.register(this);
		
		instance = this;
		this.levelParams = params;
		// The instance fields are still null at this point; the arrays are read from
		// generatedTerrain just below.
		TerrainFabric.generate(params, generatedTerrain, this.earthData, this.objectsData, this.flagData);
		
		params.seed = generatedTerrain.seed;

		sizeX = generatedTerrain.sizeX;
		sizeY = generatedTerrain.sizeY;
		earthData = generatedTerrain.earthData;
		objectsData = generatedTerrain.objectsData;
		flagData = generatedTerrain.flagData;
		
		HeroObservator.addListener(this);
		
		// FOVcontroller writes into this same array, so its shade bits show up at once through
		// isShaded and isVisible.
		fovController = new FOVcontroller(flagData);
		

		for ( int x = 0; x < sizeX; x++ ){
			for ( int y = 0; y < sizeY; y++ ){
				this.flagData[x][y] |= fogFlag;
				this.updateFlags(x, y);
			}
		}
		
		// The level parameters are saved through a second Savable under their own key, so dispose
		// has to unregister both.
		this.levelParamsSavable = new Saver.Savable() {
			@Override
			public Saver.MementoBlob save() {
				return new Saver.MementoBlob(Saver.lastLevelParamsKey, levelParams);
			}
			@Override
			public void mementosReady(boolean firstTime) {
			}
		};
		Saver.register(this.levelParamsSavable);
		
	}
	private Saver.Savable levelParamsSavable;
	
//-----------------------------------------------------------------------------------------------------
	private void updateFlags(int x, int y){
		EarthType earthType = EarthType.getByValue(earthData[x][y]);
		ObjectType objectType = ObjectType.getByValue(objectsData[x][y]);
		
		// Unpassable if either layer is unpassable, and opaque if either layer is opaque.
		if ( earthType.isPassable() && objectType.isPassable() ){
			flagData[x][y] &= ~unpassableFlag;
		} else {
			flagData[x][y] |= unpassableFlag;
		}
		if ( earthType.isOpaque() || objectType.isOpaque() ){
			flagData[x][y] |= opaqueFlag;
		} else {
			flagData[x][y] &= ~opaqueFlag;
		}
	}
	
//-----------------------------------------------------------------------------------------------------
	private void updateFOV(int x, int y){
		fovController.updateFOV(x,y);
	}
	
//-----------------------------------------------------------------------------------------------------
	@Override
	public void gotHeroEvent(HeroObservator.HeroEvent event, Object data) {
		if ( event == HeroObservator.HeroEvent.PositionChanged ){
			CellAddress pos = (CellAddress) data;
			updateFOV(pos.x,pos.y);
		}
	}

//-----------------------------------------------------------------------------------------------------
	private float _performObjectAction(int x, int y){
		ObjectType ot = getObjectData(x, y);
		float time = 0;
		
		// Callers must check hasAction first; for an object with no action getAction() is null,
		// and a switch on a null String throws NullPointerException.
		switch ( ot.getAction() ){
		case "swap":	
			ObjectType obj = ot.getObject();
			objectsData[x][y] = obj.value;
			
			this.updateFlags(x,y);
			// FOV is recomputed only when the swap changes opacity, since only then can the
			// shadows change.
			if ( ot.isOpaque() != obj.isOpaque() ){
				updateFOV(x,y);
			}
			
			// The swap costs one unit of time, returned to the caller.
			time = 1; 
			break;
		default: 
			throw new RuntimeException("undefined action: " + ot.getAction());
		}
		
		return time;
	} 
	
//-----------------------------------------------------------------------------------------------------
	@Override
	public void dispose() {
		Saver.unregister(this);
		Saver.unregister(levelParamsSavable);
		HeroObservator.removeListener(this);
		terrainObservator.dispose();
		fovController.dispose();
		instance = null;
		earthData = null;
		objectsData = null;
		flagData = null;
	}

//-----------------------------------------------------------------------------------------------------
	@Override
	public Saver.MementoBlob save() {
		// Run-length encodes fog in x-major order, starting with a fogged run. The first pass
		// counts the toggles to size the array. Example for cells fogged, fogged, clear, clear,
		// fogged: toggles at the third and fifth cells store [2, 2], and the last fogged run of 1
		// is left implied.
		boolean lastValue = true;
		int fogLength = 0;
		for ( int x = 0; x < sizeX; x++ ){
			for ( int y = 0; y < sizeY; y++ ){
				if ( lastValue != isFogged(x, y) ){
					fogLength++;
					lastValue = !lastValue;
				}
			}
		}

		int[] fogLengthArray = new int[fogLength];
		lastValue = true;
		// curr counts the cells in the current run; a run is stored only when the next run begins,
		// and a clear first cell stores a leading 0.
		int curr = 0;
		int i = 0;
		for ( int x = 0; x < sizeX; x++ ){
			for ( int y = 0; y < sizeY; y++ ){
				if ( lastValue != isFogged(x, y) ){
					lastValue = !lastValue;
					fogLengthArray[i++] = curr;
					curr = 0;
				}
				curr++;
			}
		}
		String key = levelParams.levelType == TerrainFabric.LevelType.Home ? homeKey : externalKey;
		return new Saver.MementoBlob(key, fogLengthArray);
	}
	private static final String externalKey = "terrainExternal";
	private static final String homeKey = "terrainHome";

//-----------------------------------------------------------------------------------------------------
	@Override
	public void mementosReady(boolean firstTime) {
		// On first load there is no saved fog to apply.
		if ( firstTime ){ return; }
		
		// A non-home level is not restored when the screen disposed last was MainScreen.
		if ( ZimGame.getLastDisposedScreen() == MainScreen.class 
				&& levelParams.levelType != TerrainFabric.LevelType.Home ){
			return;
		}
		
		String key = levelParams.levelType == TerrainFabric.LevelType.Home ? homeKey : externalKey; 
		Saver.MementoBlob mb = Saver.getMemento(key);
		if ( mb == null ) return;
		int[] fogLengthArray = (int[]) mb.value;
		
		boolean lastValue = true;
		int curr = 0;
		
		// Blocks alternate fogged and clear, starting with fogged; the cell index is turned back
		// into x = curr / sizeY and y = curr % sizeY, matching the order save() used.
		for ( int currentBlockLength: fogLengthArray ){
			if ( !lastValue ){
				for ( int i = 0; i < currentBlockLength; i++ ){
					int x = curr / sizeY;
					int y = curr % sizeY;
					curr++;
					removeThickFogOnly(x,y);
				}
			} else {
				curr += currentBlockLength;
			}
			lastValue = !lastValue;
		}
		
		// The last run is never stored; if the blocks end on a fogged one, the rest is clear and
		// is unfogged up to the end of the grid.
		if ( !lastValue ){
			for ( ; curr < sizeY*sizeX; curr++ ){
				int x = curr / sizeY;
				int y = curr % sizeY;
				removeThickFogOnly(x,y);
			}
		}
	}
	
//-----------------------------------------------------------------------------------------------------
	private void removeThickFogOnly(int x, int y){
		if ( (flagData[x][y] & fogFlag) == 0 ){
			return;
		}
		flagData[x][y] &= ~fogFlag;
		flagData[x][y] |= shadeFlag;
		terrainObservator.notify(TerrainObservator.TerrainEvent.FogUnvailed, x, y, null);
	}

//-----------------------------------------------------------------------------------------------------
	public static void removeFog(int x, int y){
		instance._removeFog(x, y);
	}
	/**
	 * Clears both bits and notifies only when at least one was set, so cells already visible send
	 * no repeat events.
	 */
	private void _removeFog(int x, int y){
		if ( (flagData[x][y] & shadeFogFlag) == 0 ){
			return;
		}
		flagData[x][y] &= ~shadeFogFlag;
		terrainObservator.notify(TerrainObservator.TerrainEvent.FogUnvailed, x, y, null);
	}

//-----------------------------------------------------------------------------------------------------
	public static void setEntity(int x, int y, Entity e){
		// No bounds check here, unlike isBlocked; coordinates must be on the map.
		instance.flagData[x][y] |= entityFlag;
		instance.terrainObservator.notify(TerrainObservator.TerrainEvent.EntityAdded, x, y, e);
	}
	
	public static void removeEntity(int x, int y, Entity e){
		instance.flagData[x][y] &= ~entityFlag;
		instance.terrainObservator.notify(TerrainObservator.TerrainEvent.EntityRemoved, x, y, e);
	}
//-----------------------------------------------------------------------------------------------------
	public static void setItem(int x, int y){
		instance.flagData[x][y] |= itemFlag;
	}

	public static void removeItem(int x, int y){
		instance.flagData[x][y] &= ~itemFlag;
	}
	
	public static void removeObject(CellAddress pos) {
		instance.objectsData[pos.x][pos.y] = ObjectType.None.value;
		instance.updateFlags(pos.x, pos.y);
	}

//-----------------------------------------------------------------------------------------------------
	public static float performObjectAction(int x, int y) {
		return instance._performObjectAction(x, y);
	}

//-----------------------------------------------------------------------------------------------------
	public static EarthType getEarthData(int x, int y) {
		return EarthType.getByValue(instance.earthData[x][y]);
	}
	
	public static ObjectType getObjectData(int x, int y) {
		return ObjectType.getByValue(instance.objectsData[x][y]);
	}

//-----------------------------------------------------------------------------------------------------
	public static boolean isBlocked(CellAddress pos) {
		return isBlocked(pos.x, pos.y);
	}
	
	public static boolean isBlocked(int x, int y) {
		// Off-map counts as blocked and isPassable returns false there, while isOpaque and
		// hasEntity return false off-map.
		if ( x < 0 || x >= sizeX || y < 0 || y >= sizeY ){
			return true;
		}
		
		return (instance.flagData[x][y] & blockedFlag) != 0;
	}
	
	public static boolean isPassable(CellAddress pos) {
		return isPassable(pos.x, pos.y);
	}
	
	public static boolean isPassable(int x, int y) {
		if ( x < 0 || x >= sizeX || y < 0 || y >= sizeY ){
			return false;
		}
		
		return (instance.flagData[x][y] & unpassableFlag) == 0;
	}
	
	public static boolean isOpaque(int x, int y){
		if ( x < 0 || x >= sizeX || y < 0 || y >= sizeY ){
			return false;
		}
		
		return (instance.flagData[x][y] & opaqueFlag) != 0;
	}
	
	public static boolean hasEntity(CellAddress pos) {
		return hasEntity(pos.x, pos.y);
	}
	public static boolean hasEntity(int x, int y) {
		if ( x < 0 || x >= sizeX || y < 0 || y >= sizeY ){
			return false;
		}
		
		return (instance.flagData[x][y] & entityFlag) != 0;
	}

	public static boolean isFogged(CellAddress pos) {
		return isFogged(pos.x, pos.y);
	}
	public static boolean isFogged(int x, int y) {
		// This and the getters below do not check bounds.
		return (instance.flagData[x][y] & fogFlag) != 0;
	}

	public static boolean isShaded(int x, int y) {
		return (instance.flagData[x][y] & shadeFlag) != 0;
	}

	public static boolean isVisible(int x, int y) {
		return (instance.flagData[x][y] & shadeFogFlag) == 0;
	}

	public static boolean hasLyingItem(int x, int y) {
		return (instance.flagData[x][y] & itemFlag) != 0;
	}

	public static boolean hasObjectItem(int x, int y) {
		return getObjectData(x,y).hasItem();
	}
	

	public static ItemsCatalog.ItemType getObjectItem(int x, int y) {
		return getObjectData(x,y).getItem();
	}
	
	public static boolean hasAction(int x, int y) {
		return getObjectData(x, y).hasAction();
	}
	public static String getAction(int x, int y) {
		return getObjectData(x, y).getAction();
	}
}
