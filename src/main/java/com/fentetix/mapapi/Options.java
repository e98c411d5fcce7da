/*
 * Abstract contract only; toJavaScriptString is protected, so outside the package and its
 * subclasses only cloneOptions and merge can be called.
 */
package com.fentetix.mapapi;

/**
 * Base of the option classes: each is serialized to a script object literal, copied and merged.
 */
public abstract class Options {

	protected abstract String toJavaScriptString();

	public abstract Options cloneOptions();

	public abstract void merge(Options other);
}
