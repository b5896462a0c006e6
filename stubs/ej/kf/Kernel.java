// Stand-in for the device's ej.kf kernel runtime: features are read from a properties text and kept in memory.
package ej.kf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps installed features in an in-memory list and tells every registered listener of each
 * change. An object's owner is set only by clone and newProxy, so getOwner reports the kernel for
 * every other object, even one created inside runUnderContext. On the device, by contrast, an
 * object belongs to the module whose context allocated it.
 */
public class Kernel {
	private static final Module KERNEL = new Module("kernel", "1.0");
	private static final List<Feature> features = new CopyOnWriteArrayList<>();
	private static final List<FeatureStateListener> listeners = new CopyOnWriteArrayList<>();
	private static final Map<Object, Module> clones = Collections.synchronizedMap(new IdentityHashMap<>());
	private static final ThreadLocal<Module> context = ThreadLocal.withInitial(() -> KERNEL);

	// On the device this switches the current context to the kernel; this stand-in changes nothing.
	public static void enter() {
	}

	public static Feature[] getAllLoadedFeatures() {
		return features.toArray(new Feature[0]);
	}

	// Reads a properties text with the feature's name and version.
	public static synchronized Feature install(InputStream is) throws IOException, InvalidFormatException,
			IncompatibleFeatureException, AlreadyLoadedFeatureException {
		Properties descriptor = new Properties();
		descriptor.load(is);
		String name = descriptor.getProperty("name");
		String version = descriptor.getProperty("version");
		if (name == null || version == null) {
			throw new InvalidFormatException("name and version are required");
		}
		for (Feature loaded : features) {
			if (loaded.getName().equals(name) && loaded.getVersion().equals(version)) {
				throw new AlreadyLoadedFeatureException(name + " " + version);
			}
		}
		Feature feature = new Feature(name, version);
		features.add(feature);
		changed(feature, null);
		return feature;
	}

	public static synchronized void uninstall(Feature feature) {
		Feature.State previous = feature.move(Feature.State.UNINSTALLED, Feature.State.INSTALLED, Feature.State.STOPPED);
		features.remove(feature);
		changed(feature, previous);
	}

	static void changed(Feature feature, Feature.State previousState) {
		for (FeatureStateListener listener : listeners) {
			listener.stateChanged(feature, previousState);
		}
	}

	public static void addFeatureStateListener(FeatureStateListener listener) {
		listeners.add(listener);
	}

	public static void removeFeatureStateListener(FeatureStateListener listener) {
		listeners.remove(listener);
	}

	public static Module getContextOwner() {
		return context.get();
	}

	public static void runUnderContext(Module module, Runnable runnable) {
		Module before = context.get();
		context.set(module);
		try {
			runnable.run();
		} finally {
			context.set(before);
		}
	}

	// Only strings can be copied into another module here.
	public static <T> T clone(T object, Module owner) throws CloneNotSupportedException {
		if (!(object instanceof String)) {
			throw new CloneNotSupportedException();
		}
		@SuppressWarnings("unchecked")
		T copy = (T) new String((String) object);
		clones.put(copy, owner);
		return copy;
	}

	public static <T> Proxy<T> newProxy(T reference, Module owner) {
		return new Proxy<>(reference, owner);
	}

	public static Module getOwner(Object object) {
		Module owner = object instanceof Proxy ? ((Proxy<?>) object).owner : clones.get(object);
		return owner == null ? KERNEL : owner;
	}
}
