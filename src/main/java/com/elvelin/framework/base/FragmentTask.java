package com.elvelin.framework.base;

/**
 * A piece of work an owner (a fragment or screen) hands to a helper, which runs it later.
 */
public abstract class FragmentTask<T> {
	protected final T owner;

	public FragmentTask(T owner) {
		this.owner = owner;
	}

	public void run() {
		runTask();
	}

	protected abstract void runTask();
}
