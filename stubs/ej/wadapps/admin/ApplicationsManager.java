// Stand-in for the ej.wadapps.admin.ApplicationsManager API: installs and finds applications.
package ej.wadapps.admin;

import java.io.IOException;
import java.io.InputStream;

public interface ApplicationsManager {
	Application install(InputStream is, String applicationIdentifier, String applicationVersion)
			throws IOException, ApplicationOperationException, UnsupportedOperationException, SecurityException;

	Application[] getInstalledApplications();

	Application getCurrentApplication();

	Application getApplication(Object o);
}
