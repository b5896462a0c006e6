// Stand-in for the device's ej.kf.Proxy: a reference handed to another module's owner.
package ej.kf;

public class Proxy<T> {
	private final T reference;
	final Module owner;

	Proxy(T reference, Module owner) {
		this.reference = reference;
		this.owner = owner;
	}

	public T getReference() {
		return reference;
	}
}
