/*
 * Shows favorite videos in a grid of rows with two videos each. In normal mode a thumbnail tap
 * goes to OnCustomGridItemClikListener; in edit mode it flips that video's selected flag. getView
 * recycles row views through a CustomGridHoder tag and binds entries 2×row and 2×row+1. Every
 * notifyDataSetChanged, whether from a tap, setSelectAll or the caller, rebuilds the caller's
 * selectedVideos from the flags. It then tells the optional listener whether the list is empty and
 * whether all videos are selected. setMode only stores the mode, so a redraw is needed before it
 * shows.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.hoder.CustomGridHoder;
import com.jaltazo.yofotovr.listener.OnCustomGridItemClikListener;
import com.jaltazo.yofotovr.listener.OnEditModeItemClickListener;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FavoriteGridAdapter extends BaseAdapter {

    private List<Video> videos;
    /**
     * The caller's list; the adapter empties and refills it on every notifyDataSetChanged, so it
     * must be mutable.
     */
    private List<Video> selectedVideos;
    private Context mContext;
    private CustomGridHoder ch;
    /**
     * Bitmap loader from the afinal library, created once per adapter from the context.
     */
    private FinalBitmap fb;
    private OnFavoriteGridAdapterNotifyCompleteListener onFavoriteGridAdapterNotifyCompleteListener;
    /**
     * Starts in NORMAL; getView reads it on every bind.
     */
    private VideoClickMode mode = VideoClickMode.NORMAL;
    /**
     * Only setSelectAll sets this; tapping a single item changes that video's flag without
     * touching it.
     */
    private boolean isSelectAll;

    public FavoriteGridAdapter(List<Video> videos,
                               List<Video> selectedVideos, Context mContext) {
        super();
        this.videos = videos;
        this.selectedVideos = selectedVideos;
        this.mContext = mContext;
        this.fb = FinalBitmap.create(this.mContext);
    }

    public boolean isSelectAll()
    {
        return isSelectAll;
    }

    /**
     * Writes the flag into every video and then redraws; the redraw rebuilds selectedVideos, so it
     * ends up holding all videos or none.
     */
    public void setSelectAll(boolean isSelectAll)
    {
        this.isSelectAll = isSelectAll;
        for(Video v:videos) {
            v.setSelected(isSelectAll);
        }
        notifyDataSetChanged();
    }

    public VideoClickMode getMode() {
        return mode;
    }

    /**
     * Stores the mode only; rows change on their next getView, for example after
     * notifyDataSetChanged.
     */
    public void setMode(VideoClickMode mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 videos give 3 rows with the last holding one video, and 0 videos give 0
        // rows.
        return (videos.size()+1)/2;// 每行两个视频
    }

    @Override
    public Object getItem(int position) {
        // A row holds two videos, so there is no single item to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row 2 binds list entries 4 and 5.
        final int pos = position*2;

        // Only a fresh row is inflated, looked up and sized; a recycled one brings its holder back
        // as tag.
        if (convertView==null) {
            ch = new CustomGridHoder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.custom_grid_item, null);

            RelativeLayout ll_0 = (RelativeLayout) convertView.findViewById(R.id.custom_grid_item_0);
            ImageView iv_0 = (ImageView) ll_0.findViewById(R.id.iv_video_item);
            TextView tv_0_first = (TextView) ll_0.findViewById(R.id.tv_video_item_first);
            TextView tv_0_second = (TextView) ll_0.findViewById(R.id.tv_video_item_second);
            ImageView iv_0_delete = (ImageView) ll_0.findViewById(R.id.iv_video_item_delete);
            FrameLayout fl_0 = (FrameLayout) ll_0.findViewById(R.id.fl_video_item);

            RelativeLayout ll_1 = (RelativeLayout) convertView.findViewById(R.id.custom_grid_item_1);
            ImageView iv_1 = (ImageView) ll_1.findViewById(R.id.iv_video_item);
            TextView tv_1_first = (TextView) ll_1.findViewById(R.id.tv_video_item_first);
            TextView tv_1_second = (TextView) ll_1.findViewById(R.id.tv_video_item_second);
            ImageView iv_1_delete = (ImageView) ll_1.findViewById(R.id.iv_video_item_delete);
            FrameLayout fl_1 = (FrameLayout) ll_1.findViewById(R.id.fl_video_item);

            int videoItemSideMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_sidemargin);
            int videoItemMidleMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_midlemargin);
            // Half the screen less both margins, at 2:1, applied to each slot's FrameLayout. For
            // example, screen 720 with margins 16 and 8 gives 360 − 24 = 336 wide and 168 high.
            int imageWidth = (AppConfig.SCREENWIDTH/2) - videoItemSideMargin - videoItemMidleMargin;
            fl_0.getLayoutParams().width = imageWidth;
            fl_0.getLayoutParams().height = Math.round(imageWidth/2.0f);

            fl_1.getLayoutParams().width = imageWidth;
            fl_1.getLayoutParams().height = Math.round(imageWidth/2.0f);

            ch.setLl_1(ll_1);
            ch.setIv_0(iv_0);
            ch.setIv_1(iv_1);
            ch.setTv_0_first(tv_0_first);
            ch.setTv_1_first(tv_1_first);
            ch.setTv_0_second(tv_0_second);
            ch.setTv_1_second(tv_1_second);
            ch.setIv_0_delete(iv_0_delete);
            ch.setIv_1_delete(iv_1_delete);
            convertView.setTag(ch);
        } else {
            ch = (CustomGridHoder) convertView.getTag();
        }
        // Slot 0 is read without a check; slot 1 exists only when the list reaches past 2×row,
        // e.g. 5 videos leave row 2's slot 1 empty.
        Video video0 = videos.get(pos);
        Video video1 = null;
        if(videos.size() > pos+1){
            video1 = videos.get(pos+1);
            RelativeLayout ll_1= ch.getLl_1();
            if (!ll_1.isShown()) {
                ll_1.setVisibility(View.VISIBLE);
            }
        }else{
            RelativeLayout ll_1= ch.getLl_1();
            // INVISIBLE keeps the slot's space, so a lone last video stays half width.
            ll_1.setVisibility(View.INVISIBLE);//占位
        }
        ch.getTv_0_first().setText(video0.getLongTitle());
        ch.getTv_0_second().setText(video0.getShortTitle());
        // The loader gets the image view's current layout width and height as the target size.
        fb.display(ch.getIv_0(), video0.getsImg(), ch.getIv_0().getLayoutParams().width, ch.getIv_0().getLayoutParams().height);
        if(video1 != null){
            ch.getTv_1_first().setText(video1.getLongTitle());
            ch.getTv_1_second().setText(video1.getShortTitle());
            fb.display(ch.getIv_1(), video1.getsImg(), ch.getIv_1().getLayoutParams().width, ch.getIv_1().getLayoutParams().height);
        }

        // Slot 0's delete icon stands for both, since the code here always switches the two icons
        // together.
        int deleteVisible = ch.getIv_0_delete().getVisibility();
        switch (mode) {
            case NORMAL:
                if(deleteVisible==View.VISIBLE){
                    ch.getIv_0_delete().setVisibility(View.GONE);
                    ch.getIv_1_delete().setVisibility(View.GONE);
                }
                // A fresh listener is bound on each call so a recycled row acts on its own videos;
                // an empty slot 1 keeps its old listener, but an INVISIBLE view gets no taps.
                ch.getIv_0().setOnClickListener(new OnCustomGridItemClikListener(video0, mContext));
                if(video1 != null){
                    ch.getIv_1().setOnClickListener(new OnCustomGridItemClikListener(video1, mContext));
                }
                break;
            case EDIT:
                if(deleteVisible==View.GONE){
                    ch.getIv_0_delete().setVisibility(View.VISIBLE);
                    ch.getIv_1_delete().setVisibility(View.VISIBLE);
                }
                // The icon image follows the video's selected flag, so the redraw after a tap
                // shows the new state.
                if (video0.isSelected()) {
                    ch.getIv_0_delete().setImageResource(R.drawable.video_delete_selected_bg);
                } else {
                    ch.getIv_0_delete().setImageResource(R.drawable.video_delete_defaut_bg);

                }
                // The tap flips the selection of the video given to the listener, then redraws,
                // which also rebuilds selectedVideos and fires the callback.
                ch.getIv_0().setOnClickListener(new OnEditModeItemClickListener(video0) {

                    public void onClick(View v) {//修改对应的bean的状态
                        video.setSelected(!video.isSelected());
                        FavoriteGridAdapter.this.notifyDataSetChanged();
                    }

                });
                // Slot 1 gets the same icon and tap handling only when it has a video.
                if(video1 != null){
                    if (video1.isSelected()) {
                        ch.getIv_1_delete().setImageResource(R.drawable.video_delete_selected_bg);
                    } else {
                        ch.getIv_1_delete().setImageResource(R.drawable.video_delete_defaut_bg);

                    }
                    ch.getIv_1().setOnClickListener(new OnEditModeItemClickListener(video1) {

                        public void onClick(View v) {//修改对应的bean的状态
                            video.setSelected(!video.isSelected());
                            FavoriteGridAdapter.this.notifyDataSetChanged();
                        }

                    });
                }

                break;
        }
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // Observers are notified first; selectedVideos is then rebuilt in list order from the
        // flags.
        super.notifyDataSetChanged();
        selectedVideos.clear();
        for (Video v : videos) {
            if (v.isSelected()) {
                selectedVideos.add(v);
            }
        }
        if (onFavoriteGridAdapterNotifyCompleteListener != null) {
            // With no videos both flags are true, since 0 == 0; for example, 4 videos with 4
            // selected give (false, true).
            onFavoriteGridAdapterNotifyCompleteListener.onFavoriteGridAdapterNotifyComplete((videos.size()==0),(selectedVideos.size()==videos.size()));
        }

    }

    /**
     * Null is allowed and means no callback, because notifyDataSetChanged checks for it.
     */
    public void setOnFavoriteGridAdapterNotifyCompleteListener(
            OnFavoriteGridAdapterNotifyCompleteListener onFavoriteGridAdapterNotifyCompleteListener) {
        this.onFavoriteGridAdapterNotifyCompleteListener = onFavoriteGridAdapterNotifyCompleteListener;
    }


    /**
     * 在notifyDataSetChanged完成后回调
     */
    public interface OnFavoriteGridAdapterNotifyCompleteListener {

        /**
         * @param isEmpty 视频列表是否为空
         * @param isAllSelected 是否所有视频项被选择了
         */
        void onFavoriteGridAdapterNotifyComplete(boolean isEmpty,boolean isAllSelected);
    }
}
