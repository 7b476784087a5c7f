/*
 * Declares session storage: list all sessions or those of one world, add, save, look up a world's
 * active session, and keep one separate temp session that can be saved, fetched or cleared.
 */
package com.bellanex.analytics.repository;

import com.bellanex.analytics.model.SessionState;

import java.util.List;

public interface SessionRepository {
    List<SessionState> getAll();
    List<SessionState> getByWorld(String worldId);
    void add(SessionState session);
    void save(SessionState session);
    SessionState getActiveSession(String worldId);
    SessionState getTempSession();
    void saveTempSession(SessionState session);
    void clearTempSession();
    void reload();
}
