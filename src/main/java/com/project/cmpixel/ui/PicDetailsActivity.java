/*
 * Shows one saved picture in full and offers share, save, reset and delete, plus one button that
 * either resumes painting this picture or opens the next one. launch packs the path, status, id,
 * source list and type into the intent. init reads them back, loads the record from PicRepository
 * and finishes when any of them is missing, then shows the image and sets up the button. picBitmap
 * is built by showPicture, written to the album by savePicture and recycled by onDestroy.
 * shareFile caches the saved file, so later share or save clicks reuse it instead of saving again.
 */
package com.project.cmpixel.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.project.cmpixel.R;

import common.lib.utils.Analytics;

import app.widget.toast.compat.ToastUtils;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.daily.DailyManager;
import app.pixel.core.manager.gallery.GalleryManager;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.manager.mywork.MyWorkManager;
import app.pixel.core.manager.mywork.MyWorkManagerImpl;
import app.pixel.core.service.store.PicStore;
import app.pixel.core.base.BaseActivity;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.ShareUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PicDetailsActivity extends BaseActivity {
    /**
     * Both storage permissions are requested together, but savePicture checks only the write
     * permission before saving.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @BindView(R.id.iv_content_pic)
    public ImageView ivContentPic;

    @BindView(R.id.btn_go_on)
    public Button btnGoOn;
    /**
     * Path from the intent; init requires it to be non-empty, and it is passed to saveToAlbum.
     */
    public String filePath;
    public PicInfo picRecord;
    /**
     * Parsed from the intent; it decides the preview style in showPicture and the button mode in
     * init.
     */
    public PicInfo.PicTaskStatus picStatus;
    /**
     * -1 marks a missing id, and init finishes when the id stays -1.
     */
    public int picId;
    /**
     * Owned by this activity: set in showPicture, then recycled and cleared in onDestroy.
     */
    public Bitmap picBitmap;
    /**
     * Set only when init finds a next picture for a finished one; until then it holds the int
     * default 0.
     */
    public int nextPicId;
    public int nextPicType;
    /**
     * Read from resources in init; onViewClicked compares the button text with it to tell next
     * mode from continue mode.
     */
    public String nextButtonText;
    /**
     * Null until a save succeeds; once it is set, savePicture skips saving and share reuses the
     * file.
     */
    public File shareFile;
    /**
     * Picture type from the intent, 0 when absent; compared with PicStore.TYPE_SYMMETRY to choose
     * which paint screen opens.
     */
    public int type;

    /**
     * Starts the page only when context, path and status are non-null and id is not -1; otherwise
     * the call does nothing. The status travels as its string form, which init turns back with
     * valueOf, so that string must match a constant name.
     */
    public static void launch(Context context, String filePath, PicInfo.PicTaskStatus status, int id, int from, int type) {
        if (context != null && filePath != null && status != null && -1 != id) {
            Intent intent = new Intent(context, PicDetailsActivity.class);
            intent.putExtra("file_path", filePath);
            intent.putExtra("pic_status", status.toString());
            intent.putExtra("pic_id", id);
            intent.putExtra("from", from);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Decodes the record's picture data, scales it to the image view and stores the result in
     * picBitmap; the activity finishes instead when the record is missing or decoding returns
     * null.
     */
    public final void showPicture() {
        if (picRecord == null) {
            finish();
            return;
        }

        Bitmap bitmap = BitmapLoader.decode(picRecord.getPicData());
        if (bitmap == null) {
            finish();
            return;
        }

        ViewGroup.LayoutParams params = ivContentPic.getLayoutParams();
        // Both ratios use int division, so the factor is a whole number: a 600×800 view and a
        // 100×100 bitmap give min(6, 8) = 6.
        Bitmap tempBmp = BitmapLoader.scale(bitmap, Math.min(params.width / bitmap.getWidth(), params.height / bitmap.getHeight()));

        // Pictures that are not finished yet are shown in their unfinished form
        if (PicInfo.PicTaskStatus.NOT_START.equals(picStatus) || PicInfo.PicTaskStatus.START.equals(picStatus)) {
            // tempBmp is recycled right after this call, so the preview must not depend on it
            // afterwards.
            picBitmap = BitmapLoader.toUnfinishedPreview(tempBmp);
            if (!tempBmp.isRecycled()) tempBmp.recycle();
        } else {
            picBitmap = tempBmp;
        }

        if (!picBitmap.isRecycled()) {
            ivContentPic.setImageBitmap(picBitmap);
        }
    }

    /**
     * Logs a "me" event whose JSON body is {click: action}; if putting the value fails, the trace
     * is printed and the event is still sent.
     */
    public final void logClick(String name, String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("click", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.logEvent("me", name, json);
    }

    /**
     * Saves picBitmap to the album at most once per activity; when shareFile is already set, it
     * only shows the success toast, and only if showMsg is true. Without write permission it
     * requests both storage permissions with request code 1 and returns, leaving shareFile null.
     */
    public final void savePicture(boolean showMsg) {
        if (shareFile == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
            } else {
                shareFile = BitmapLoader.saveToAlbum(this, picBitmap, filePath);
                if (shareFile != null) {
                    // Toasts are skipped while the activity is finishing; the failure toast
                    // ignores showMsg.
                    if (showMsg && !isFinishing()) ToastUtils.show(Toast.makeText(this, getString(R.string.save_pic_success), Toast.LENGTH_SHORT));
                } else {
                    if (!isFinishing()) ToastUtils.show(Toast.makeText(this, getString(R.string.save_pic_failed), Toast.LENGTH_SHORT));
                }
            }
        } else {
            if (showMsg && !isFinishing()) ToastUtils.show(Toast.makeText(this, getString(R.string.save_pic_success), Toast.LENGTH_SHORT));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_myart_details;
    }

    /**
     * Reads the intent, loads the record and finishes when any required value is absent; from
     * defaults to 1 and type to 0 when the extras are missing.
     */
    @Override
    public void init() {
        int from = 1;
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path");
            String statusString = intent.getStringExtra("pic_status");
            // valueOf throws IllegalArgumentException for a string that names no constant.
            if (!TextUtils.isEmpty(statusString)) picStatus = PicInfo.PicTaskStatus.valueOf(statusString);
            // The assignment inside the test stores the id even when it is -1, and the check below
            // then rejects it.
            if (-1 != (picId = intent.getIntExtra("pic_id", -1))) {
                picRecord = PicRepository.getInstance().getPicInfo(picId);
            }
            from = intent.getIntExtra("from", 1);
            type = intent.getIntExtra("type", 0);
        }

        if (TextUtils.isEmpty(filePath) || picStatus == null || -1 == picId || picRecord == null) {
            finish();
            return;
        }

        showPicture();

        // Only finished pictures get this text; other pictures keep the layout's text, which is
        // how onViewClicked later tells the two modes apart.
        nextButtonText = getString(R.string.next_picture);
        btnGoOn.setBackgroundResource(R.drawable.bg_btn_circle_sel_test);
        if (PicInfo.PicTaskStatus.FINISHED.equals(picStatus)) {
            btnGoOn.setText(nextButtonText);
            Analytics.logEvent("me", "fill_show", null);
            // The next picture is taken from the list this page was opened from
            PicInfo pic;
            // A from value of 2 picks the daily list, 3 picks the user's works, and any other
            // value picks the gallery.
            if (2 == from) {
                pic = ServiceHub.getInstance().getService(DailyManager.class).getNextPic(picId);
            } else if (3 == from) {
                pic = ServiceHub.getInstance().getService(MyWorkManager.class).getNextPic(picId);
            } else {
                pic = ServiceHub.getInstance().getService(GalleryManager.class).getNextPic(picId);
            }
            if (pic != null) {
                nextPicId = pic.getId();
                nextPicType = pic.getType();
                btnGoOn.setEnabled(true);
            } else {
                // With no next picture the button is disabled, so its next branch cannot run.
                btnGoOn.setEnabled(false);
            }
        } else {
            Analytics.logEvent("me", "notfill_show", null);
            btnGoOn.setEnabled(true);
        }
    }

    /**
     * Recycles the shown bitmap after the superclass teardown and nulls the field, so later checks
     * see no bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (picBitmap != null) {
            if (!picBitmap.isRecycled()) picBitmap.recycle();
            picBitmap = null;
        }
    }

    /**
     * Dispatches every bound click by view id; reset and delete act only after the dialog reports
     * a choice.
     */
    @OnClick({R.id.iv_back, R.id.iv_share, R.id.iv_reset, R.id.iv_delete, R.id.iv_download, R.id.btn_go_on})
    public void onViewClicked(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_share) {
            // Saves silently first when nothing has been saved; if saving failed or permission was
            // requested instead, shareFile stays null and nothing is shared.
            if (shareFile == null) savePicture(false);
            if (shareFile != null) {
                ShareUtils.shareImage(shareFile, this);
            }
        } else if (v.getId() == R.id.iv_reset) {
            final MsgAlertDialog dialog = new MsgAlertDialog(this);
            // The dialog reports 1 for yes, 0 for no and any other value for cancel; only yes
            // changes data.
            dialog.showMessage(getString(R.string.dialog_reset_msg), which -> {
                if (1 == which) {
                    logClick("re_click", "yes");
                    // resetPic runs before the paint screen starts for the same id, and then this
                    // page finishes.
                    ServiceHub.getInstance().createService(MyWorkManager.class, MyWorkManagerImpl.class).resetPic(picId);
                    if (type == PicStore.TYPE_SYMMETRY) {
                        PaintSymmetryActivity.start(PicDetailsActivity.this, picId);
                    } else {
                        PaintActivity.start(PicDetailsActivity.this, picId);
                    }

                    finish();
                } else if (which == 0) {
                    logClick("re_click", "no");
                } else {
                    logClick("re_click", "cancel");
                }
            });
        } else if (v.getId() == R.id.iv_delete) {
            final MsgAlertDialog dialog = new MsgAlertDialog(this);
            dialog.showMessage(getString(R.string.dialog_delete_msg), which -> {
                if (1 == which) {
                    logClick("del_click", "yes");
                    // After removal this page closes.
                    ServiceHub.getInstance().createService(MyWorkManager.class, MyWorkManagerImpl.class).remove(picId);
                    finish();
                } else if (which == 0) {
                    logClick("del_click", "no");
                } else {
                    logClick("del_click", "cancel");
                }
            });
        } else if (v.getId() == R.id.iv_download) {
            savePicture(true);
        } else if (v.getId() == R.id.btn_go_on) {
            // Text equal to nextButtonText means the picture is finished, so the click opens the
            // next picture; any other text resumes painting this one.
            if (btnGoOn.getText().toString().equals(nextButtonText)) {
                Analytics.logEvent("me", "next_click", null);
                if (-1 != nextPicId) {
                    if (nextPicType == PicStore.TYPE_SYMMETRY) {
                        PaintSymmetryActivity.start(this, nextPicId);
                    } else {
                        PaintActivity.start(this, nextPicId);
                    }
                }
            } else {
                Analytics.logEvent("me", "goon_click", null);
                if (type == PicStore.TYPE_SYMMETRY) {
                    PaintSymmetryActivity.start(this, picId);
                } else {
                    PaintActivity.start(this, picId);
                }
            }

            // The page finishes after either branch, even when no next picture was started.
            finish();
        }
    }
}
