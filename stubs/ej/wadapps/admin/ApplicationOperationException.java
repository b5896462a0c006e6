// Stand-in for the ej.wadapps.admin.ApplicationOperationException API: an operation the platform refused.
package ej.wadapps.admin;

public class ApplicationOperationException extends Exception {
	public ApplicationOperationException(Throwable cause) {
		super(cause);
	}
}
