package ru.selvilin.proto.main.terrain.joise;

/**
 * Samples its source at the point scaled by the domain scale, so a scale below 1 stretches the
 * source's features.
 */
public class ModuleScaleDomain extends SourcedModule {

	private double scaleX = 1, scaleY = 1;

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	@Override
	public double get(double x, double y) {
		return source.get(x * scaleX, y * scaleY);
	}
}
