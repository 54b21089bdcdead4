/*
 * Hands out consecutive long ids from a start value, and synchronization keeps concurrent callers
 * from getting the same id.
 */
package util;

public class IdGenerator {
    public IdGenerator() {
        id_ = 0;
    }
    
    public IdGenerator(long id) {
        id_ = id;
    }
    
    public synchronized long getNextId() {
        return id_++;
    }
    
    private long id_;
}
