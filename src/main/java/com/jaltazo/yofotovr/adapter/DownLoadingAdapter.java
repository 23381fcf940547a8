/*
 * Lays out the download list as a grid of rows with two downloads each. It uses the list, context,
 * bitmap loader `fb` and click `mode` inherited from the superclass. getView inflates a row only
 * once, sizes both thumbnails from the screen width and caches the views in a holder kept as the
 * row's tag. On every call it binds the entries at index 2×row and 2×row+1. In both modes each
 * slot shows titles, a thumbnail, a percentage progress bar, sizes in MiB and a status label whose
 * tap goes to OnDownLoadControllerClickListener. Edit mode adds selection icons and makes a
 * thumbnail tap flip that item's selected flag and redraw.
 */
package com.jaltazo.yofotovr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.config.AppConfig;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.hoder.CustomDownLoadGridHoder;
import com.jaltazo.yofotovr.listener.OnDownLoadControllerClickListener;
import com.jaltazo.yofotovr.listener.OnEditModeDownLoadItemClickListener;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.mdownloader.MTD_Status;

import java.util.List;

public class DownLoadingAdapter extends BaseDownLoadAdapter {

    /**
     * Holder of the row being bound; it is reassigned on every getView call, so it only describes
     * the current row inside that call.
     */
    private CustomDownLoadGridHoder ch;

    public DownLoadingAdapter(List<MTD_Bean> videos,
                            List<MTD_Bean> selectedVideos, Context mContext) {
        super(videos, selectedVideos, mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each grid row holds two downloads, so row 2 binds list entries 4 and 5.
        final int pos = position * 2;

        // Only a fresh row is inflated, looked up and sized; a recycled convertView already
        // carries its holder as tag and keeps the sizes set on its first bind.
        if (convertView == null) {
            ch = new CustomDownLoadGridHoder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.custom_download_grid_item,
                    null);

            // Both slots come from the same item layout and share child ids, so each lookup is
            // scoped to its slot's RelativeLayout to get that slot's own child.
            RelativeLayout ll_0 = (RelativeLayout) convertView
                    .findViewById(R.id.custom_grid_item_0);
            ImageView iv_0 = (ImageView) ll_0.findViewById(R.id.download_iv);
            TextView tv_0_first = (TextView) ll_0
                    .findViewById(R.id.download_tv_video_item_first);
            TextView tv_0_second = (TextView) ll_0
                    .findViewById(R.id.download_tv_video_item_second);
            ImageView iv_0_delete = (ImageView) ll_0
                    .findViewById(R.id.download_iv_video_item_delete);
            TextView tv_0_controller = (TextView) ll_0.findViewById(R.id.download_tv_playcontroller);
            ProgressBar pb_0_progress = (ProgressBar) ll_0.findViewById(R.id.download_progressbar);
            TextView tv_0_downloadedsize = (TextView) ll_0.findViewById(R.id.download_tv_downloadedsize);
            TextView tv_0_totalsize = (TextView) ll_0.findViewById(R.id.download_tv_totalsize);
            LinearLayout ll_0_progresslayout = (LinearLayout) ll_0.findViewById(R.id.download_ll_progresslayout);


            RelativeLayout ll_1 = (RelativeLayout) convertView
                    .findViewById(R.id.custom_grid_item_1);
            ImageView iv_1 = (ImageView) ll_1.findViewById(R.id.download_iv);
            TextView tv_1_first = (TextView) ll_1
                    .findViewById(R.id.download_tv_video_item_first);
            TextView tv_1_second = (TextView) ll_1
                    .findViewById(R.id.download_tv_video_item_second);
            ImageView iv_1_delete = (ImageView) ll_1
                    .findViewById(R.id.download_iv_video_item_delete);
            TextView tv_1_controller = (TextView) ll_1.findViewById(R.id.download_tv_playcontroller);
            ProgressBar pb_1_progress = (ProgressBar) ll_1.findViewById(R.id.download_progressbar);
            TextView tv_1_downloadedsize = (TextView) ll_1.findViewById(R.id.download_tv_downloadedsize);
            TextView tv_1_totalsize = (TextView) ll_1.findViewById(R.id.download_tv_totalsize);
            LinearLayout ll_1_progresslayout = (LinearLayout) ll_1.findViewById(R.id.download_ll_progresslayout);


            int videoItemSideMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_sidemargin);
            int videoItemMidleMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.videoitem_midlemargin);
            // Each thumbnail gets half the screen less both margins, at 2:1. For example, width
            // 1080 with side 20 and middle 10 gives 540 − 20 − 10 = 510 wide and round(255.0) =
            // 255 high, while 511 gives round(255.5) = 256.
            int imageWidth = (AppConfig.SCREENWIDTH / 2) - videoItemSideMargin - videoItemMidleMargin;
            iv_0.getLayoutParams().width = imageWidth;
            iv_0.getLayoutParams().height = Math.round(imageWidth / 2.0f);

