/*
 * Shows the character list from CharacterManager in a RecyclerView, drawing each row by the item's
 * download status, and handles taps on it. Built-in or downloaded items are offered to the
 * selection listener. Items not yet downloaded start a bundle download instead. The highlighted
 * row is whichever index lastClickPosition holds, and onBindViewHolder reads it on every rebind.
 * Each row stores its position as the view tag, so the one shared click listener can find its
 * bean. A download marks the bean as downloading right away; the callback then renames the ".tmp"
 * file and posts the final status back to the RecyclerView's main thread.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.download.DownloadCBAdapter;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;

import java.io.File;
import java.util.List;

public class EffectAndFilterSelectAdapter extends RecyclerView.Adapter<EffectAndFilterSelectAdapter.ItemViewHolder> {

    /**
     * Passed to each EffectAndFilterItemView as its row type; the adapter itself does not branch
     * on it.
     */
    public static final int RECYCLEVIEW_TYPE_EFFECT = 0;
    public static final int RECYCLEVIEW_TYPE_FILTER = 1;

    private final int EFFECT_DEFAULT_CLICK_POSITION = 0;
    private final int FILTER_DEFAULT_CLICK_POSITION = 0;
    /**
     * Index of the highlighted row; it starts at 0, so the first item is drawn selected before any
     * tap.
     */
    private int lastClickPosition = 0;

    private int mCurrentPosition;
    private int mOwnerRecyclerViewType;
    private RecyclerView mOwnerRecyclerView;

    private List<CharacterItemBean> mList;
    private OnItemSelectedListener mOnItemSelectedListener;
    private CharacterManager mCharacterManager;

    // Status: 0 built-in, 1 not downloaded, 2 downloading, 3 downloaded
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the bind position set in onBindViewHolder, unboxed from Integer. Status 2
            // (downloading) matches no case, so taps on an item that is downloading are ignored.
            CharacterItemBean bean = mList.get((int) v.getTag());
            switch (bean.getStatus()) {
                case 1:
                    handleDownload(bean, (int) v.getTag());
                    break;
                case 0:
                case 3:
                    handleSetCharacter((int) v.getTag());
                    break;
            }
        }
    };

    public EffectAndFilterSelectAdapter(RecyclerView recyclerView, int recyclerViewType) {
        mOwnerRecyclerView = recyclerView;
        mOwnerRecyclerViewType = recyclerViewType;
        mCharacterManager = CharacterManager.getInstance();
        mList = mCharacterManager.getCharacterList();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The highlight and the bean lookup use the holder's adapter position, while the tag below
        // uses the position parameter.
        int adapterPos = holder.getAdapterPosition();

        if (adapterPos == lastClickPosition) {
            holder.mItemView.setSelectedBackground();
        } else {
            holder.mItemView.setUnselectedBackground();
        }

        CharacterItemBean bean = mList.get(adapterPos);
        switch (bean.getStatus()) {
            case 1:
                holder.mItemView.setItemUrl(bean.getIcon());

                holder.mItemView.setDownloadFlagVisiable(View.VISIBLE);
                holder.mItemView.setDownloadingFlagVisiable(View.GONE);
                break;
            case 2:
                holder.mItemView.setItemUrl(bean.getIcon());
                holder.mItemView.setDownloadingFlagVisiable(View.VISIBLE);
                holder.mItemView.setDownloadFlagVisiable(View.GONE);
                break;
            case 3:
                holder.mItemView.setItemUrl(bean.getIcon());
                holder.mItemView.setDownloadingFlagVisiable(View.GONE);
                holder.mItemView.setDownloadFlagVisiable(View.GONE);
                break;
            case 0:
                // A built-in item with no icon URL falls back to a local drawable resource id.
                if (TextUtils.isEmpty(bean.getIcon())) {
                    holder.mItemView.setItemIcon(bean.getIconId());
                } else {
                    holder.mItemView.setItemUrl(bean.getIcon());
                }
                holder.mItemView.setDownloadFlagVisiable(View.GONE);
                holder.mItemView.setDownloadingFlagVisiable(View.GONE);
                break;
        }

        // Read back by mOnClickListener to map a tap to its bean.
        holder.mItemView.setTag(position);

    }

    private void handleSetCharacter(int position) {
        // The selection only moves if a listener is set and returns true. notifyDataSetChanged
        // only schedules a rebind, so lastClickPosition is already updated when the rows are
        // redrawn.
        if (setClickPosition(position)) {
            mCurrentPosition = position;
            notifyDataSetChanged();
            lastClickPosition = mCurrentPosition;
        }
    }

    private void handleDownload(CharacterItemBean bean, int position) {
        // Guards against starting a second download for the same bean.
        if (bean.getStatus() == 1) {
            // Start to download
            DownloadRequest request = new DownloadRequest.Builder()
                    .setUri(bean.getBundle())
                    .setName(bean.getName() + ".tmp") // Start with .tmp
                    .setFolder(new File(RbFileUtil.ANIMOJI_BUNDLE_PATH))
                    .build();
            // The callback keeps both the bean and its position, so the result can be matched to
            // the list later even if the list has shifted.
            DownloadManager.getInstance().download(request, new BundleDownloadCallback(bean, position));

            // Set the downloading status
            bean.setStatus(2);

            // Rebinds so that the row shows its downloading flag instead of the download flag.
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ItemViewHolder(new EffectAndFilterItemView(viewGroup.getContext(), mOwnerRecyclerViewType));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        EffectAndFilterItemView mItemView;

        public ItemViewHolder(View v) {
            super(v);
            mItemView =  (EffectAndFilterItemView)v;
            mItemView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Return the click status of the position
     */
    private boolean setClickPosition(int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are rejected. With no listener
        // set, no item can ever become selected.
        if (position >= 0 && mOnItemSelectedListener != null) {
            return mOnItemSelectedListener.onItemSelected(position);
        }
        return false;
    }

    /**
     * 设置选中回调
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }

    /**
     * 选择Item接口
     */
    public interface OnItemSelectedListener {
        /**
         * @param position 对应Item的position
         * @return 是否允许Item被选中
         */
        boolean onItemSelected(int position);
    }

    /**
     * Moves the highlight without asking the listener, for example when the owner restores a
     * selection.
     */
    public void setLastClickPosition(int position) {
        lastClickPosition = position;
        notifyDataSetChanged();
    }

    public List<CharacterItemBean> getCharacterList() {
        return mList;
    }


    /**
     * Receives download events, which may arrive off the main thread, for one bean. It hands list
     * updates to the owning RecyclerView's thread.
     */
    private class BundleDownloadCallback extends DownloadCBAdapter {

        private int position;
        private CharacterItemBean bean;

        public BundleDownloadCallback (CharacterItemBean bean, int position) {
            this.position = position;
            this.bean = bean;
        }

        @Override
        public void onCompleted(final String path) {
            super.onCompleted(path);
            final String bundle;
            // Example: ".../cat.tmp" gives the index where ".tmp" starts, so the bundle path
            // becomes ".../cat.bundle". A path without ".tmp" is used as it is.
            int index = path.lastIndexOf(".tmp");
            LogUtils.i("download", "path " + path + ", index " + index);
            if (index >= 0) {
                bundle = path.substring(0, index) + ".bundle";
                LogUtils.i("download", "bundle " + bundle);
                File oldFile = new File(path);
                oldFile.renameTo(new File(bundle));
            } else {
                bundle = path;
            }
            // Posting to the RecyclerView makes the list change and the notify run on the main
            // thread, as RecyclerView requires.
            mOwnerRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("download", "onCompleted thread " + Thread.currentThread());
                    LogUtils.i("download", "onCompleted " + path);
                    // Status 3 marks the item as downloaded and records its bundle path.
                    resetCharacterBean(position, bean, bundle, 3);
                }
            });

        }

        @Override
        public void onFailed(DownloadException e) {
            super.onFailed(e);
            LogUtils.i("download", "onFailed " + e.toString());
            LogUtils.i("download", "onFailed thread " + Thread.currentThread());
            mOwnerRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Resetting to status 1 with a null path shows the download flag again, so
                    // another tap retries the download.
                    resetCharacterBean(position, bean, null, 1);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onStarted() {
            super.onStarted();
            LogUtils.i("download", "onStarted");
            LogUtils.i("download", "onStarted thread " + Thread.currentThread());
            // The bean's status has been changed when the download button clicked;
        }
    }

    /**
     * Reset the bean's status
     * @param beanIndex the index of the bean
     * @param bean the bean object
     * @param bundlePath the file path
     * @param status the bean status
     */
    private void resetCharacterBean(int beanIndex, CharacterItemBean bean, String bundlePath, int status) {
        if (bean != null) {
            // The stored index can be stale if the list changed while downloading. When the index
            // is out of range or the name differs, the loop updates the first item with the same
            // name instead. Example: bean saved at 4 now sits at 5, so the names mismatch and the
            // loop matches index 5. If no name matches, nothing is changed.
            if (beanIndex < 0 || beanIndex >= mList.size() || !bean.getName().equals(mList.get(beanIndex).getName())) {
                for (int i = 0; i < mList.size(); i++) {
                    if (bean.getName().equals(mList.get(i).getName())) {
                        mList.get(i).setBundlePath(bundlePath);
                        mList.get(i).setStatus(status);
                        if (status == 3) {
                            // Only a successful download (status 3) is passed on to
                            // CharacterManager.
                            CharacterManager.getInstance().refreshDownloadedCharacter(mList.get(i));
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                mList.get(beanIndex).setBundlePath(bundlePath);
                mList.get(beanIndex).setStatus(status);
                if (status == 3) {
                    CharacterManager.getInstance().refreshDownloadedCharacter(mList.get(beanIndex));
                }
                notifyDataSetChanged();
            }
        }
    }

}
