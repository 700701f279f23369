/*
 * Owns all picture state for the running application. On creation it reads the catalog from
 * assets, overlays each picture's stored state and copies missing images to internal storage,
 * keeping every picture in catalog order. Reads go through select, which copies records under the
 * lock. Writes go through save, which stores the record, clears the removed mark of any started
 * picture, then notifies the local broadcast receivers and the PicturesLoader listeners after
 * leaving the lock. getInstance needs ServiceHub.init to have run first, since the context comes
 * from there.
 */
package app.pixel.core.manager.repo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.service.pictures.PicturesLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures and their state. The catalog is assets/pictures.json with its images in
 * assets/pictures/, copied to files/pictures/ on first use. The state of each picture (type,
 * status, progress, new, locked, editing, removed from my works, shared) is kept in the
 * "pic_state" preferences, one JSON string per picture, so it survives restarts.
 * <p>
 * Callers get copies: a record changes the stored state only through save.
 */
public class PicRepository {

    /**
     * Receivers registered with LocalBroadcastManager for this action get the file name, the
     * status name and the progress of the saved picture.
     */
    public static final String ACTION_PICTURE_CHANGED = "pixel.action.PICTURE_CHANGED";
    public static final String EXTRA_FILE_NAME = "file_name";
    public static final String EXTRA_PIC_STATUS = "pic_status";
    public static final String EXTRA_PIC_PROGRESS = "pic_progress";

    private static final String TAG = "PicRepository";
    private static final String CATALOG = "pictures.json";
    private static final String ASSET_DIR = "pictures";
    private static final String PREFS = "pic_state";

    private static PicRepository instance;

    private final Context context;
    private final SharedPreferences prefs;
    /** Catalog order. */
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();

    /** A catalog picture: its stored record and what only the repository knows about it. */
    private static class Entry {
        PicInfo pic;
        /**
         * subject and daily come only from the catalog; removed and shared come only from stored
         * state.
         */
        int subject;
        boolean daily;
        boolean removed;
        boolean shared;
    }

    /**
     * The repository of the running application. A new application (a fresh ServiceHub context)
     * gets a new repository read from its own files.
     */
    public static synchronized PicRepository getInstance() {
        Context context = ServiceHub.getContext();
        // A null context keeps the current instance rather than building one that could not open
        // its files.
        if (instance == null || (context != null && instance.context != context)) {
            instance = new PicRepository(context);
        }
        return instance;
    }

    private PicRepository(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        loadCatalog();
    }

    private void loadCatalog() {
        File dir = new File(context.getFilesDir(), ASSET_DIR);
        try {
            // The catalog is a JSON array whose objects need file and id; pid, type, locked, new,
            // subject and daily are optional and default to empty, 0 or false.
            JSONArray array = new JSONArray(new String(readAsset(CATALOG), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String fileName = json.getString("file");
                Entry entry = new Entry();
                entry.pic = new PicInfo(json.getInt("id"), json.optString("pid"), fileName,
                        new File(dir, fileName).getAbsolutePath(), json.optInt("type"));
                entry.pic.setLocked(json.optBoolean("locked"));
                entry.pic.setNew(json.optBoolean("new"));
                entry.subject = json.optInt("subject");
                entry.daily = json.optBoolean("daily");
                // Stored state is applied after the catalog flags, so a saved locked or new value
                // overrides the catalog's.
                readState(entry);
                entries.put(entry.pic.getId(), entry);
                // The entry is already listed when the copy runs, so a failed copy still leaves
                // the picture usable, because getPicData falls back to the asset.
                copyImage(fileName, dir);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read the catalog", e);
        }
    }

    private byte[] readAsset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return PicInfo.readAll(in);
        }
    }

