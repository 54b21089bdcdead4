/*
 * Receives the Throwable behind a failure for final actions, and DEFAULT ignores it.
 */
package util;

public interface ICrashHandler {
	void doFinalActions(Throwable problem);
	
	ICrashHandler DEFAULT = new ICrashHandler() {
		public void doFinalActions(Throwable problem) {
		}
	};
}
