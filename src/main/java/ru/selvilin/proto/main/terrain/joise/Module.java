package ru.selvilin.proto.main.terrain.joise;

import java.lang.reflect.Method;

/**
 * Base of the noise modules: a value for every point of the domain. Only the 2D get has to give
 * values; the other dimensions are not sampled by the program.
 */
public abstract class Module {

	private static long nextId = 0;

	/** Unique per instance, used to refer to a module in a property map. */
	private final String id = "func_" + (nextId++);

	public abstract double get(double x, double y);

	public double get(double x, double y, double z) {
		throw new JoiseException("3D is not supported by " + id);
	}

	public double get(double x, double y, double z, double w) {
		throw new JoiseException("4D is not supported by " + id);
	}

	public double get(double x, double y, double z, double w, double u, double v) {
		throw new JoiseException("6D is not supported by " + id);
	}

	public String getId() {
		return id;
	}

	/**
	 * Stores a module parameter by the module's id, remembering the module in the map; a constant
	 * is stored as its value.
	 */
	protected void writeScalar(String key, ScalarParameter scalar, ModulePropertyMap props, ModuleMap map) {
		if (scalar.isModule()) {
			Module module = scalar.getModule();
			map.put(module.getId(), module);
			props.put(key, module.getId());
		} else {
			props.put(key, scalar.getValue());
		}
	}

	/**
	 * Reads what writeScalar stored and hands it to the named setter: the module with that id from
	 * the map, or else the value as a double.
	 */
	protected void readScalar(String key, String setterName, ModulePropertyMap props, ModuleInstanceMap map) {
		Object value = props.get(key);
		try {
			if (map.containsKey(value)) {
				Method setter = getClass().getMethod(setterName, Module.class);
				setter.invoke(this, map.get(value));
			} else {
				Method setter = getClass().getMethod(setterName, double.class);
				setter.invoke(this, Double.parseDouble(String.valueOf(value)));
			}
		} catch (Exception e) {
			throw new JoiseException("can't read " + key + " with " + setterName, e);
		}
	}
}
