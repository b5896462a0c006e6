// Stand-in for the device's ej.kf.Feature: an application loaded at run time, with its kernel state.
package ej.kf;

import java.util.Arrays;

public class Feature extends Module {
	public enum State {
		INSTALLED, STARTED, STOPPED, UNINSTALLED
	}

	private volatile State state = State.INSTALLED;

	Feature(String name, String version) {
		super(name, version);
	}

	public State getState() {
		return state;
	}

	public void start() {
		Kernel.changed(this, move(State.STARTED, State.INSTALLED, State.STOPPED));
	}

	public void stop() {
		Kernel.changed(this, move(State.STOPPED, State.STARTED));
	}

	// Takes the feature to the new state from one of the allowed ones and gives the state it left.
	synchronized State move(State to, State... from) {
		State previous = state;
		if (!Arrays.asList(from).contains(previous)) {
			throw new IllegalStateException(getName() + " is " + previous);
		}
		state = to;
		return previous;
	}
}
