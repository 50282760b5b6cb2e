package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import ru.selvilin.proto.main.stuff.ConditionsController;

/**
 * Scene2d group that loads the earth and object type tables when it is built. After
 * initWithGeneratedData it holds the conditions controllers for the earth types in use as child
 * actors. The static isLoaded flag says whether that step has run since the last dispose.
 */
public class TerrainDescription extends Group implements Disposable {

	private ObjectMap<String, ConditionsController> conditionsMap = new ObjectMap<String, ConditionsController>();

	private static boolean isLoaded = false;
	
	public TerrainDescription() {
		// With transform off, children are drawn without the group applying its own transform.
		setTransform(false);
		EarthType.initialize();
		ObjectType.initialize();
	}

	public void initWithGeneratedData(Array<EarthType> usedTypes) {
		Array<ConditionsController> conditions = EarthType.initWithGeneratedData(usedTypes);

		for (ConditionsController conditionsController : conditions) {
			this.addActor(conditionsController);
		}
		
		// The flag is static, so it describes the last description loaded and is not kept per
		// instance.
		isLoaded = true;
	}

	@Override
	public void dispose() {
		this.conditionsMap.clear();
		EarthType.clear();
		ObjectType.clear();
		isLoaded = false;
	}

	public static boolean isLoaded() {
		return isLoaded;
	}
}
