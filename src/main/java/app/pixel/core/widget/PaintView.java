/*
 * Holds the state of one colour-by-number picture: cellIndex maps each bitmap pixel to a palette
 * index, filled marks the painted cells, and PixelsInfo holds the palette with per-colour counts.
 * The name must be set before setBitmap for saved progress to be read. Touches go through touch,
 * which picks cells according to the pen, and then fill, the only path that marks cells, saves
 * them and calls the listener. Drawing and hit testing share cellSize and the offsets, which place
 * square cells in a grid centred in the view.
 */
package app.pixel.core.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.pixel.core.bean.PixelsInfo;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.paint.PaintListener;
import app.pixel.core.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Colour by number on one picture: every non-transparent pixel of the bitmap is a cell, shown grey
 * with its colour's palette number until it is filled. Pen states: 1 fills the tapped cell when it
 * has the selected colour, 2 (bomb) fills the unfilled cells around the tap, 4 (magic wand) fills
 * every cell of the tapped cell's colour. The filled cells are kept per picture name in
 * SharedPreferences, so the progress survives the screen, and the percent goes to PicRepository.
 */
public class PaintView extends View {

    public static final int PEN_FILL = 1;
    public static final int PEN_BOMB = 2;
    public static final int PEN_MAGIC = 4;

    /**
     * One preferences file holds every picture's progress, keyed by picture name, and
     * clearProgress uses the same file.
     */
    private static final String PREFS = "paint_progress";
    /** Cells around the bomb's tap, in each direction. */
    private static final int BOMB_RADIUS = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint cellPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private String name;
    private int cols;
    private int rows;
    /** Palette index of each pixel, -1 where the pixel is not a cell. */
    private int[] cellIndex;
    /**
     * Indexed like cellIndex in row-major order (y * cols + x); true only where cellIndex is not
     * -1.
     */
    private boolean[] filled;
    /**
     * Number of non-transparent pixels; a fully transparent bitmap has 0 and never counts as
     * completed.
     */
    private int cellCount;
    private int filledCount;
    private PixelsInfo pixelsInfo;
    private PaintListener listener;
    private int selectIndex = 0;
    private int penState = PEN_FILL;
    /**
     * Cell circled by showHint, -1 for none; filling that cell clears it.
     */
    private int hintCell = -1;
    private boolean running = false;
    /**
     * Set once every cell is filled; it blocks further touches and keeps onAllCompleted from
     * firing a second time.
     */
    private boolean completed = false;

