package ru.selvilin.proto.main.terrain.joise;

/**
 * Has a (can have?) source.
 *
 */
public abstract class SourcedModule extends Module {

	protected ScalarParameter source;

	/**
	 * Creates a default instance of this module.
	 */
	public SourcedModule() {
		// Starts as the constant 0, so get() works before any setSource call.
		source = new ScalarParameter(0d);
	}

	/**
	 * Sets the only source module for this module.
	 */
	public void setSource(double source) {
		this.source.set(source);
	}

	/**
	 * Sets the only source module for this module.
	 */
	public void setSource(Module source) {
		this.source.set(source);
	}

	/**
	 * Gets the only source module for this module.
	 */
	public ScalarParameter getSource() {
		return source;
	}

	/**
	 * Stored under the key "source". readSource must use the same key.
	 */
	protected void writeSource(ModulePropertyMap props, ModuleMap map) {
		writeScalar("source", source, props, map);
	}

	protected void readSource(ModulePropertyMap props, ModuleInstanceMap map) {
		// The setter name given here must stay in step with the setSource methods.
		readScalar("source", "setSource", props, map);
	}

}
