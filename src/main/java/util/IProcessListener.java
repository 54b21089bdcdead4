/*
 * Callback notified when a process starts and again when it stops.
 */
package util;

public interface IProcessListener {
	void processStarted();
	void processStopped();
}
