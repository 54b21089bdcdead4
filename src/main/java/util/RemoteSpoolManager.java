/*
 * Keeps the single registry of open RemoteSpool objects keyed by id, in a HashMap guarded by a
 * read-write lock. Callers create spools or look them up by id, creating one on first use. Closing
 * or dropping a spool removes it from the map before the file is touched. A daemon thread started
 * with the singleton drops every spool older than an hour.
 */
package util;

import com.bratator.util.AbstractThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteSpoolManager {
    public static RemoteSpoolManager instance() {
        return instance_;
    }

    public RemoteSpool createRemoteSpool() throws Exception {
        // The temp file is created before the lock is taken, which keeps file I/O out of the
        // locked section.
        RemoteSpool spool = new RemoteSpool();
        writeLock_.lock();
        try {
			spools_.put(spool.getId(), spool);
        }
        finally {
        	writeLock_.unlock();
        }
        return(spool);
    }

    public RemoteSpool getOrCreateRemoteSpool(String spoolId)
    		throws Exception {
		// get existent spool
		RemoteSpool spool;
		readLock_.lock();
        try {
			spool = spools_.get(spoolId);
        }
        finally {
        	readLock_.unlock();
        }
        // if requested to non-existent spool, then create it
		if (spool == null) {
            writeLock_.lock();
            try {
                // Checked again under the write lock because another thread may have added the id
                // after the read lock was released. Without this, a second RemoteSpool would open
                // the same file and replace the first one in the map.
                spool = spools_.get(spoolId);
                if (spool == null) {
                    spool = new RemoteSpool(spoolId);
                    spools_.put(spoolId, spool);
                }
            }
            finally {
                writeLock_.unlock();
            }
		}

        return spool;
    }

    public void rewindRemoteSpool(String spoolId) throws Exception {
        getOrCreateRemoteSpool(spoolId).rewind();
    }

    public void closeRemoteSpool(String spoolId) throws Exception {
        writeLock_.lock();
        RemoteSpool spool;
        try {
            spool = spools_.remove(spoolId);
        }
        finally {
            writeLock_.unlock();
        }
        if (spool != null) {
        	spool.close();
        }
    }

    public void dropRemoteSpool(String spoolId) throws Exception {
        writeLock_.lock();
        RemoteSpool spool;
        try {
            spool = spools_.remove(spoolId);
        }
        finally {
            writeLock_.unlock();
        }
        // An id that is not in the map is still opened by path, so that its file can be deleted.
        if (spool == null) {
        	spool = new RemoteSpool(spoolId);
        }
        spool.drop();
    }

    private RemoteSpoolManager() {
        // The locks are assigned before the cleaner starts, because its first pass uses
        // writeLock_.
        ReadWriteLock lock = new ReentrantReadWriteLock();
        readLock_ = lock.readLock();
        writeLock_ = lock.writeLock();
        new RemoteSpoolCleaner().start();
    }

    private class RemoteSpoolCleaner extends AbstractThread {
        private static final long MINUTE = 60 * 1000;
        private static final long SLEEP_TIME = 10 * MINUTE;
        private static final long TIMEOUT = 60 * MINUTE;

		public RemoteSpoolCleaner() {
			super("RemoteSpoolCleaner");
    		setDaemon(true);
    	}

    	public void runInternal() {
			try {
				while (isAlive() && (!isInterrupted())) {
        			sleep(SLEEP_TIME);
					long now = System.currentTimeMillis();
					// lock for write for the entire cleanup pass
					writeLock_.lock();
					try {
				        for (Iterator i = spools_.values().iterator();
				        		i.hasNext();)
				        {
							RemoteSpool spool = (RemoteSpool)i.next();
							// Age counts from when the RemoteSpool was constructed, not from its
							// last use. With 10-minute sleeps, a spool is dropped between 60 and
							// 70 minutes after that.
							if (now > spool.getTime() + TIMEOUT) {
                                try {
                                    spool.drop();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The spool is removed from the map even if drop threw.
                                i.remove();
                            }
				        }
					}
					finally {
						writeLock_.unlock();
					}
				}
			}
			catch (InterruptedException e) {
			}
		}
    }

    private static final RemoteSpoolManager instance_ = new RemoteSpoolManager();
    private final Map<String, RemoteSpool> spools_ = new HashMap<String, RemoteSpool>();
    private final Lock readLock_;
    private final Lock writeLock_;
}
