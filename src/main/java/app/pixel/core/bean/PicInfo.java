/*
 * Holds one catalog picture and its painting state as a mutable record; PicRepository hands out
 * copies made by the copy constructor and stores a record only through save. Setters normalise
 * their input, a null status becoming NOT_START and progress being clamped to 0..100, and
 * getPicData reads the image from internal storage with the assets as fallback.
 */
package app.pixel.core.bean;

import android.content.Context;

import app.pixel.core.manager.ServiceHub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One picture of the catalog and its state. Records are equal when their ids are equal, so a
 * copy handed out by PicRepository matches the row that shows the same picture.
 */
public class PicInfo {

    public enum PicTaskStatus {
        NOT_START, START, FINISHED
    }

    private int id;
    private String pid;
    private String fileName;
    private String filePath;
    /** 0 colour, 1 challenge, 2 symmetry, 3 and 4 ad pictures. */
    private int type;
    private PicTaskStatus status = PicTaskStatus.NOT_START;
    /** 0 to 100. */
    private int progress;
    private boolean isNew;
    private boolean editing;
    private boolean locked;

    public PicInfo(int id, String pid, String fileName, String filePath, int type) {
        this.id = id;
        this.pid = pid;
        this.fileName = fileName;
        this.filePath = filePath;
        this.type = type;
    }

    /**
     * Copies every field, so changes to the copy never reach the repository's stored record.
     */
    public PicInfo(PicInfo other) {
        this(other.id, other.pid, other.fileName, other.filePath, other.type);
        this.status = other.status;
        this.progress = other.progress;
        this.isNew = other.isNew;
        this.editing = other.editing;
        this.locked = other.locked;
    }

    /**
     * Whether the row at position shows a locked picture. Only the picture's own flag locks it;
     * the position is where the caller shows it.
     */
    public static boolean isLocked(PicInfo pic, int position) {
        // A null record counts as unlocked.
        return pic != null && pic.isLocked();
    }

    public int getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getFileName() {
        return fileName;
    }

    /** Absolute path of files/pictures/&lt;fileName&gt;. */
    public String getFilePath() {
        return filePath;
    }

    /**
     * The bytes of the picture's image: the copy in files/pictures, else the catalog's one in
     * assets. Null when neither can be read.
     */
    public byte[] getPicData() {
        try {
            // The local copy wins when present; PicRepository writes it when the catalog loads.
            File file = filePath == null ? null : new File(filePath);
            if (file != null && file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    return readAll(in);
                }
            }
            // Before ServiceHub.init the context is null and no asset can be opened, so the result
            // is null.
            Context context = ServiceHub.getContext();
            if (context == null || fileName == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open("pictures/" + fileName)) {
                return readAll(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end at most 4096 bytes per read, so 10000 bytes need at least three
     * reads before the final -1; the stream is left open for the caller to close.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PicTaskStatus getStatus() {
        return status;
    }

    public void setStatus(PicTaskStatus status) {
        // A null status is stored as NOT_START, so getStatus never returns null and its name can
        // always be written.
        this.status = status == null ? PicTaskStatus.NOT_START : status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps the value: 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PicInfo)) return false;
        return id == ((PicInfo) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Used in log messages, such as the repository's warning for a picture outside the
        // catalog.
        return "PicInfo{id=" + id + ", pid=" + pid + ", file=" + fileName + ", type=" + type
                + ", status=" + status + ", progress=" + progress + ", new=" + isNew
                + ", editing=" + editing + ", locked=" + locked + "}";
    }
}
