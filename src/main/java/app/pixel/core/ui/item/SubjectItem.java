/*
 * Binds one picture of a subject list into a FlexibleAdapter row. Everything shown is read from
 * the PicInfo at bind time: its status picks the colour or grey image, the done mark and the
 * label, and PicInfo.isLocked with the row position picks the lock. Rows are reused, so every
 * branch sets both the shown and the hidden state.
 */
package app.pixel.core.ui.item;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.pixel.core.base.ThemeColors;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.utils.BitmapLoader;

import com.project.cmpixel.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One picture in a subject list: its image (in colour once finished, grey before), its progress
 * while started, a done mark once finished and a lock while locked.
 */
public class SubjectItem extends AbstractFlexibleItem<SubjectItem.ViewHolder> {

    private final PicInfo pic;

    public SubjectItem(PicInfo pic) {
        this.pic = pic;
    }

    public PicInfo getPic() {
        return pic;
    }

    /**
     * Equality and hash follow the picture alone, so two items wrapping equal pictures count as
     * the same row for the adapter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubjectItem)) return false;
        return pic.equals(((SubjectItem) o).pic);
    }

    @Override
    public int hashCode() {
        return pic.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_subject_pic;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        boolean finished = pic.getStatus() == PicInfo.PicTaskStatus.FINISHED;
        Bitmap bitmap = BitmapLoader.load(pic.getFileName());
        if (bitmap != null) {
            Bitmap shown = finished ? bitmap : BitmapLoader.toUnfinishedPreview(bitmap);
            // Integer division sizes the thumbnail near 96 px: a 32-wide picture gets factor 3 and
            // becomes 96 px, while anything wider than 96 gives 0, which scale raises to 1.
            holder.ivPic.setImageBitmap(BitmapLoader.scale(shown, 96 / Math.max(shown.getWidth(), shown.getHeight())));
        } else {
            // Clearing the image keeps a reused row from showing the previous picture when no
            // image is found.
            holder.ivPic.setImageDrawable(null);
        }

        // The filter and the lock icon are set in both directions, because the holder may have
        // been bound to a locked row before.
        boolean locked = PicInfo.isLocked(pic, position);
        if (locked) {
            holder.ivPic.setColorFilter(ThemeColors.LOCKED_FILTER);
        } else {
            holder.ivPic.clearColorFilter();
        }
        holder.ivLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.ivDone.setVisibility(finished ? View.VISIBLE : View.GONE);

        // Label priority: the progress of a started picture, else the new tag for an unfinished
        // new one, else no label.
        if (pic.getStatus() == PicInfo.PicTaskStatus.START) {
            holder.tvProgress.setText(holder.itemView.getContext().getString(R.string.subject_pic_progress, pic.getProgress()));
            holder.tvProgress.setVisibility(View.VISIBLE);
        } else if (!finished && pic.isNew()) {
            holder.tvProgress.setText(R.string.subject_pic_new);
            holder.tvProgress.setVisibility(View.VISIBLE);
        } else {
            holder.tvProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the four views once per inflated row.
     */
    public static class ViewHolder extends FlexibleViewHolder {
        public final ImageView ivPic;
        public final ImageView ivLock;
        public final ImageView ivDone;
        public final TextView tvProgress;

        public ViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            ivPic = view.findViewById(R.id.iv_subject_pic);
            ivLock = view.findViewById(R.id.iv_subject_lock);
            ivDone = view.findViewById(R.id.iv_subject_done);
            tvProgress = view.findViewById(R.id.tv_subject_progress);
        }
    }
}
