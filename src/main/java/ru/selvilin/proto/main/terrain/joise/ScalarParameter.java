package ru.selvilin.proto.main.terrain.joise;

/**
 * Provides an aggregated method of getting a value from a
 * constant or a module.
 *
 */
public class ScalarParameter {

	/**
	 * Non-null means the module is used. Null means the constant in value is used.
	 */
	private Module module;
	private double value;

	/**
	 * Creates a parameter with the specified source.
	 */
	public ScalarParameter(Module source) {
		this.set(source);
	}

	/**
	 * Creates a parameter with the specified value.
	 */
	public ScalarParameter(double source) {
		this.set(source);
	}

	/**
	 * Sets this parameter to the specified source.
	 */
	public void set(Module source) {
		// The old constant is kept, but get() ignores it while a module is set.
		this.module = source;
	}

	/**
	 * Sets this parameter to the specified value.
	 */
	public void set(double source) {
		// Clears the module, so later reads return this constant.
		this.module = null;
		this.value = source;
	}

	/**
	 * Gets whether or not this parameter is aggregating a module.
	 */
	public boolean isModule() {
		return (this.module != null);
	}

	/**
	 * Gets the source module associated with this parameter.
	 * If the parameter is a constant, null is returned.
	 */
	public Module getModule() {
		return module;
	}

	/**
	 * Gets the value that this module is aggregating.
	 * If this parameter is a module, the value returned is undefined.
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Gets the value of this parameter at the specified coordinates.
	 *
	 * @see Module
	 */
	public double get(double x, double y) {
		// A module's output depends on the coordinates. A constant returns the same value
		// everywhere.
		if (module != null)
			return module.get(x, y);
		else
			return value;
	}

	/**
	 * Gets the value of this parameter at the specified coordinates.
	 *
	 * @see Module
	 */
	public double get(double x, double y, double z) {
		if (module != null)
			return module.get(x, y, z);
		else
			return value;
	}

	/**
	 * Gets the value of this parameter at the specified coordinates.
	 *
	 * @see Module
	 */
	public double get(double x, double y, double z, double w) {
		if (module != null)
			return module.get(x, y, z, w);
		else
			return value;
	}

	/**
	 * Gets the value of this parameter at the specified coordinates.
	 *
	 * @see Module
	 */
	public double get(double x, double y, double z, double w, double u, double v) {
		if (module != null)
			return module.get(x, y, z, w, u, v);
		else
			return value;
	}

	/**
	 * Gets this parameter's representation in string form.
	 */
	@Override
	public String toString() {
		// A module is shown by its id and a constant by its number.
		if (module != null)
			return module.getId();
		else
			return String.valueOf(value);
	}

}
