// Stand-in for the device's ej.kf.FeatureStateListener: told of each feature state change.
package ej.kf;

public interface FeatureStateListener {
	void stateChanged(Feature feature, Feature.State previousState);
}
