package com.bellanex.analytics.database;

import com.bellanex.analytics.DeathAnalytics;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers shared by the JSON repositories. Writes go to a temporary file beside the target
 * and are then moved over it, so a crash never leaves a half-written store. Each store keeps one
 * backup, under the same name in the backup directory.
 */
public class SafeJsonWriter {

    /**
     * Copies the current file into backupDir, replacing its previous backup. Nothing happens when
     * the file does not exist yet.
     */
    public static void createBackup(File file, File backupDir) throws IOException {
        if (!file.exists()) return;
        Files.createDirectories(backupDir.toPath());
        Files.copy(file.toPath(), new File(backupDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Creates the parent directory when missing, writes the JSON to a ".tmp" sibling and moves it
     * over the target in one step.
     */
    public static void writeSafe(File file, String json) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        Files.createDirectories(dir.toPath());
        File tmp = new File(dir, file.getName() + ".tmp");
        Files.writeString(tmp.toPath(), json, StandardCharsets.UTF_8);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * The file's text when it reads as well-formed JSON, else its backup's, else null.
     */
    public static String readWithFallback(File file, File backupDir) {
        String content = readJson(file);
        if (content == null) {
            content = readJson(new File(backupDir, file.getName()));
            if (content != null) {
                DeathAnalytics.LOGGER.warn("[Death Analytics] " + file.getName() + " is damaged, read from its backup");
            }
        }
        return content;
    }

    /**
     * Null when the file is missing, unreadable, empty or not well-formed JSON.
     */
    private static String readJson(File file) {
        try {
            String content = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            return JsonParser.parseString(content).isJsonNull() ? null : content;
        } catch (Exception e) {
            return null;
        }
    }
}
