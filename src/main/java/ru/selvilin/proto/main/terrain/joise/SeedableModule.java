package ru.selvilin.proto.main.terrain.joise;

/**
 * A useful module baseclass that handles seeds and dotless file IDs.
 *
 */
public abstract class SeedableModule extends Module {

	/** The seed to use when getting values */
	protected long seed;
	/** The provided seed name by the user */
	protected String seedName;

	/**
	 * Creates a default instance of this module.
	 */
	public SeedableModule() {
		super();
		// With no setSeed call, every module shares the seed 10000.
		this.seed = 10000;
	}

	/**
	 * Sets the seed value for this module.
	 */
	public void setSeed(long seed) {
		this.seed = seed;
	}

	/**
	 * Gets the seed value for this module.
	 */
	public long getSeed() {
		return seed;
	}

	/**
	 * Sets the seed name for this module.
	 */
	public void setSeedName(String name) {
		this.seedName = name;
	}

	/**
	 * Gets the seed name for this module.
	 */
	public String getSeedName() {
		return seedName;
	}

	/**
	 * Gets whether a seed name was given.
	 */
	public boolean hasSeedName() {
		return (seedName != null);
	}

	/**
	 * A missing seedName keeps the current name, but "seed" is always read and applied.
	 */
	protected void readSeed(ModulePropertyMap props) {
		String sn = (String) props.get("seedName");
		if (sn != null)
			this.seedName = sn;

		setSeed(props.getAsLong("seed"));
	}

	protected void writeSeed(ModulePropertyMap props) {
		// No seedName is written when it is null, so reading it back leaves the name unset.
		if (seedName != null)
			props.put("seedName", seedName);

		props.put("seed", seed);
	}

}
