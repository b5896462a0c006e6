/*
 * Keeps one application wrapper per kernel module, keyed by module, and answers application
 * lookups from that map. The constructor seeds it with a wrapper for each feature loaded at that
 * moment. getApplication(Module) then creates missing wrappers lazily, using the subclass factory
 * for features and a plain ModuleApplication for other modules. Lookups by object or by calling
 * context first resolve the owning module and then go through that same lazy path.
 */
package com.bravetor.wadapps.kf;

import com.bravetor.kf.util.RunnableWithResult;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.kf.Proxy;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ApplicationsManagerKFCommon implements ApplicationsManager {
	/**
	 * Every method except the constructor touches this map only while holding its monitor, so
	 * subclass updates share one lock.
	 */
	private final Map<Module, ModuleApplication<?>> apps;

	public ApplicationsManagerKFCommon() {
		this.apps = new HashMap<>();
		for (Feature feature : Kernel.getAllLoadedFeatures()) {
			// This runs the abstract factory from the constructor, before any subclass field
			// initializers have run.
			apps.put(feature, createFeatureApplication(feature));
		}
	}

	protected ModuleApplication<?> getApplication(Module module) {
		Kernel.enter();
		synchronized (apps) {
			ModuleApplication<?> moduleApp = apps.get(module);
			if (moduleApp == null) {
				if (module instanceof Feature) {
					// An uninstalled feature yields null and gets no wrapper, so an entry dropped
					// by removeModule is not recreated.
					if (((Feature) module).getState() == Feature.State.UNINSTALLED) {
						return null;
					}
					moduleApp = createFeatureApplication((Feature) module);
				} else {
					moduleApp = new ModuleApplication<>(module);
				}
				apps.put(module, moduleApp);
			}
			return moduleApp;
		}
	}


 protected void removeModule(Module module) {
 synchronized (apps) {
 apps.remove(module);
 }
 }

 protected void putApplication(Module module, ModuleApplication<?> application) {
 synchronized (apps) {
 apps.put(module, application);
 }
 }

	protected boolean findModule(String name, String version) {
		Kernel.enter();
		synchronized (apps) {
			Iterator<Module> it = apps.keySet().iterator();
			while (it.hasNext()) {
				Module module = it.next();
				// A module matches only if both its name and its version are equal, and only
				// modules already in the map are checked.
				if (module.getName().equals(name) && module.getVersion().equals(version)) {
					return true;
				}
			}
			return false;
		}
	}

	protected abstract FeatureApplicationCommon createFeatureApplication(Feature feature);

	@Override
	public Application[] getInstalledApplications() {
		Module callerOwner = Kernel.getContextOwner();
		Application[] result;
		Kernel.enter();
		synchronized (apps) {
			// The returned array is allocated in the caller's context so that the caller owns it.
			RunnableWithResult<Application[]> r = new RunnableWithResult<Application[]>() {
				@Override
				protected Application[] runWithResult() {
					return new Application[apps.size()];
				}
			};
			Kernel.runUnderContext(callerOwner, r);
			result = r.getResult();
			// toArray fills the caller-owned array in place because its length equals the map
			// size. Every mutation takes the same lock, so the size cannot change in between.
			apps.values().toArray(result);
		}
		return result;
	}

	@Override
	public Application getCurrentApplication() {
		Module currentModule = Kernel.getContextOwner();
		return getApplication(currentModule);
	}

	@Override
	public Application getApplication(Object o) {
		Kernel.enter();
		if (o instanceof Proxy) {
			// A proxy is unwrapped so that the real target's owner is found. A proxy whose target
			// is gone yields null.
			o = ((Proxy) o).getReference();
			if (o == null) {
				return null;
			}
		}
		Module module = Kernel.getOwner(o);
		return getApplication(module);
	}
}