            iv_1.getLayoutParams().width = imageWidth;
            iv_1.getLayoutParams().height = Math.round(imageWidth / 2.0f);

            // Only slot 1's container goes into the holder, because only that slot is hidden or
            // shown per row.
            ch.setLl_1(ll_1);
            ch.setIv_0(iv_0);
            ch.setIv_1(iv_1);
            ch.setTv_0_first(tv_0_first);
            ch.setTv_1_first(tv_1_first);
            ch.setTv_0_second(tv_0_second);
            ch.setTv_1_second(tv_1_second);
            ch.setIv_0_delete(iv_0_delete);
            ch.setIv_1_delete(iv_1_delete);

            ch.setTv_0_controller(tv_0_controller);
            ch.setTv_1_controller(tv_1_controller);
            ch.setPb_0_progress(pb_0_progress);
            ch.setPb_1_progress(pb_1_progress);
            ch.setTv_0_downloadedsize(tv_0_downloadedsize);
            ch.setTv_1_downloadedsize(tv_1_downloadedsize);
            ch.setTv_0_totalsize(tv_0_totalsize);
            ch.setTv_1_totalsize(tv_1_totalsize);
            ch.setLl_0_progresslayout(ll_0_progresslayout);
            ch.setLl_1_progresslayout(ll_1_progresslayout);
            // The else branch reads this tag back on reuse; without it ch would be null there.
            convertView.setTag(ch);
        } else {
            ch = (CustomDownLoadGridHoder) convertView.getTag();
        }
        // Slot 0 is read without a check, so row indexes must stay below half the list size
        // rounded up; slot 1 exists only when the list reaches past 2×row.
        MTD_Bean video0 = videos.get(pos);
        MTD_Bean video1 = null;
        // For example, with 5 entries row 2 has pos 4, and 5 > 5 fails, so slot 1 is hidden.
        if (videos.size() > pos + 1) {
            video1 = videos.get(pos + 1);
            RelativeLayout ll_1 = ch.getLl_1();
            // isShown is true only when the slot and its ancestors are visible, so a detached row
            // just gets VISIBLE set; either way slot 1 ends visible.
            if (!ll_1.isShown()) {
                ll_1.setVisibility(View.VISIBLE);
            }
        } else {
            RelativeLayout ll_1 = ch.getLl_1();
            // INVISIBLE rather than GONE keeps slot 1's space, so a lone last item stays half
            // width instead of stretching across the row.
            ll_1.setVisibility(View.INVISIBLE);// 占位
        }
        ch.getTv_0_first().setText(video0.getLongTitle());
        ch.getTv_0_second().setText(video0.getShortTitle());
        // The loader gets the image view's layout width and height, set at inflation, as the
        // target size.
        fb.display(ch.getIv_0(), video0.getSmallImg(), ch.getIv_0().getLayoutParams().width, ch.getIv_0().getLayoutParams().height);
        if (video1 != null) {
            ch.getTv_1_first().setText(video1.getLongTitle());
            ch.getTv_1_second().setText(video1.getShortTitle());
            fb.display(ch.getIv_1(), video1.getSmallImg(), ch.getIv_1().getLayoutParams().width, ch.getIv_1().getLayoutParams().height);
        }

        // Slot 0's delete icon stands for both slots, since the code here always switches the two
        // icons together.
        int deleteVisible = ch.getIv_0_delete().getVisibility();
        switch (mode) {
            case NORMAL:
                if (deleteVisible == View.VISIBLE) {
                    ch.getIv_0_delete().setVisibility(View.GONE);
                    ch.getIv_1_delete().setVisibility(View.GONE);
                    // The image taps of edit mode go with the icons.
                    ch.getIv_0().setOnClickListener(null);
                    ch.getIv_1().setOnClickListener(null);
                }
                // No break: both modes bind the progress and status below, since a row recycled
                // in edit mode would otherwise show another item's.
            case EDIT:
                ch.getPb_0_progress().setMax(100);
                // This is a whole-number percentage, truncated. For example, 5242880 of 20971520
                // bytes gives 0.25 × 100 = 25. A zero total shows 0 instead of dividing by zero.
                ch.getPb_0_progress().setProgress(video0.getTotalSize() == 0 ? 0 : (int)(((float)video0.getDownloadedSize()) / video0.getTotalSize() * 100));
                // 1 << 20 is 1048576 bytes, so 5242880 shows as 5.0M; String.format uses the
                // default locale, so the decimal sign may be a comma.
                ch.getTv_0_downloadedsize().setText(String.format("%.1f",video0.getDownloadedSize() / (float)(1 << 20)) + "M");
                ch.getTv_0_totalsize().setText(String.format("%.1f",video0.getTotalSize() / (float)(1 << 20)) + "M");
                // Maps each MTD_Status constant to a fixed label on the controller text.
                switch (video0.getStatus()) {
                    case MTD_Status.IDLE:
                        ch.getTv_0_controller().setText("就绪");
                        break;
                    case MTD_Status.RUNNING:
                        ch.getTv_0_controller().setText("运行");
                        break;
                    case MTD_Status.PAUSE:
                        ch.getTv_0_controller().setText("暂停");
                        break;
                    case MTD_Status.COMPLETE:
                        ch.getTv_0_controller().setText("完成");
                        break;
                    case MTD_Status.FAIL:
                        ch.getTv_0_controller().setText("失败");
                        break;
                }
                // A new listener is bound on each call so that a tap acts on the download now in
                // this slot, not on the one the recycled row showed before.
                ch.getTv_0_controller().setOnClickListener(new OnDownLoadControllerClickListener(mContext, video0));
                // Slot 1 is bound only when it has an entry; otherwise it keeps old values but is
                // INVISIBLE, so it is neither seen nor tapped.
                if(video1!=null) {
                    ch.getPb_1_progress().setMax(100);
                    ch.getPb_1_progress().setProgress(video1.getTotalSize() == 0 ? 0 : (int)(((float)video1.getDownloadedSize()) / video1.getTotalSize() * 100));
                    ch.getTv_1_downloadedsize().setText(String.format("%.1f",video1.getDownloadedSize() / (float)(1 << 20)) + "M");
                    ch.getTv_1_totalsize().setText(String.format("%.1f",video1.getTotalSize() / (float)(1 << 20)) + "M");
                    switch (video1.getStatus()) {
                        case MTD_Status.IDLE:
                            ch.getTv_1_controller().setText("就绪");
                            break;
                        case MTD_Status.RUNNING:
                            ch.getTv_1_controller().setText("运行");
                            break;
                        case MTD_Status.PAUSE:
                            ch.getTv_1_controller().setText("暂停");
                            break;
                        case MTD_Status.COMPLETE:
                            ch.getTv_1_controller().setText("完成");
                            break;
                        case MTD_Status.FAIL:
                            ch.getTv_1_controller().setText("失败");
                            break;
                    }
                    ch.getTv_1_controller().setOnClickListener(new OnDownLoadControllerClickListener(mContext, video1));
                }
                // The NORMAL fall-through stops here, so everything after this is edit mode only.
                if (VideoClickMode.NORMAL == mode) {
                    break;
                }
                // The icons are switched on only when they were hidden; their images are set below
                // for each item on every bind.
                if (deleteVisible == View.GONE) {
                    ch.getIv_0_delete().setVisibility(View.VISIBLE);
                    ch.getIv_1_delete().setVisibility(View.VISIBLE);
                }
                // The icon image follows the item's selected flag, so the redraw after a tap shows
                // the new state.
                if(video0.isSelected()){
                    ch.getIv_0_delete().setImageResource(R.drawable.video_delete_selected_bg);
                }else{
                    ch.getIv_0_delete().setImageResource(R.drawable.video_delete_defaut_bg);
                }
                // The tap flips the selection of the item given to the listener, then redraws the
                // grid, which rebinds the icon images above.
                ch.getIv_0().setOnClickListener(new OnEditModeDownLoadItemClickListener(video0) {

                    public void onClick(View v) {// 修改对应的bean的状态
                        bean.setSelected(!bean.isSelected());
                        DownLoadingAdapter.this
                                .notifyDataSetChanged();
                    }

                });
                // Slot 1 gets the same icon and tap handling only when it has an entry.
                if(video1!=null) {
                    if (video1.isSelected()) {
                        ch.getIv_1_delete().setImageResource(R.drawable.video_delete_selected_bg);
                    } else {
                        ch.getIv_1_delete().setImageResource(R.drawable.video_delete_defaut_bg);
                    }
                    ch.getIv_1().setOnClickListener(new OnEditModeDownLoadItemClickListener(video1) {

                        public void onClick(View v) {// 修改对应的bean的状态
                            bean.setSelected(!bean.isSelected());
                            DownLoadingAdapter.this
                                    .notifyDataSetChanged();
                        }

                    });
                }
                break;
        }
        return convertView;
    }

}
