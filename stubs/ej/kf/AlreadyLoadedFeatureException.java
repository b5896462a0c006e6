// Stand-in for the device's ej.kf.AlreadyLoadedFeatureException: a feature stream the kernel refuses.
package ej.kf;

public class AlreadyLoadedFeatureException extends Exception {
	public AlreadyLoadedFeatureException(String message) {
		super(message);
	}
}
