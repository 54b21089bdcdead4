/*
 * Contract for pool members: reuse, release, a validity check and the owning pool's name.
 */
package util;

public interface IPooledObject {
	void reuse() throws Exception;
	void release() throws Exception;
	boolean isValid() throws Exception;
	
	String getPoolName();
}
