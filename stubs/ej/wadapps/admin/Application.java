// Stand-in for the ej.wadapps.admin.Application API: one application as its manager shows it.
package ej.wadapps.admin;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface Application {
	enum State {
		INSTALLED, STARTED, STOPPED, UNINSTALLED
	}

	InputStream getResourceAsStream(String name);

	String getProperty(String key);

	String getIdentifier();

	String getVersion();

	State getState();

	void install() throws IllegalStateException, SecurityException, ApplicationOperationException;

	void install(IProgressMonitor monitor) throws IllegalStateException, SecurityException, ApplicationOperationException;

	void start() throws IllegalStateException, ApplicationOperationException;

	void start(IProgressMonitor monitor) throws IllegalStateException, SecurityException, ApplicationOperationException;

	void stop() throws IllegalStateException, ApplicationOperationException;

	void uninstall() throws IllegalStateException, ApplicationOperationException;
}
