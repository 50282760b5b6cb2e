/*
 * Lists the map object kinds and fills each one from terrain/objects.json with atlas texture
 * coordinates, capability bits and item or action properties. initialize() must run before any
 * getter is read, and it needs the objects atlas to be loaded in ResourceManager. TerrainData
 * keeps each object's value in its grid and turns it back into a constant through getByValue.
 * clear() drops the item and action properties, while caps and coordinates stay until the next
 * initialize().
 */
package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.proto.Constants;
import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.main.stuff.ItemsCatalog;

public enum ObjectType {
	None, Tree, Fir, Bush, Berries, SmallGold, Fern, Toadstool, DoorOpened, DoorClosed, Mushrooms, Web, Candle;
	/**
	 * Set to the ordinal, so getByValue(value) gives back the same constant; reordering the
	 * constants changes what saved or generated grids mean.
	 */
	public final short value;
	private static final ObjectType[] values = ObjectType.values();
	
	/**
	 * u..v2 are the region's texture coordinates and x..y2 its trimmed bounds in tile units; they
	 * are set only for entries that have a "region" key.
	 */
	public float u, v, u2, v2, x, y, x2, y2;
	
	/**
	 * Bit mask of the CAP_ flags below; propMap holds the item, action and swap target under
	 * ITEM_KEY, ACTION_KEY and OBJECT_KEY.
	 */
	private short caps;
	private IntMap<Object> propMap = new IntMap<Object>();
	
	private static final int ITEM_KEY = 0;
	private static final int ACTION_KEY = 1;
	private static final int OBJECT_KEY = 2;
	
	private static final short CAP_HAS_ITEM = 1;
	private static final short CAP_UNPASSABLE = 2;
	private static final short CAP_OPAQUE = 4;
	private static final short CAP_HAS_ACTION = 8;

	ObjectType(){
		this.value = (short) this.ordinal();
	}
	
	public static void initialize(){
		TextureAtlas atlas = ResourceManager.getTextureAtlas(ResourceManager.AssetType.ObjectsAtlas);
		JsonValue jsonObjects = new JsonReader().parse(Gdx.files.internal("terrain/objects.json"));
		
		// Every constant needs an entry in terrain/objects.json, or jsonObject is null here.
		// Unknown caps, actions, item or object names throw.
		for ( ObjectType ot: ObjectType.values ){
			// Reset so that calling initialize() again does not keep bits from an earlier run.
			ot.caps = 0;
			
			JsonValue jsonObject = jsonObjects.get(ot.toString());
			if ( jsonObject.has(regionKey) ){
				TextureAtlas.AtlasRegion reg = atlas.findRegion(jsonObject.getString(regionKey));
				ot.calculateUVXY(reg);
			}

			if ( jsonObject.has(hasItemKey) ){
				ItemsCatalog.ItemType itemType = ItemsCatalog.ItemType.valueOf(jsonObject.getString(hasItemKey));	
				ot.caps |= CAP_HAS_ITEM;
				ot.propMap.put(ITEM_KEY, itemType);
			}

			if ( jsonObject.has(capsKey) ){
				for ( String cap: jsonObject.get(capsKey).asStringArray() ){
					switch ( cap ){
						case "unpassable": ot.caps |= CAP_UNPASSABLE; break;
						case "opaque": ot.caps |= CAP_OPAQUE; break;
						default: throw new RuntimeException("undefined cap: " + cap); 
					}
				}
			}

			if ( jsonObject.has(actionsKey) ){
				ot.caps |= CAP_HAS_ACTION;
				
				for ( JsonValue actionNode: jsonObject.get(actionsKey) ){
					String action = actionNode.get(actionKey).asString();
					switch ( action ){
						// Only "swap" is accepted, and it stores the object to swap to; if an
						// entry lists several actions, later ones overwrite the same keys.
						case swapKey: ot.propMap.put(ACTION_KEY, action); ot.propMap.put(OBJECT_KEY, ObjectType.valueOf(actionNode.get(objectKey).asString())); break;
						default: throw new RuntimeException("undefined action: " + action); 
					}
				}
			}

			
		}
	}
	private static final String hasItemKey = "has_item";
	private static final String actionsKey = "actions";
	private static final String regionKey = "region";
	private static final String capsKey = "caps";
	private static final String swapKey = "swap";
	private static final String actionKey = "action";
	private static final String objectKey = "object";
	
//-----------------------------------------------------------------------------------------------------
	private void calculateUVXY(TextureAtlas.AtlasRegion reg){
		u = reg.getU();
		u2 = reg.getU2();
		v = reg.getV();
		v2 = reg.getV2();

		// pixel offsets scaled to tile units
		x = reg.offsetX*Constants.TILES_PER_PIXEL;
		// Right and top edges are the offset plus the packed size, both scaled from pixels to
		// tiles.
		x2 = (reg.offsetX+reg.packedWidth)*Constants.TILES_PER_PIXEL;
		y = reg.offsetY*Constants.TILES_PER_PIXEL;
		y2 = (reg.offsetY+reg.packedHeight)*Constants.TILES_PER_PIXEL;
	}

	public static final ObjectType getByValue(short value){
		// No range check: a value outside 0..ordinal count - 1 throws
		// ArrayIndexOutOfBoundsException.
		return values[value];
	}

	public boolean hasItem(){
		return (caps&CAP_HAS_ITEM) != 0;
	}
	public ItemsCatalog.ItemType getItem(){
		return (ItemsCatalog.ItemType) propMap.get(ITEM_KEY); 
	}
	public boolean hasAction(){
		return (caps&CAP_HAS_ACTION) != 0;
	}
	public String getAction(){
		return (String) propMap.get(ACTION_KEY);
	}
	public ObjectType getObject(){
		return (ObjectType) propMap.get(OBJECT_KEY);  
	}
	
	public boolean isPassable(){
		// Passable by default: only an explicit "unpassable" cap makes an object block movement.
		return (caps&CAP_UNPASSABLE) == 0;
	}
	public boolean isOpaque(){
		return (caps&CAP_OPAQUE) != 0;
	}
	
//-----------------------------------------------------------------------------------------------------
	public static void clear(){
		// Only propMap is cleared, so hasItem()/hasAction() can still be true while
		// getItem()/getAction() return null until initialize() runs again.
		for ( ObjectType ot: values ){
			ot.propMap.clear();
		}
	}
}
