/*
 * Installs features from input streams, drops a feature's wrapper once the kernel reports it
 * uninstalled, and relays feature state changes to application lifecycle listeners. The manager
 * registers itself as a kernel feature state listener when constructed. Each lifecycle listener is
 * wrapped in its own kernel listener, which is kept in a map so it can be unregistered later.
 */
package com.bravetor.wadapps.kf;

import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ApplicationsManagerKFDefault extends ApplicationsManagerKFCommon implements FeatureStateListener {
	/**
	 * This maps each lifecycle listener to the kernel listener created for it, and is used only
	 * inside the two synchronized listener methods.
	 */
	private final Map<ApplicationLifecycleListener, FeatureStateListener> listeners = new HashMap<>();

	public ApplicationsManagerKFDefault() {
		Kernel.addFeatureStateListener(this);
	}

	@Override
	public ModuleApplication<?> install(InputStream is, String applicationIdentifier, String applicationVersion)
			throws IOException, ApplicationOperationException, UnsupportedOperationException, SecurityException {
		Kernel.enter();
		try {
			Feature feature = Kernel.install(is);

			return getApplication(feature);
		} catch (InvalidFormatException | IncompatibleFeatureException | AlreadyLoadedFeatureException e) {
			throw new ApplicationOperationException(e);
		}
	}

	public synchronized void addApplicationLifecycleListener(final ApplicationLifecycleListener appLifecycleListener) {
		// Removing first means that adding the same listener twice leaves a single kernel
		// registration rather than two.
		removeApplicationLifecycleListener(appLifecycleListener);
		Kernel.enter();
		FeatureStateListener featureStateListener = new FeatureStateListener() {
			@Override
			public void stateChanged(Feature feature, Feature.State previousState) {
				ModuleApplication<?> application = getApplication(feature);
				if (application != null) {
					// The wrapper decides whether this transition is reported; the base
					// ModuleApplication accepts every transition.
					if (application.notifyApplicationState(feature.getState(), previousState)) {
						appLifecycleListener.stateChanged(application);
					}
				}
			}
		};
		listeners.put(appLifecycleListener, featureStateListener);
		Kernel.addFeatureStateListener(featureStateListener);
	}

	public synchronized void removeApplicationLifecycleListener(
			final ApplicationLifecycleListener appLifecycleListener) {
		Kernel.enter();
		FeatureStateListener oldFeatureStateListener = listeners.remove(appLifecycleListener);
		if (oldFeatureStateListener != null) {
			Kernel.removeFeatureStateListener(oldFeatureStateListener);
		}
	}


	@Override
	protected FeatureApplicationCommon createFeatureApplication(Feature feature) {
		Kernel.enter();
		return new FeatureApplication(feature);
	}

	@Override
	public void stateChanged(Feature feature, Feature.State previousState) {
		if (feature.getState() == Feature.State.UNINSTALLED) {
			// Once the entry is gone, getApplication returns null for this feature instead of
			// creating a new wrapper.
			removeModule(feature);
		}
	}
}
