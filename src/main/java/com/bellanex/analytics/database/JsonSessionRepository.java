/*
 * Stores session records in sessions.json and a single in-progress session in session_temp.json,
 * both in the deathanalytics folder of the Fabric config directory. The list is loaded by reload
 * at construction, handed out as copies or filtered lists, and rewritten whole after a
 * createBackup call on every add or save, with the instance lock held. The temp file is handled
 * apart from the list: it is written without backup, read without fallback, and deleted on
 * request, and none of these calls take the lock.
 */
package com.bellanex.analytics.database;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.model.SessionState;
import com.bellanex.analytics.repository.SessionRepository;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

public class JsonSessionRepository implements SessionRepository {
    private final File sessionsFile;
    private final File tempSessionFile;
    private final File backupDir;
    private final Gson gson;
    private List<SessionState> sessions;

    public JsonSessionRepository() {
        File configDir = FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").toFile();
        this.sessionsFile = new File(configDir, "sessions.json");
        this.tempSessionFile = new File(configDir, "session_temp.json");
        this.backupDir = new File(configDir, "backups");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.sessions = new ArrayList<>();
        reload();
    }

    @Override
    public synchronized List<SessionState> getAll() {
        return new ArrayList<>(sessions);
    }

    @Override
    public synchronized List<SessionState> getByWorld(String worldId) {
        // A null worldId returns every session; otherwise sessions whose world id is null never
        // match.
        if (worldId == null)
            return getAll();
        return sessions.stream()
                .filter(s -> worldId.equals(s.getWorldId()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized void add(SessionState session) {
        sessions.add(session);
        saveAll();
    }

    /**
     * Upsert by id: the first session with an equal id is replaced in place, keeping list order,
     * and an unknown id is appended; either way the whole file is rewritten.
     */
    @Override
    public synchronized void save(SessionState session) {
        synchronized (this) {
            int index = -1;
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getId().equals(session.getId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                sessions.set(index, session);
            } else {
                sessions.add(session);
            }
        }
        saveAll();
    }

    @Override
    public synchronized SessionState getActiveSession(String worldId) {
        // Returns the first active session for the world in list order, or null; if one world has
        // several active sessions, only the earliest is ever returned.
        return sessions.stream()
                .filter(s -> s.isActive() && s.getWorldId().equals(worldId))
                .findFirst()
                .orElse(null);
    }

    @Override
    public SessionState getTempSession() {
        if (!tempSessionFile.exists())
            return null;
        try {
            // An unreadable or malformed temp file is logged and reported as null, the same result
            // as a missing one.
            String content = new String(Files.readAllBytes(tempSessionFile.toPath()));
            return gson.fromJson(content, SessionState.class);
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to read session_temp.json", e);
            return null;
        }
    }

    @Override
    public void saveTempSession(SessionState session) {
        try {
            String json = gson.toJson(session);
            // Unlike saveAll, no backup is made before the temp file is overwritten.
            SafeJsonWriter.writeSafe(tempSessionFile, json);
        } catch (IOException e) {
            DeathAnalytics.LOGGER.error("Failed to write session_temp.json", e);
        }
    }

    @Override
    public void clearTempSession() {
        if (tempSessionFile.exists()) {
            tempSessionFile.delete();
        }
    }

    /**
     * Called only from add and save, which hold the lock; I/O errors are logged and swallowed, so
     * the in-memory change stands even when the write fails.
     */
    private void saveAll() {
        try {
            SafeJsonWriter.createBackup(sessionsFile, backupDir);
            String json = gson.toJson(sessions);
            SafeJsonWriter.writeSafe(sessionsFile, json);
        } catch (IOException e) {
            DeathAnalytics.LOGGER.error("Failed to save sessions.json", e);
        }
    }

    @Override
    public void reload() {
        if (!sessionsFile.exists()) {
            synchronized (this) {
                this.sessions = new ArrayList<>();
            }
            return;
        }

        try {
            String content = SafeJsonWriter.readWithFallback(sessionsFile, backupDir);
            if (content != null) {
                Type type = new TypeToken<List<SessionState>>() {
                }.getType();
                synchronized (this) {
                    this.sessions = gson.fromJson(content, type);
                }
            }
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to load sessions.json, starting empty", e);
            synchronized (this) {
                this.sessions = new ArrayList<>();
            }
        }

        synchronized (this) {
            if (this.sessions == null) {
                this.sessions = new ArrayList<>();
            }
        }
    }
}
