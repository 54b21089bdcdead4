/*
 * Thread built on AbstractThread whose runInternal runs the Runnable given at construction; the
 * one-argument constructor supplies a fixed name.
 */
package com.bratator.util;

public class ThreadWithRunnable extends AbstractThread {

	private Runnable target_;

	public ThreadWithRunnable(String name, Runnable target) {
		super(name);
		target_ = target;
	}

	public ThreadWithRunnable(Runnable target) {
		this("ThreadWithRunnable", target);
	}

	@Override
	protected void runInternal() {
		target_.run();
	}
}
