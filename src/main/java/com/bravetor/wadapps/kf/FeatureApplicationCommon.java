/*
 * Wraps a Feature as a ModuleApplication, maps each Feature.State to the Application.State of the
 * same name, and stops the wrapped module on request.
 */
package com.bravetor.wadapps.kf;

import ej.kf.Feature;
import ej.wadapps.admin.Application;

/**
 * Application view of a Feature: maps the kernel's feature states to application states.
 */
public abstract class FeatureApplicationCommon extends ModuleApplication<Feature> {

	FeatureApplicationCommon(Feature feature) {
		super(feature);
	}

	static Application.State convert(Feature.State state) {
		switch (state) {
		case INSTALLED:
			return Application.State.INSTALLED;
		case STARTED:
			return Application.State.STARTED;
		case STOPPED:
			return Application.State.STOPPED;
		// Feature.State.UNINSTALLED lands here, while a null state throws NullPointerException at
		// the switch.
		default:
			return Application.State.UNINSTALLED;
		}
	}

	protected void stopFeature() {
		getModule().stop();
	}
}
