/*
 * Presents a kernel module as an application that exposes its identity, resources and properties,
 * while rejecting every lifecycle operation with UnsupportedOperationException. The base state is
 * always STARTED, and the notification filter always accepts. Resources are read inside the
 * module's own context and returned to the caller through a kernel proxy. The module's properties
 * file is loaded from those resources on first use and cached.
 */
package com.bravetor.wadapps.kf;

import com.bravetor.kf.util.InputStreamProxy;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class ModuleApplication<M extends Module> implements Application {

	private static final String PROPERTIES = "/properties/";
	private static final String APPLICATION_PROPERTIES = ".application.system.properties";

	private M module;
	/**
	 * This is set only after a successful load; after a failed load it stays null, so the next
	 * getProperty call tries again.
	 */
	private Properties properties;

	ModuleApplication(M module) {
		this.module = module;
	}

	M getModule() {
		return module;
	}

	protected void setModule(M module) {
		this.module = module;
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		if (!getState().equals(State.STARTED)) {
			throw new IllegalStateException();
		}

		Module contextOwner = Kernel.getContextOwner();
		Kernel.enter();
		String clonedName;
		try {
			// The name is cloned into the module's ownership before module code uses it. If
			// cloning is refused, the method returns null.
			clonedName = Kernel.clone(name, this.module);
		} catch (CloneNotSupportedException e) {
			return null;
		}

		// Loads the resource within the module's context, then stores it back in the kernel context.
		class GetResourceAsStream implements Runnable {
			private InputStream inputStream;

			@Override
			public void run() {
				InputStream inputStream = getClass().getResourceAsStream(clonedName);
				Kernel.enter();
				this.inputStream = inputStream;
			}
		}

		GetResourceAsStream getResourceAsStream = new GetResourceAsStream();
		Kernel.runUnderContext(this.module, getResourceAsStream);
		// The caller receives a proxy owned by its own context rather than the module's stream
		// itself.
		return new InputStreamProxy(Kernel.newProxy(getResourceAsStream.inputStream, contextOwner));
	}

	@Override
	public String getProperty(final String key) {
		if (!getState().equals(State.STARTED)) {
			throw new IllegalStateException();
		}

		if (properties == null) {
			Kernel.enter();
			// For example, a module named demo reads
			// /properties/demo.application.system.properties, and try-with-resources closes the
			// stream once loading finishes.
			try (InputStream inputStream = getResourceAsStream(PROPERTIES + module.getName() + APPLICATION_PROPERTIES)) {
				Properties loadedProperties = new Properties();
				loadedProperties.load(inputStream);
				this.properties = loadedProperties;
			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING,
						"Missing " + PROPERTIES + module.getName() + APPLICATION_PROPERTIES, e);
				// On a read failure the warning is logged and null is returned, and the cache
				// stays empty.
				return null;
			}
		}
		return properties.getProperty(key);
	}

	@Override
	public String getIdentifier() {
		Kernel.enter();
		return module.getName();
	}

	@Override
	public String getVersion() {
		Kernel.enter();
		return module.getVersion();
	}

	@Override
	public State getState() {
		// Because this always returns STARTED, the state guards in getResourceAsStream and
		// getProperty reject only when a subclass reports another state.
		return State.STARTED;
	}

	@Override
	public void install() throws IllegalStateException, SecurityException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void install(IProgressMonitor monitor) throws IllegalStateException, SecurityException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start() throws IllegalStateException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(IProgressMonitor monitor) throws IllegalStateException, SecurityException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() throws IllegalStateException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void uninstall() throws IllegalStateException, ApplicationOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Subclasses may override this to suppress a transition. Returning true passes every state
	 * change on to the lifecycle listener.
	 */
	boolean notifyApplicationState(Feature.State state, Feature.State previousState) {
		return true;
	}
}
