/*
 * Routes pooled-object requests to registered pools by name. registerPool keys each pool by
 * getName, replacing any earlier pool with that name. A release goes to the pool named by the
 * object's getPoolName, so that name must match the pool the object came from. Unknown names
 * throw.
 */
package util;

import java.util.Map;
import java.util.TreeMap;

public class PoolManager {
    public void registerPool(Pool pool) {
        pools_.put(pool.getName(), pool);
    }

    public IPooledObject getPooledObject(String poolName)
            throws Exception {
    	Pool pool = pools_.get(poolName);
        if (pool == null)
            throw new Exception("Server internal error: Cannot get pooled object of type '" + poolName + "'");
        return pool.getPooledObject();
    }

    public void releasePooledObject(IPooledObject pooledObject)
                throws Exception {
    	Pool pool = pools_.get(pooledObject.getPoolName());
        if (pool == null)
            throw new Exception("Server internal error: Attempt to release pooled object of type '" + pooledObject.getPoolName() + "'");
        pool.releasePooledObject(pooledObject);
    }

    private Map<String, Pool> pools_ = new TreeMap<String, Pool>();
}
