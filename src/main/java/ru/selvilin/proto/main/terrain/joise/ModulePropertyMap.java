package ru.selvilin.proto.main.terrain.joise;

import java.util.HashMap;

/**
 * The properties of one module by name.
 */
public class ModulePropertyMap extends HashMap<String, Object> {

	public long getAsLong(String key) {
		return Long.parseLong(String.valueOf(get(key)));
	}
}
