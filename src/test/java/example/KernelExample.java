/*
 * Runs a console demonstration of ApplicationsManagerKFDefault against the kernel. It preloads one
 * feature, installs and starts two more, reads properties and a resource, and shows the current
 * and owning application following the context. It then stops and uninstalls one feature and shows
 * an install being refused. A listener added before the installs prints every state change it
 * hears. The feature helper searches the kernel's loaded list by name and gives null when nothing
 * matches.
 */
package example;

import com.bravetor.wadapps.kf.ApplicationsManagerKFDefault;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Plays the kernel: creates the manager and drives features through it.
 */
public class KernelExample {

	public static void main(String[] args) throws Exception {
		// Installed before the manager is created, so the first listing shows clock taken from the
		// kernel's already-loaded features.
		Kernel.install(descriptor("name=clock\nversion=1.0"));
		ApplicationsManagerKFDefault manager = new ApplicationsManagerKFDefault();
		list("Loaded before the manager", manager);

		manager.addApplicationLifecycleListener(
				app -> System.out.println("  heard: " + app.getIdentifier() + " is " + app.getState()));
		Application weather = manager.install(descriptor("name=weather\nversion=2.1"), "weather", "2.1");
		Application news = manager.install(descriptor("name=news\nversion=1.0"), "news", "1.0");
		weather.start();
		news.start();
		list("Installed", manager);

		System.out.println("weather city: " + weather.getProperty("city"));
		// news has no properties file, so this prints null, and a warning is logged, as the test
		// shows for a missing file.
		System.out.println("news city (no properties file): " + news.getProperty("city"));
		InputStream resource = weather.getResourceAsStream("/properties/weather.application.system.properties");
		System.out.println("weather resource: " + new String(resource.readAllBytes()).trim().replace('\n', ' '));

		System.out.println("current from kernel code: " + manager.getCurrentApplication().getIdentifier());
		Feature newsFeature = feature("news");
		Kernel.runUnderContext(newsFeature, () -> System.out
				.println("current from news's context: " + manager.getCurrentApplication().getIdentifier()));
		// The kernel records news as the copy's owner, so getApplication names news even though
		// the kernel code made the copy.
		String cloned = Kernel.clone("headline", newsFeature);
		System.out.println("owner of a string cloned for news: " + manager.getApplication(cloned).getIdentifier());

		news.stop();
		news.uninstall();
		list("After news is uninstalled", manager);

		try {
			// With no version key, Kernel.install throws InvalidFormatException, and the manager
			// passes it on as ApplicationOperationException, which is printed here.
			manager.install(descriptor("name=broken"), "broken", null);
		} catch (ApplicationOperationException e) {
			System.out.println("install without a version: " + e);
		}
	}

	private static InputStream descriptor(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	private static Feature feature(String name) {
		for (Feature feature : Kernel.getAllLoadedFeatures()) {
			if (feature.getName().equals(name)) {
				return feature;
			}
		}
		return null;
	}

	private static void list(String title, ApplicationsManagerKFDefault manager) {
		System.out.println(title + ":");
		for (Application app : manager.getInstalledApplications()) {
			System.out.println("  " + app.getIdentifier() + " " + app.getVersion() + " " + app.getState());
		}
	}
}
