// Stand-in for the ej.wadapps.admin.ApplicationLifecycleListener API: told when an application's state changes.
package ej.wadapps.admin;

public interface ApplicationLifecycleListener {
	void stateChanged(Application application);
}
