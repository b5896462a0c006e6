/*
 * Exercises ApplicationsManagerKFDefault against the in-memory ej.kf kernel by installing features
 * from small name=/version= property texts and checking what the manager and its applications
 * report. Context-dependent answers are checked by switching the per-thread context owner with
 * Kernel.runUnderContext and by cloning strings into a feature. Features, listeners and clones all
 * sit in one static kernel, so nothing a test installs is cleared before the next test.
 */
package com.bravetor.wadapps.kf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ej.kf.Kernel;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationOperationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

// The kernel stand-in is static: each test installs features of its own names.
class ApplicationsManagerKFDefaultTest {
	/**
	 * JUnit Jupiter builds a new test instance per method by default, so each test gets its own
	 * manager, yet every manager sees the same loaded features.
	 */
	private final ApplicationsManagerKFDefault manager = new ApplicationsManagerKFDefault();

	private static InputStream descriptor(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	/**
	 * The descriptor and the arguments carry the same name and version 1.0, so calling this twice
	 * with one name is refused by the kernel as a duplicate pair.
	 */
	private ModuleApplication<?> install(String name) throws Exception {
		return manager.install(descriptor("name=" + name + "\nversion=1.0"), name, "1.0");
	}

	private List<Application> installed() {
		return Arrays.asList(manager.getInstalledApplications());
	}

	@Test
	void createListsFeaturesAlreadyLoaded() throws Exception {
		// Loads a feature straight into the kernel before this manager exists, to show that a new
		// manager picks up features that are already loaded.
		Kernel.install(descriptor("name=preloaded\nversion=1.0"));
		Application[] apps = new ApplicationsManagerKFDefault().getInstalledApplications();
		assertTrue(Arrays.stream(apps).anyMatch(app -> app.getIdentifier().equals("preloaded")));
	}

	@Test
	void installGivesTheApplicationAndRefusesBadStreams() throws Exception {
		ModuleApplication<?> app = install("installed");
		assertEquals(Application.State.INSTALLED, app.getState());
		// The same name and version again: Kernel.install throws AlreadyLoadedFeatureException,
		// which the manager must report as ApplicationOperationException.
		assertThrows(ApplicationOperationException.class, () -> install("installed"));
		// With no version key, Kernel.install throws InvalidFormatException, which must also come
		// out as ApplicationOperationException.
		assertThrows(ApplicationOperationException.class,
				() -> manager.install(descriptor("name=noversion"), "noversion", null));
	}

	@Test
	void installedApplicationsHoldEveryKnownApplication() throws Exception {
		Application app = install("listed");
		Application kernel = manager.getCurrentApplication();
		// The list must hold the kernel's own application as well as installed features.
		assertTrue(installed().containsAll(List.of(app, kernel)));
	}

	@Test
	void currentApplicationFollowsTheContext() throws Exception {
		ModuleApplication<?> app = install("current");
		// Outside runUnderContext the thread's context owner is the kernel module, so the current
		// application must wrap exactly that module.
		assertSame(Kernel.getContextOwner(), ((ModuleApplication<?>) manager.getCurrentApplication()).getModule());
		Application[] current = new Application[1];
		// The one-element array lets the lambda pass its result out, and runUnderContext restores
		// the kernel as owner afterwards.
		Kernel.runUnderContext(app.getModule(), () -> current[0] = manager.getCurrentApplication());
		assertSame(app, current[0]);
	}

	@Test
	void applicationOfAnObjectIsItsOwners() throws Exception {
		ModuleApplication<?> app = install("owner");
		String cloned = Kernel.clone("data", app.getModule());
		assertSame(app, manager.getApplication(cloned));
		// This proxy's owner is the kernel, yet the expected answer is the feature, so the owner
		// must come from the referenced clone rather than from the proxy.
		assertSame(app, manager.getApplication(Kernel.newProxy(cloned, Kernel.getContextOwner())));
		// A proxy whose reference is null must give no application.
		assertNull(manager.getApplication(Kernel.newProxy(null, app.getModule())));
	}

	@Test
	void lifecycleFollowsTheKernel() throws Exception {
		ModuleApplication<?> app = install("lifecycle");
		// A freshly installed feature cannot stop, because Feature.move accepts STOPPED only from
		// STARTED.
		assertThrows(IllegalStateException.class, app::stop);
		app.start();
		assertEquals(Application.State.STARTED, app.getState());
		// Kernel.uninstall accepts only INSTALLED or STOPPED, so a started application must
		// refuse.
		assertThrows(IllegalStateException.class, app::uninstall);
		// Stopping from inside the feature's own context must fail with an AssertionError, and the
		// feature must stay STARTED, since the stop that follows still succeeds.
		Kernel.runUnderContext(app.getModule(), () -> assertThrows(AssertionError.class, app::stop));
		app.stop();
		assertEquals(Application.State.STOPPED, app.getState());
		app.uninstall();
		assertEquals(Application.State.UNINSTALLED, app.getState());
		// Uninstalling removes the feature from the kernel's list, so the manager must no longer
		// report it.
		assertFalse(installed().contains(app));
	}

	@Test
	void listenersHearEachChangeOnceUntilRemoved() throws Exception {
		List<String> heard = new ArrayList<>();
		ApplicationLifecycleListener listener = app -> heard.add(app.getIdentifier() + " " + app.getState());
		manager.addApplicationLifecycleListener(listener);
		// The listener is added twice, but the expected list holds each change once, so duplicates
		// must not double notifications.
		manager.addApplicationLifecycleListener(listener);
		ModuleApplication<?> app = install("listened");
		app.start();
		app.stop();
		app.uninstall();
		// Only three entries are expected, so the uninstall must produce no notification.
		assertEquals(List.of("listened INSTALLED", "listened STARTED", "listened STOPPED"), heard);
		manager.removeApplicationLifecycleListener(listener);
		// After removal, installing and starting another application must add nothing to the list.
		install("unheard").start();
		assertEquals(3, heard.size());
	}

	@Test
	void identityIsTheModulesNameAndVersion() throws Exception {
		Application app = manager.install(descriptor("name=identity\nversion=2.5"), "identity", "2.5");
		assertEquals("identity", app.getIdentifier());
		assertEquals("2.5", app.getVersion());
	}

	@Test
	void resourcesAreServedWhileStarted() throws Exception {
		ModuleApplication<?> app = install("resources");
		String name = "/properties/weather.application.system.properties";
		// The resource is refused while the application is only INSTALLED.
		assertThrows(IllegalStateException.class, () -> app.getResourceAsStream(name));
		app.start();
		assertTrue(new String(app.getResourceAsStream(name).readAllBytes()).contains("city=Paris"));
	}

	@Test
	void propertiesComeFromTheApplicationsFileAndAMissingOneIsTriedAgain() throws Exception {
		ModuleApplication<?> weather = install("weather");
		// nofile has no properties file, unlike weather, whose file holds city=Paris.
		ModuleApplication<?> missing = install("nofile");
		assertThrows(IllegalStateException.class, () -> weather.getProperty("city"));
		weather.start();
		missing.start();
		assertEquals("Paris", weather.getProperty("city"));
		List<LogRecord> warnings = new ArrayList<>();
		Logger logger = Logger.getLogger(FeatureApplication.class.getName());
		// The handler is attached only after both starts, so the count below covers only the two
		// lookups on the missing file.
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		assertNull(missing.getProperty("city"));
		assertNull(missing.getProperty("city"));
		// Each lookup logs one warning, so a missing file is not remembered and every getProperty
		// tries to load it again.
		assertEquals(2, warnings.size());
	}

	@Test
	void kernelApplicationIsAlwaysStartedAndRefusesLifecycle() {
		Application kernel = manager.getCurrentApplication();
		assertEquals(Application.State.STARTED, kernel.getState());
		// The kernel's application is always STARTED, and every lifecycle call on it throws
		// UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, kernel::install);
		assertThrows(UnsupportedOperationException.class, kernel::start);
		assertThrows(UnsupportedOperationException.class, kernel::stop);
		assertThrows(UnsupportedOperationException.class, kernel::uninstall);
	}

	@Test
	void subclassHooksFindPutAndDropEntries() throws Exception {
		ModuleApplication<?> app = install("hooked");
		assertTrue(manager.findModule("hooked", "1.0"));
		// Matching needs both name and version, so the same name at 2.0 is not found.
		assertFalse(manager.findModule("hooked", "2.0"));
		// The feature stays loaded in the kernel throughout, yet after removeModule the pair is
		// not found, and putApplication makes it found again.
		manager.removeModule(app.getModule());
		assertFalse(manager.findModule("hooked", "1.0"));
		manager.putApplication(app.getModule(), app);
		assertTrue(manager.findModule("hooked", "1.0"));
	}
}