    /** Copies a catalog image to files/pictures/ unless it is there already. */
    private void copyImage(String fileName, File dir) {
        File file = new File(dir, fileName);
        // An existing copy is never overwritten, so a changed asset image does not replace it.
        if (file.exists()) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(readAsset(ASSET_DIR + "/" + fileName));
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + fileName, e);
            // Deletes the partial file, which would otherwise pass the exists check above on every
            // later start.
            file.delete();
        }
    }

    private void readState(Entry entry) {
        String text = prefs.getString(key(entry.pic.getId()), null);
        // With no stored state, the catalog values stay.
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            PicInfo pic = entry.pic;
            // Each key falls back to the value already in the record, so an absent key keeps the
            // catalog value.
            pic.setType(json.optInt("type", pic.getType()));
            pic.setStatus(PicInfo.PicTaskStatus.valueOf(json.optString("status", pic.getStatus().name())));
            pic.setProgress(json.optInt("progress", pic.getProgress()));
            pic.setNew(json.optBoolean("new", pic.isNew()));
            pic.setLocked(json.optBoolean("locked", pic.isLocked()));
            pic.setEditing(json.optBoolean("editing", pic.isEditing()));
            entry.removed = json.optBoolean("removed", false);
            entry.shared = json.optBoolean("shared", false);
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "bad state of picture " + entry.pic.getId(), e);
        }
    }

    private void writeState(Entry entry) {
        PicInfo pic = entry.pic;
        JSONObject json = new JSONObject();
        try {
            json.put("type", pic.getType());
            json.put("status", pic.getStatus().name());
            json.put("progress", pic.getProgress());
            json.put("new", pic.isNew());
            json.put("locked", pic.isLocked());
            json.put("editing", pic.isEditing());
            json.put("removed", entry.removed);
            json.put("shared", entry.shared);
        } catch (JSONException e) {
            Log.e(TAG, "cannot write the state of picture " + pic.getId(), e);
            return;
        }
        // Stores the whole record under the key from key(), for example pic_12 for id 12; apply
        // updates the preferences in memory at once and writes them to disk in the background.
        prefs.edit().putString(key(pic.getId()), json.toString()).apply();
    }

    private static String key(int id) {
        return "pic_" + id;
    }

    /** A copy of the picture with this id, or null when the catalog has none. */
    public synchronized PicInfo getPicInfo(int id) {
        Entry entry = entries.get(id);
        return entry == null ? null : new PicInfo(entry.pic);
    }

    public synchronized boolean isShared(int id) {
        Entry entry = entries.get(id);
        return entry != null && entry.shared;
    }

    /**
     * The one way a picture's state changes: stores it, sends the local broadcast
     * pixel.action.PICTURE_CHANGED (file_name, pic_status, pic_progress) and tells the
     * PicturesLoader listeners onPicUpdated. A started or finished picture is back in my works.
     */
    public void save(PicInfo pic) {
        PicInfo saved;
        synchronized (this) {
            // A null record or an id outside the catalog is logged and ignored, with no broadcast.
            Entry entry = pic == null ? null : entries.get(pic.getId());
            if (entry == null) {
                Log.w(TAG, "save of a picture that is not in the catalog: " + pic);
                return;
            }
            // Stores a copy, so later changes to the caller's record stay out of the repository
            // until it is saved again.
            entry.pic = new PicInfo(pic);
            if (pic.getStatus() != PicInfo.PicTaskStatus.NOT_START) {
                entry.removed = false;
            }
            writeState(entry);
            saved = new PicInfo(entry.pic);
        }
        // Notifications happen outside the lock and carry the stored copy, so they report exactly
        // what was written.
        Intent intent = new Intent(ACTION_PICTURE_CHANGED);
        intent.putExtra(EXTRA_FILE_NAME, saved.getFileName());
        intent.putExtra(EXTRA_PIC_STATUS, saved.getStatus().name());
        intent.putExtra(EXTRA_PIC_PROGRESS, saved.getProgress());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // getService builds PicturesLoader on first use if nothing has fetched it yet.
        ServiceHub.getInstance().getService(PicturesLoader.class).notifyPicUpdated(saved);
    }

    /**
     * Saves the painting progress (percent) of the picture with this file name; a finished
     * picture keeps its 100.
     */
    public void saveProgress(String fileName, int progress) {
        // Every picture with that file name is updated; select returns copies, so each one must go
        // through save.
        for (PicInfo pic : select(entry -> TextUtils.equals(entry.pic.getFileName(), fileName))) {
            // An unchanged progress is skipped, so repeated calls with the same value send no
            // broadcasts.
            if (pic.getStatus() != PicInfo.PicTaskStatus.FINISHED && pic.getProgress() != progress) {
                pic.setProgress(progress);
                save(pic);
            }
        }
    }

    /** Takes the picture out of my works, then saves it as it is given (reset by the caller). */
    public void removeFromMyWorks(PicInfo pic) {
        synchronized (this) {
            Entry entry = pic == null ? null : entries.get(pic.getId());
            if (entry == null) {
                return;
            }
            // The mark is set before save, which keeps it only when the record's status is
            // NOT_START; with START or FINISHED, save clears it again.
            entry.removed = true;
        }
        save(pic);
    }

    /**
     * Stores only the editing flag: it shows nowhere, so no broadcast is sent for it.
     */
    public synchronized void setEditing(int id, boolean editing) {
        Entry entry = entries.get(id);
        // Unknown ids and unchanged flags write nothing.
        if (entry != null && entry.pic.isEditing() != editing) {
            entry.pic.setEditing(editing);
            writeState(entry);
        }
    }

    /** Which catalog pictures a list takes. */
    private interface Filter {
        boolean takes(Entry entry);
    }

    /** Copies of the pictures the filter takes, in catalog order. */
    private synchronized List<PicInfo> select(Filter filter) {
        // The filter runs under the lock on the live entries; only copies leave it.
        List<PicInfo> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (filter.takes(entry)) list.add(new PicInfo(entry.pic));
        }
        return list;
    }

    /** Every picture, in catalog order. */
    public List<PicInfo> getPics() {
        return select(entry -> true);
    }

    /** The pictures of one subject (0 sweet party, 1 food), in catalog order. */
    public List<PicInfo> getPicsOfSubject(int subject) {
        return select(entry -> entry.subject == subject);
    }

    /** The pictures of one type (0 colour, 1 challenge, 2 symmetry, 3/4 ad), in catalog order. */
    public List<PicInfo> getPicsOfType(int type) {
        return select(entry -> entry.pic.getType() == type);
    }

    /** The pictures the catalog marks as daily ones, in catalog order. */
    public List<PicInfo> getDailyPics() {
        return select(entry -> entry.daily);
    }

    /** Started or finished pictures that were not removed from my works, in catalog order. */
    public List<PicInfo> getMyWorks() {
        // Both conditions are needed: a removed picture stays hidden until it is saved with a
        // status other than NOT_START.
        return select(entry -> !entry.removed && entry.pic.getStatus() != PicInfo.PicTaskStatus.NOT_START);
    }

    /** The picture after the one with this id in the list; null at the end or when id is not in it. */
    public static PicInfo nextAfter(List<PicInfo> list, int id) {
        // For example, with ids [4, 7, 9], id 7 gives 9, id 9 gives null and id 5 gives null; the
        // first match wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i + 1 < list.size() ? list.get(i + 1) : null;
            }
        }
        return null;
    }
}
