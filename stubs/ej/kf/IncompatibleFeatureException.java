// Stand-in for the device's ej.kf.IncompatibleFeatureException: declared by install, never thrown here.
package ej.kf;

public class IncompatibleFeatureException extends Exception {
}
