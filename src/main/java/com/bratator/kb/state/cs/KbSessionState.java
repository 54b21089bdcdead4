/*
 * Keeps a registry of open user knowledge bases keyed by handle: create opens a database-backed
 * storage for an ietm and user, registers it under a fresh random UUID handle and returns it; get
 * looks it up, and close closes its storage and drops the entry.
 */
package com.bratator.kb.state.cs;

import com.bratator.kb.KBException;
import com.bratator.kb.applet.state.WebDatabaseManager;
import com.bratator.kb.state.KbDatabaseStateStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Открытая на сервере база знаний пользователя: хранилище состояния и выданный клиенту handle
 */
public class KbSessionState {

    public final KbHandle handle;
    public final KbDatabaseStateStorage storage;

    private KbSessionState(KbHandle handle, KbDatabaseStateStorage storage) {
        this.handle = handle;
        this.storage = storage;
    }

    /**
     * A KBException from opening the storage becomes a KbStorageException carrying only its
     * message, and nothing is registered.
     */
    public static KbSessionState create(String ietmId, String userName, Map<String,String> properties) throws KbStorageException {
        try {
            KbSessionState state = new KbSessionState(new KbHandle(UUID.randomUUID().toString()),
                    new KbDatabaseStateStorage(new WebDatabaseManager(), userName, ietmId, properties));
            states_.put(state.handle, state);
            return state;
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    public static KbSessionState get(KbHandle handle) throws KbStorageException {
        // A null handle and an unknown or already closed one give the same "not open" error.
        KbSessionState state = (handle == null) ? null : states_.get(handle);
        if (state == null)
            throw new KbStorageException("Knowledge base is not open");
        return state;
    }

    public static void close(KbHandle handle) throws KbStorageException {
        get(handle).storage.close();
        states_.remove(handle);
    }

    /**
     * A ConcurrentHashMap lets requests on different threads register, look up and remove states
     * without a shared lock.
     */
    private static final Map<KbHandle, KbSessionState> states_ = new ConcurrentHashMap<KbHandle, KbSessionState>();
}
