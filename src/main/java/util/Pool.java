/*
 * Lends out a bounded number of objects made by a factory. getPooledObject reuses an idle object
 * from the stack, or creates one while fewer than maxObjects_ exist, and otherwise waits for a
 * release. releasePooledObject either puts the object back or releases it. The idle stack and the
 * count are only touched while holding the objects_ monitor, which is also what waiting callers
 * wait on and what releases notify.
 */
package util;

import com.bratator.diagnostic.ScalabilityDiagnostic;
import com.bratator.util.SsfStack;
import com.bratator.util.Strings;

import java.util.Iterator;

public class Pool {
    public Pool(String name, String resourceName, int maxObjects,
                IPooledObjectFactory factory) {
        name_ = name;
        maxObjects_ = maxObjects;
        objects_ = new SsfStack<IPooledObject>();
        objectCount_ = 0;
        factory_ = factory;
        resourceName_ = resourceName;
        waitPeriod_ = getWaitPeriod(resourceName);
    }

    /**
     * Reads "<resourceName>.wait" in seconds, defaulting to 60, and returns milliseconds, so 60
     * becomes 60000; a blank resource name keeps the default.
     */
    private static long getWaitPeriod(String resourceName) {
    	int seconds = 60;
	    if (Strings.hasContent(resourceName)) {
	        String settingName = resourceName + ".wait";
	        seconds = IniFile.getIntProperty(settingName, seconds);
	    }
	    return seconds * 1000;
	}

	String getName() {
        return name_;
    }

    public void releasePooledObject(IPooledObject pooledObject)
            throws Exception {
        synchronized (objects_) {
            // With a non-reusable factory, objects never return to the stack; each release frees a
            // slot in objectCount_ so that a new object can be created instead.
            if (factory_.isReusable()) {
                try {
                    pooledObject.reuse();
                    objects_.push(pooledObject);
                }
                catch (java.lang.Throwable t) {
                    pooledObject.release();
                    --objectCount_;
                }
            }
            else {
                pooledObject.release();
                --objectCount_;
            }
            // Wakes one waiter in every case: it can now pop the pushed object or create a new one
            // in the freed slot.
            objects_.notify();
        }
    }

    public IPooledObject getPooledObject()
            throws Exception {
        try {
            synchronized (objects_) {
                if (allObjectsAreAllocated()) {
                    // Waits in a loop because wait can return early; each pass subtracts the
                    // elapsed time, e.g. a 60000 ms limit with a wake after 15000 ms leaves 45000
                    // ms for the next wait.
                    long residualWaitPeriod = waitPeriod_;
                    long startTime = System.currentTimeMillis(); 
                    while ((residualWaitPeriod > 0) && allObjectsAreAllocated()) {
                        long time = System.currentTimeMillis();
                        objects_.wait(residualWaitPeriod);
                        residualWaitPeriod -= System.currentTimeMillis() - time;
                    }
                    ScalabilityDiagnostic.instance().waitingPooledObject(getName(), System.currentTimeMillis() - startTime);
                }
                if (objects_.size() > 0) {
                    IPooledObject pooledObject = objects_.pop();
                    // An idle object that is no longer valid is dropped from the count and not
                    // handed out, so the next check can create a replacement.
                    if (pooledObject.isValid())
                        return pooledObject;
                    else
                        --objectCount_;
                }
                if (objectCount_ < maxObjects_) {
                	IPooledObject pooledObject = factory_.createPooledObject();
                    ++objectCount_;
                    return pooledObject;
                }
            }
        } catch (InterruptedException e) {
            if (Exception.DEBUG)
                e.printStackTrace();
            throw new Exception("Failed to obtain limited resource '" + resourceName_ + "'.", e);
        }
        // Reached when the wait ran out with every slot still taken.
        throw new Exception(
                "Failed to obtain limited resource '" + resourceName_
                + "'." + " Please try again later."
        );
    }
    
    private boolean allObjectsAreAllocated() {
		return objectCount_ >= maxObjects_ && objects_.size() == 0;
	}
    
	/**
	 * Only idle objects on the stack are released. objectCount_ is reduced by their number.
	 */
	public void releaseAllObjects() throws Exception {
        synchronized (objects_) {
            for (Iterator i = objects_.iterator(); i.hasNext();) {
            	IPooledObject object = (IPooledObject) i.next();
                object.release();
            }
            objectCount_ -= objects_.size();
            objects_.clear();
        }
    }

    private final String name_;
    private int objectCount_;
    private final int maxObjects_;
    private final SsfStack<IPooledObject> objects_;
    private final IPooledObjectFactory factory_;
    private final String resourceName_;
    private long waitPeriod_;
}