    /**
     * Cell side in px and the grid's top-left corner, set by updateGeometry; they stay 0 until
     * both a bitmap and a view size exist.
     */
    private float cellSize;
    private float offsetX;
    private float offsetY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFFC8C8C8);
        gridPaint.setStrokeWidth(Math.max(1f, density / 2f));
        textPaint.setColor(0xFF555555);
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setColor(0xFFFF3B30);
        hintPaint.setStrokeWidth(3f * density);
    }

    /**
     * Removes the saved progress of the picture called name.
     */
    public static void clearProgress(Context context, String name) {
        // Static, so a picture's progress can be reset without a view; the next setBitmap for that
        // name then starts empty.
        if (context == null || name == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(name).apply();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaintListener(PaintListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the picture's cells and palette from the bitmap, reads the saved progress, and posts
     * onLoaded.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        cols = bitmap.getWidth();
        rows = bitmap.getHeight();
        // Rows are read with stride cols, so pixel (x, y) sits at y * cols + x throughout this
        // class.
        int[] pixels = new int[cols * rows];
        bitmap.getPixels(pixels, 0, cols, 0, 0, cols, rows);
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        List<Integer> counts = new ArrayList<>();
        cellIndex = new int[pixels.length];
        cellCount = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Only fully transparent pixels are background; any other alpha makes a cell.
            if (Color.alpha(pixels[i]) == 0) {
                cellIndex[i] = -1;
                continue;
            }
            // Alpha is forced opaque, so a half-transparent pixel shares the index of the same
            // opaque RGB. Indices follow first appearance: a row of transparent, red, blue, red
            // yields -1, 0, 1, 0 with totals 2 and 1.
            int color = pixels[i] | 0xFF000000;
            Integer index = palette.get(color);
            if (index == null) {
                index = palette.size();
                palette.put(color, index);
                counts.add(0);
            }
            counts.set(index, counts.get(index) + 1);
            cellIndex[i] = index;
            cellCount++;
        }
        int[] totals = new int[counts.size()];
        for (int i = 0; i < totals.length; i++) {
            totals[i] = counts.get(i);
        }
        pixelsInfo = new PixelsInfo(new ArrayList<>(palette.keySet()), totals);
        // filled and cellIndex must exist before readProgress; recount after it sets filledCount
        // and PixelsInfo's per-colour counts from what was read.
        filled = new boolean[pixels.length];
        readProgress();
        recount();
        // A picture already finished from saved progress ignores touches and does not report
        // onAllCompleted again.
        completed = cellCount > 0 && filledCount == cellCount;
        selectIndex = 0;
        hintCell = -1;
        updateGeometry();
        invalidate();
        // Posted, so onLoaded runs after setBitmap has returned and the caller has finished its
        // own setup.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * Counts the filled cells again from the cells' state and redraws.
     */
    public void prepare() {
        recount();
        invalidate();
        if (listener != null) {
            listener.onRefreshed();
        }
    }

    public PixelsInfo getPixelsInfo() {
        return pixelsInfo;
    }

    /**
     * The filled share of the cells, 0 to 1.
     */
    public float getProgress() {
        // Example: 150 of 400 cells filled gives 0.375; with no cells the result is 0 instead of a
        // division by zero.
        return cellCount == 0 ? 0f : filledCount / (float) cellCount;
    }

    public void setSelect(int index) {
        // An index outside the palette, or any call before setBitmap, is ignored; the view redraws
        // either way, but onColorChanged fires only when the index changes.
        if (pixelsInfo == null || index < 0 || index >= pixelsInfo.colors.size()) {
            return;
        }
        boolean changed = index != selectIndex;
        selectIndex = index;
        invalidate();
        if (changed && listener != null) {
            listener.onColorChanged(pixelsInfo.colors.get(index));
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * The selected colour, 0 while there is no palette.
     */
    public int getSelectColor() {
        if (pixelsInfo == null || selectIndex >= pixelsInfo.colors.size()) {
            return 0;
        }
        return pixelsInfo.colors.get(selectIndex);
    }

    public void setPenState(int penState) {
        this.penState = penState;
    }

    public int getPenState() {
        return penState;
    }

    /**
     * Flags an unfilled cell of the selected colour (any unfilled cell once that colour is done).
     */
    public void showHint() {
        // Scans in row-major order: the first unfilled cell of the selected colour wins, else the
        // first unfilled cell of any colour; with none left, hintCell becomes -1 and the circle
        // goes away.
        if (filled == null) {
            return;
        }
        int any = -1;
        for (int i = 0; i < cellIndex.length; i++) {
            if (cellIndex[i] < 0 || filled[i]) {
                continue;
            }
            if (cellIndex[i] == selectIndex) {
                hintCell = i;
                invalidate();
                return;
            }
            if (any < 0) {
                any = i;
            }
        }
        hintCell = any;
        invalidate();
    }

    /** Auto play: nothing starts it, so it never runs. */
    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /**
     * The picture as painted so far (unfilled cells light grey), enlarged for saving.
     */
    public Bitmap getBgBitmap() {
        if (filled == null) {
            return null;
        }
        // Background stays transparent, filled cells take their palette colour, and unfilled cells
        // are light grey.
        int[] pixels = new int[cols * rows];
        for (int i = 0; i < pixels.length; i++) {
            if (cellIndex[i] < 0) {
                pixels[i] = Color.TRANSPARENT;
            } else if (filled[i]) {
                pixels[i] = pixelsInfo.colors.get(cellIndex[i]);
            } else {
                pixels[i] = 0xFFEEEEEE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, cols, rows, Bitmap.Config.ARGB_8888);
        // Aims at about 512 px: a 40 x 32 picture gets factor 12 and becomes 480 x 384; above 512
        // the factor 0 is raised to 1.
        return BitmapLoader.scale(bitmap, 512 / Math.max(cols, rows));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry();
    }

    private void updateGeometry() {
        // Needs both a bitmap and a laid-out size; it is called from setBitmap and from
        // onSizeChanged, so whichever comes last does the work.
        if (cols == 0 || rows == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = 8f * getResources().getDisplayMetrics().density;
        float w = Math.max(1f, getWidth() - 2 * margin);
        float h = Math.max(1f, getHeight() - 2 * margin);
        // The smaller fit keeps cells square. Example: a 1080 x 1200 px view at density 3 has a
        // margin of 24 and room of 1032 x 1152, so a 40 x 50 grid gets min(25.8, 23.04) = 23.04
        // px, offsetX 79.2 and offsetY 24.
        cellSize = Math.min(w / cols, h / rows);
        offsetX = (getWidth() - cellSize * cols) / 2f;
        offsetY = (getHeight() - cellSize * rows) / 2f;
        textPaint.setTextSize(cellSize * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (filled == null || cellSize <= 0) {
            return;
        }
        // Numbers are drawn only when a cell is at least 10 dp wide; smaller cells show the grey
        // alone.
        boolean numbers = cellSize >= 10f * getResources().getDisplayMetrics().density;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline so the middle of the text sits on the cell's centre.
        float textShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int i = y * cols + x;
                if (cellIndex[i] < 0) {
                    continue;
                }
                rect.set(offsetX + x * cellSize, offsetY + y * cellSize,
                        offsetX + (x + 1) * cellSize, offsetY + (y + 1) * cellSize);
                if (filled[i]) {
                    cellPaint.setColor(pixelsInfo.colors.get(cellIndex[i]));
                    canvas.drawRect(rect, cellPaint);
                    continue;
                }
                // Unfilled cells of the selected colour are a darker grey; filled cells get
                // neither grid nor number.
                cellPaint.setColor(cellIndex[i] == selectIndex ? 0xFFAFAFAF : 0xFFEDEDED);
                canvas.drawRect(rect, cellPaint);
                canvas.drawRect(rect, gridPaint);
                if (numbers) {
                    // The number shown is the palette index plus 1, so index 0 shows as 1.
                    canvas.drawText(String.valueOf(cellIndex[i] + 1), rect.centerX(), rect.centerY() + textShift, textPaint);
                }
            }
        }
        if (hintCell >= 0) {
            int x = hintCell % cols;
            int y = hintCell / cols;
            // A radius of 0.7 cells makes the circle reach past the cell's sides, so it stays
            // visible on small cells.
            canvas.drawCircle(offsetX + (x + 0.5f) * cellSize, offsetY + (y + 0.5f) * cellSize,
                    cellSize * 0.7f, hintPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setBitmap, touches are handled as by a plain View.
        if (filled == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onPaintStart();
                }
                touch(event.getX(), event.getY());
                // Returning true on down is what brings the later move and up events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the fill pen paints along a drag; a tool acts once per tap.
                if (penState == PEN_FILL) {
                    touch(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // performClick on up keeps accessibility click handling working; a cancelled touch
                // ends the paint without a click.
                performClick();
                if (listener != null) {
                    listener.onPaintEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onPaintEnd();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int cellAt(float px, float py) {
        if (cellSize <= 0) {
            return -1;
        }
        // floor instead of an int cast: a touch half a cell left of the grid gives -1 and misses,
        // where a cast would round it to column 0.
        int x = (int) Math.floor((px - offsetX) / cellSize);
        int y = (int) Math.floor((py - offsetY) / cellSize);
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
            return -1;
        }
        return y * cols + x;
    }

    private void touch(float px, float py) {
        if (completed) {
            return;
        }
        int cell = cellAt(px, py);
        // The bomb takes the 3 x 3 block around the tapped position, clipped at the edges, in any
        // colour. Even a tap on background inside the grid counts, and fill drops the transparent
        // pixels.
        if (penState == PEN_BOMB) {
            if (cell < 0) {
                return;
            }
            List<Integer> cells = new ArrayList<>();
            int cx = cell % cols;
            int cy = cell / cols;
            for (int y = cy - BOMB_RADIUS; y <= cy + BOMB_RADIUS; y++) {
                for (int x = cx - BOMB_RADIUS; x <= cx + BOMB_RADIUS; x++) {
                    if (x >= 0 && y >= 0 && x < cols && y < rows) {
                        cells.add(y * cols + x);
                    }
                }
            }
            fill(cells, PEN_BOMB);
        } else if (penState == PEN_MAGIC) {
            // The wand needs a tap on a real cell and takes every pixel of that colour, whichever
            // colour is selected.
            if (cell < 0 || cellIndex[cell] < 0) {
                return;
            }
            List<Integer> cells = new ArrayList<>();
            for (int i = 0; i < cellIndex.length; i++) {
                if (cellIndex[i] == cellIndex[cell]) {
                    cells.add(i);
                }
            }
            fill(cells, PEN_MAGIC);
        } else {
            // The fill pen paints only cells of the selected colour; taps and drags over any other
            // cell do nothing.
            if (cell < 0 || cellIndex[cell] != selectIndex) {
                return;
            }
            List<Integer> cells = new ArrayList<>();
            cells.add(cell);
            fill(cells, PEN_FILL);
        }
    }

    /**
     * Fills the unfilled cells among cells, saves, redraws and tells the listener: the tool used,
     * then onFilled, the progress, each colour completed, and last onAllCompleted.
     */
    private void fill(List<Integer> cells, int pen) {
        // Whole percent before the fill, truncated, so only a change in the whole number is
        // reported.
        int before = (int) (getProgress() * 100);
        List<Integer> touchedColors = new ArrayList<>();
        int count = 0;
        for (int cell : cells) {
            int index = cellIndex[cell];
            // Background pixels and already filled cells are skipped, so dragging over painted
            // cells adds nothing.
            if (index < 0 || filled[cell]) {
                continue;
            }
            filled[cell] = true;
            filledCount++;
            count++;
            // Keeps PixelsInfo's per-colour counts in step with filled, matching what recount
            // would set.
            pixelsInfo.addFilled(index);
            if (!touchedColors.contains(index)) {
                touchedColors.add(index);
            }
            if (cell == hintCell) {
                hintCell = -1;
            }
        }
        // When nothing new was filled there is no save, no redraw and no callback.
        if (count == 0) {
            return;
        }
        saveProgress();
        invalidate();
        if (listener == null) {
            // Without a listener, only the completion flag is kept up to date.
            completed = filledCount == cellCount;
            return;
        }
        if (pen == PEN_BOMB) {
            listener.onBombUsed();
        } else if (pen == PEN_MAGIC) {
            listener.onMagicUsed();
        }
        listener.onPixelsChanged(count);
        listener.onFilled();
        // Example: with 3 cells, one filled gives 33 and two give 66; one fill out of 400 cells
        // moves 0.25 percent and may report nothing.
        int after = (int) (getProgress() * 100);
        if (after != before) {
            listener.onProgressChanged(after);
        }
        // Only colours that gained cells in this fill are checked, so a colour is reported at the
        // fill that finishes it.
        for (int index : touchedColors) {
            int color = pixelsInfo.colors.get(index);
            if (pixelsInfo.isCompleted(color)) {
                listener.onColorCompleted(color);
            }
        }
        // The completed check makes this fire once per loaded picture.
        if (!completed && filledCount == cellCount) {
            completed = true;
            listener.onAllCompleted();
        }
    }

    private void recount() {
        // Rebuilds both totals from filled alone, ignoring what fill counted before.
        filledCount = 0;
        if (filled == null) {
            return;
        }
        int[] perColor = new int[pixelsInfo.colors.size()];
        for (int i = 0; i < filled.length; i++) {
            if (filled[i] && cellIndex[i] >= 0) {
                filledCount++;
                perColor[cellIndex[i]]++;
            }
        }
        for (int i = 0; i < perColor.length; i++) {
            pixelsInfo.setFilled(i, perColor[i]);
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The filled cells as a string of '1' (filled) and '0', one character per pixel. */
    private void saveProgress() {
        // Without a name nothing is stored, not even the repository percent.
        if (name == null) {
            return;
        }
        // One character per pixel, background included as '0': a 40 x 50 picture stores 2000
        // characters.
        char[] chars = new char[filled.length];
        for (int i = 0; i < filled.length; i++) {
            chars[i] = filled[i] ? '1' : '0';
        }
        prefs().edit().putString(name, new String(chars)).apply();
        // In whole percent, as the paint screen's bar shows it.
        PicRepository.getInstance().saveProgress(name, (int) (getProgress() * 100));
    }

    private void readProgress() {
        if (name == null) {
            return;
        }
        String saved = prefs().getString(name, null);
        // A missing string, or one of another length such as from a picture whose size changed,
        // leaves every cell unfilled.
        if (saved == null || saved.length() != filled.length) {
            return;
        }
        for (int i = 0; i < filled.length; i++) {
            // Background pixels never load as filled, whatever the string holds.
            filled[i] = saved.charAt(i) == '1' && cellIndex[i] >= 0;
        }
    }
}
