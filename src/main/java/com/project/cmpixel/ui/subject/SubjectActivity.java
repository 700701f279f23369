/*
 * Shows one of two themed picture lists. A start intent carries the theme index, and init uses it
 * to pick the banner, title and title-bar color from parallel arrays, then asks the shared
 * PicturesLoader to fill a RecyclerView through onPicsLoaded. Progress for shown pictures arrives
 * two ways: onPicUpdated from the loader, and a local broadcast matched by file name. Both edit
 * the adapter's own PicInfo in place and redraw only that row. Tapping a row unlocks, starts or
 * opens a picture, scrolling fades the title bar in, and onDestroy releases the loader listener
 * and broadcast receiver registered in init.
 */
package com.project.cmpixel.ui.subject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.project.cmpixel.R;
import com.project.cmpixel.ui.PaintActivity;
import com.project.cmpixel.ui.PicDetailsActivity;
import com.project.cmpixel.ui.PictureLockDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.pixel.core.bean.PicInfo;

import app.pixel.core.manager.ServiceHub;
import app.pixel.core.service.status.PicStatusService;
import app.pixel.core.service.task.PicService;
import app.pixel.core.service.task.PicServiceImpl;
import app.pixel.core.service.pictures.PicturesLoader;
import app.pixel.core.base.BaseActivity;
import app.pixel.core.ui.item.SubjectItem;
import app.pixel.core.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity implements PicturesLoader.Listener {

    @BindView(R.id.image_top_bg)
    ImageView imageTopBg;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.loadingView)
    ProgressBar loadingView;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    private FlexibleAdapter<SubjectItem> adapter;
    private PicService picService;
    /**
     * Colors are plain 0xRRGGBB with no alpha byte; updateTitleAlpha puts the alpha into the top
     * byte when painting. This array and the two below are indexed by subjectType, so each needs
     * one entry per allowed theme.
     */
    private int[] titleBgColors = new int[] {0xa199f4, 0xfad253};
    private int[] titleTexts = new int[] {R.string.sweet_party, R.string.food_crit};
    private int[] topBgDrawables = new int[] {R.drawable.ic_subject_party, R.drawable.ic_subject_food};
    /**
     * Index into the three arrays above, read from the "subject_type" extra; init accepts only 0
     * or 1.
     */
    private int subjectType;

    /**
     * Starts with an empty adapter and routes row taps. A missing item returns false. A locked
     * picture shows PictureLockDialog and returns false. Any other picture goes to
     * handlePictureClick and returns true.
     */
    private void setupAdapter() {
        adapter = new FlexibleAdapter<SubjectItem>(null);
        recyclerView.setAdapter(adapter);
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (view, position) -> {
            SubjectItem item = adapter.getItem(position);
            if (item == null) {
                return false;
            }
            PicInfo pic = item.getPic();
            if (PicInfo.isLocked(pic, position)) {
                PictureLockDialog dialog = new PictureLockDialog(this, pic);
                dialog.show();
                return false;
            }
            handlePictureClick(pic);
            return true;
        });
    }

    /**
     * Turns scroll distance into one opacity shared by the title-bar background and the title
     * text. It reaches 1 once the banner has scrolled up by its own height minus the title bar
     * height.
     */
    private void updateTitleAlpha(int yOffset) {
        int bannerHeight = imageTopBg.getHeight();
        int titleBarHeight = rlTitle.getHeight();

        yOffset = Math.abs(yOffset);
        float alpha = 1;
        // Example: banner 600 px, title bar 100 px and scrollY 250 give alpha 250 / 500 = 0.5. The
        // alpha byte is round(127.5) = 128, so 0xa199f4 becomes 0x80a199f4. If the span is zero or
        // negative, this test is false for any offset, so alpha stays 1 and no division by zero
        // happens.
        if (yOffset < bannerHeight - titleBarHeight) {
            alpha = yOffset * 1.0f / (bannerHeight - titleBarHeight);
        }

        // The title bar fades in as the banner scrolls out of view
        int color = titleBgColors[subjectType] & 0x00ffffff | (Math.round(alpha * 255) << 24);
        rlTitle.setBackgroundColor(color);
        tvTitle.setAlpha(alpha);
    }

    private void setupScrollListener() {
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateTitleAlpha(scrollY);
        });
    }

    /**
     * -1 means no refresh is pending; onResume reloads the whole list only when the value differs.
     */
    private int pendingRefreshIndex = -1;

    /**
     * Clears the new flag and moves NOT_START to START, saving through the loader only when one of
     * these changed. The task is started only on the NOT_START transition, so reopening an already
     * started picture does not start it again. Finished pictures open the details screen; all
     * others open the paint screen.
     */
    private void handlePictureClick(PicInfo pic) {
        boolean change = false;
        boolean justCreated = false;
        if (pic.isNew()) {
            pic.setNew(false);
            change = true;
        }
        if (pic.getStatus() == PicInfo.PicTaskStatus.NOT_START) {
            pic.setStatus(PicInfo.PicTaskStatus.START);
            change = true;
            justCreated = true;
        }
        if (change) {
            picturesLoader.save(pic);
            if (justCreated) {
                picService.startTask(pic);
            }
        }
        if (PicInfo.PicTaskStatus.FINISHED.equals(pic.getStatus())) {
            PicDetailsActivity.launch(this, pic.getFilePath(),
                    pic.getStatus(), pic.getId(),
                    1, 0);
        } else {
            PaintActivity.start(this, pic.getId());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_subject;
    }

    /**
     * The index stored here is read back in init; any value other than 0 or 1 closes the screen at
     * once.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("subject_type", index);
        context.startActivity(intent);
    }

    private PicturesLoader picturesLoader;

    @Override
    public void init() {
        subjectType = getIntent().getIntExtra("subject_type", 0);
        // Guards the array lookups below, which hold exactly two entries.
        if (subjectType > 1 || subjectType < 0) {
            finish();
            return;
        }
        imageTopBg.setImageResource(topBgDrawables[subjectType]);
        tvTitle.setText(titleTexts[subjectType]);
        // The adapter has to exist before load is called, because onPicsLoaded uses it without a
        // null check.
        setupAdapter();
        LocalBroadcastManager.getInstance(this).registerReceiver(pictureChangedReceiver,
                new IntentFilter("pixel.action.PICTURE_CHANGED"));
        PicStatusService statusService = ServiceHub.getInstance().getService(PicStatusService.class);

        picService = ServiceHub.getInstance().createService(PicService.class, PicServiceImpl.class);
        picturesLoader = ServiceHub.getInstance().getService(PicturesLoader.class);
        picturesLoader.addListener(this);
        picturesLoader.load(subjectType);

        // Starts with the title bar fully transparent and the title invisible, matching alpha 0 at
        // scroll offset 0.
        int initColor = titleBgColors[subjectType];
        int bgInitColor = initColor & 0x00ffffff;
        rlTitle.setBackgroundColor(bgInitColor);
        tvTitle.setAlpha(0F);
        setupScrollListener();

        EventTracker tracker = EventTracker.create("theme", "show");
        // Any type other than 0 is reported as "food".
        tracker.putString("type", subjectType == 0 ? "character" : "food");
        tracker.send();
    }

    /**
     * Finds the first row whose PicInfo equals the update, then copies progress, type and status
     * into that row's own object and redraws it. If nothing matches, the list is left unchanged.
     */
    @Override
    public void onPicUpdated(PicInfo pic) {
        if (adapter == null) {
            return;
        }
        int index = 0;
        List<SubjectItem> items = adapter.getCurrentItems();
        for (SubjectItem item : items) {
            PicInfo sourcePic = item.getPic();
            if (sourcePic.equals(pic)) {
                sourcePic.setProgress(pic.getProgress());
                sourcePic.setType(pic.getType());
                sourcePic.setStatus(pic.getStatus());
                adapter.notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    @Override
    protected void onDestroy() {
        // picturesLoader is still null when init returned early on an out-of-range type.
        if (picturesLoader != null) {
            picturesLoader.removeListener(this);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pictureChangedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (-1 != pendingRefreshIndex && null != adapter) {
            adapter.notifyDataSetChanged();
            pendingRefreshIndex = -1;
        }
    }

    /**
     * Applies the broadcast's status and progress to the first row whose file name matches.
     * TextUtils.equals lets a null name match only another null name. Progress defaults to 0 when
     * the extra is absent.
     */
    private BroadcastReceiver pictureChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }

            String fileName = intent.getStringExtra("file_name");
            PicInfo.PicTaskStatus status = PicInfo.PicTaskStatus.valueOf(intent.getStringExtra("pic_status"));
            int progress = intent.getIntExtra("pic_progress", 0);

            List<SubjectItem> items = adapter.getCurrentItems();
            int index = -1;
            int changedIndex = -1;
            for (SubjectItem item : items) {
                index++;
                PicInfo pic = item.getPic();
                if (!TextUtils.equals(pic.getFileName(), fileName)) {
                    continue;
                }
                pic.setStatus(status);
                pic.setProgress(progress);
                changedIndex = index;
                break;
            }
            // Only the changed row is redrawn; with no match nothing is redrawn.
            if (-1 != changedIndex) {
                adapter.notifyItemChanged(changedIndex);
            }
        }
    };

    @OnClick({R.id.image_back})
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    public void onPicsLoaded(List<PicInfo> pics) {
        List<SubjectItem> items = new ArrayList<>();
        for (PicInfo pic : pics) {
            items.add(new SubjectItem(pic));
        }
        adapter.updateDataSet(items, true);
        if (loadingView != null) {
            if (loadingView.isShown()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
