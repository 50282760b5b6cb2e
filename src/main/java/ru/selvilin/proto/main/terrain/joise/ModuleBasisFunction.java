/*
 * Adapts the Joise library's basis function to a seedable module. The enum maps each local basis
 * type to the library's type, setSeed keeps the inherited seed and the library object in step, and
 * get samples the library noise directly.
 */
package ru.selvilin.proto.main.terrain.joise;

/**
 * Seeded basis noise in about [-1, 1], handed on to the Joise library's basis function.
 */
public class ModuleBasisFunction extends SeedableModule {

	public enum BasisType {
		SIMPLEX(com.sudoplay.joise.module.ModuleBasisFunction.BasisType.SIMPLEX);

		private final com.sudoplay.joise.module.ModuleBasisFunction.BasisType libraryType;

		BasisType(com.sudoplay.joise.module.ModuleBasisFunction.BasisType libraryType) {
			this.libraryType = libraryType;
		}
	}

	private final com.sudoplay.joise.module.ModuleBasisFunction basis = new com.sudoplay.joise.module.ModuleBasisFunction();

	/**
	 * Pushes the inherited seed into the library basis at construction, so both start with the
	 * same seed before any setSeed call.
	 */
	public ModuleBasisFunction() {
		setSeed(seed);
	}

	public void setType(BasisType type) {
		basis.setType(type.libraryType);
	}

	@Override
	public void setSeed(long seed) {
		super.setSeed(seed);
		basis.setSeed(seed);
	}

	@Override
	public double get(double x, double y) {
		return basis.get(x, y);
	}
}
