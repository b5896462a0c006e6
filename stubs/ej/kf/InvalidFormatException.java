// Stand-in for the device's ej.kf.InvalidFormatException: a feature stream the kernel refuses.
package ej.kf;

public class InvalidFormatException extends Exception {
	public InvalidFormatException(String message) {
		super(message);
	}
}
