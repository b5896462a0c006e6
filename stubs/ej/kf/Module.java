// Stand-in for the device's ej.kf.Module: a named, versioned unit of code known to the kernel.
package ej.kf;

public class Module {
	private final String name;
	private final String version;

	Module(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
