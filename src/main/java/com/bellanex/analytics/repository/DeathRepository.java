/*
 * Declares storage for death records: list all records or those of one world id, add, delete by
 * id, reload, and export to a CSV or JSON file. Exporting may throw IOException.
 */
package com.bellanex.analytics.repository;

import com.bellanex.analytics.model.DeathRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface DeathRepository {
    List<DeathRecord> getAll();
    List<DeathRecord> getByWorld(String worldId);
    void add(DeathRecord record);
    void delete(String id);
    void reload();
    void exportToCsv(File destination) throws IOException;
    void exportToJson(File destination) throws IOException;
}
