/*
 * Keeps death records in an in-memory list mirrored to deaths.json in the deathanalytics folder of
 * the Fabric config directory, and exports snapshots of that list as CSV or JSON. The constructor
 * loads the file through reload. add and delete change the list and then, still holding the
 * instance lock, call createBackup and rewrite the whole file. Readers receive new lists, and
 * reload swaps in a freshly parsed list under the lock.
 */
package com.bellanex.analytics.database;

import com.bellanex.analytics.DeathAnalytics;
import com.bellanex.analytics.model.DeathRecord;
import com.bellanex.analytics.repository.DeathRepository;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

public class JsonDeathRepository implements DeathRepository {
    private final File deathsFile;
    private final File backupDir;
    private final Gson gson;
    /**
     * Guarded by this object's monitor and replaced wholesale by reload rather than edited there;
     * it is never null once reload returns.
     */
    private List<DeathRecord> deaths;

    public JsonDeathRepository() {
        File configDir = FabricLoader.getInstance().getConfigDir().resolve("deathanalytics").toFile();
        this.deathsFile = new File(configDir, "deaths.json");
        this.backupDir = new File(configDir, "backups");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.deaths = new ArrayList<>();
        reload();
    }

    @Override
    public synchronized List<DeathRecord> getAll() {
        // Only the list is copied, so callers can iterate or change it without the lock, while the
        // DeathRecord objects themselves are shared.
        return new ArrayList<>(deaths);
    }

    @Override
    public synchronized List<DeathRecord> getByWorld(String worldId) {
        // A null worldId means no filter and gives the same copy as getAll; otherwise records
        // whose world id is null never match.
        if (worldId == null)
            return getAll();
        return deaths.stream()
                .filter(d -> worldId.equals(d.getWorldId()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized void add(DeathRecord record) {
        deaths.add(record);
        saveAll();
    }

    @Override
    public synchronized void delete(String recordId) {
        // The file is rewritten only when some record's id matched, so deleting an unknown id
        // leaves deaths.json untouched.
        if (deaths.removeIf(d -> d.getId().equals(recordId))) {
            saveAll();
        }
    }

    /**
     * Callers hold the lock, so the list can't change between serialising and writing; an
     * IOException is logged and not rethrown, so add and delete return normally with the in-memory
     * change kept.
     */
    private void saveAll() {
        try {
            SafeJsonWriter.createBackup(deathsFile, backupDir);
            String json = gson.toJson(deaths);
            SafeJsonWriter.writeSafe(deathsFile, json);
        } catch (IOException e) {
            DeathAnalytics.LOGGER.error("Failed to save deaths.json", e);
        }
    }

    @Override
    public void reload() {
        // A missing file means an empty history, and the backup directory is not consulted in that
        // case.
        if (!deathsFile.exists()) {
            synchronized (this) {
                this.deaths = new ArrayList<>();
            }
            return;
        }

        try {
            String content = SafeJsonWriter.readWithFallback(deathsFile, backupDir);
            // A null read result leaves the current list in place; the null check below still
            // covers Gson returning null, as it does for blank input.
            if (content != null) {
                Type type = new TypeToken<List<DeathRecord>>() {
                }.getType();
                synchronized (this) {
                    this.deaths = gson.fromJson(content, type);
                }
            }
        } catch (Exception e) {
            DeathAnalytics.LOGGER.error("Failed to load deaths.json, starting empty", e);
            synchronized (this) {
                this.deaths = new ArrayList<>();
            }
        }

        synchronized (this) {
            if (this.deaths == null) {
                this.deaths = new ArrayList<>();
            }
        }
    }

    @Override
    public void exportToCsv(File file) throws IOException {
        // Works on a snapshot, so the file is written without holding the lock and records added
        // meanwhile don't appear in this export.
        List<DeathRecord> currentDeaths = getAll();
        // Formats in the JVM default time zone; the raw millisecond Timestamp column is written
        // next to this Date column.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            // Twenty-two header columns, matched one for one and in order by the appends below, so
            // adding a field means changing both at the same position.
            writer.write(
                    "ID,Timestamp,Date,WorldID,WorldName,Dimension,X,Y,Z,Cause,TranslationKey,DamageType,Killer,KillerUUID,DeathMessage,Level,Biome,Weather,SessionDurationSec,TimeOfDayTicks,TimeOfDayName,Difficulty\n");
            for (DeathRecord d : currentDeaths) {
                StringBuilder sb = new StringBuilder();
                sb.append(escapeCsv(d.getId())).append(",");
                sb.append(d.getTimestamp()).append(",");
                sb.append(escapeCsv(dateFormat.format(new Date(d.getTimestamp())))).append(",");
                sb.append(escapeCsv(d.getWorldId())).append(",");
                sb.append(escapeCsv(d.getWorldName())).append(",");
                sb.append(escapeCsv(d.getDimension())).append(",");
                sb.append(d.getX()).append(",");
                sb.append(d.getY()).append(",");
                sb.append(d.getZ()).append(",");
                sb.append(escapeCsv(d.getCauseOfDeath())).append(",");
                sb.append(escapeCsv(d.getRawTranslationKey())).append(",");
                sb.append(escapeCsv(d.getDamageType())).append(",");
                sb.append(escapeCsv(d.getKillerEntityType())).append(",");
                sb.append(escapeCsv(d.getKillerUuid())).append(",");
                sb.append(escapeCsv(d.getFormattedDeathMessage())).append(",");
                sb.append(d.getPlayerLevel()).append(",");
                sb.append(escapeCsv(d.getBiome())).append(",");
                sb.append(escapeCsv(d.getWeather())).append(",");
                sb.append(d.getSessionDurationSeconds()).append(",");
                sb.append(d.getTimeOfDay()).append(",");
                sb.append(escapeCsv(d.getTimeOfDayName())).append(",");
                sb.append(escapeCsv(d.getDifficulty())).append("\n");
                writer.write(sb.toString());
            }
        }
    }

    @Override
    public void exportToJson(File file) throws IOException {
        // Serialises a snapshot with the same pretty-printing Gson used for deaths.json, but
        // writes straight to the file with no backup.
        List<DeathRecord> currentDeaths = getAll();
        String json = gson.toJson(currentDeaths);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(json);
        }
    }

    /**
     * Null becomes an empty field; a value containing a comma, quote, CR or LF is wrapped in
     * quotes with inner quotes doubled, so a,b"c becomes "a,b""c".
     */
    private String escapeCsv(String val) {
        if (val == null)
            return "";
        if (val.contains(",") || val.contains("\"") || val.contains("\n") || val.contains("\r")) {
            return "\"" + val.replace("\"", "\"\"") + "\"";
        }
        return val;
    }
}
