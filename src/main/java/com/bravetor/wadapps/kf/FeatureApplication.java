/*
 * Backs an application with a feature and forwards its lifecycle to the kernel: start starts the
 * feature, stop uses the inherited stopFeature, uninstall asks the kernel to remove the feature,
 * and the state is converted from the feature's state.
 */
package com.bravetor.wadapps.kf;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

class FeatureApplication extends FeatureApplicationCommon {

	FeatureApplication(Feature feature) {
		super(feature);
	}

	@Override
	public void start() throws IllegalStateException, ApplicationOperationException {
		Kernel.enter();
		getModule().start();
	}

	@Override
	public void stop() throws IllegalStateException, ApplicationOperationException {
		// A feature cannot stop itself; a call made from its own context fails with an
		// AssertionError.
		if (Kernel.getContextOwner().equals(getModule())) {
			throw new AssertionError("Known-limitation: WI19706");
		}
		Kernel.enter();
		stopFeature();
	}

	@Override
	public void uninstall() throws IllegalStateException, ApplicationOperationException {
		Kernel.enter();
		Kernel.uninstall(getModule());
	}

	@Override
	public Application.State getState() {
		Kernel.enter();
		return convert(getModule().getState());
	}
}
