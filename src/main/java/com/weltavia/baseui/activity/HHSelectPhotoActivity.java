/*
 * Runs the photo picker as a data page. onPageLoad queries the media store on a worker thread and
 * posts the path list to the page handler, and processHandlerMsg stores it and picks FAILED,
 * NODATA or SUCCESS. The first SUCCESS builds a three-column grid whose adapter reads mPhotos and
 * mSelected. Clicking a cell toggles its path in mSelected, capped at mMaxCount, and the top bar's
 * more button returns the selection.
 */
package com.weltavia.baseui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltavia.baseui.imp.OnItemClickListener;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHSelectPhotoHolder;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;

import java.util.ArrayList;

/**
 * Photo picker: shows the device's images, newest first, lets the user tick up to the int extra
 * "flag_select_count" of them and returns their paths (ArrayList&lt;String&gt; extra
 * "flag_result") with RESULT_OK.
 */
public class HHSelectPhotoActivity extends HHBaseDataActivity implements OnItemClickListener {
    public static final String FLAG_SELECT_COUNT = "flag_select_count";
    public static final String FLAG_RESULT = "flag_result";
    private static final int GET_PHOTOS = 0;
    private RecyclerView mRecyclerView;
    /**
     * Paths in the order the query returned, newest first; replaced whole by each load result.
     */
    private ArrayList<String> mPhotos = new ArrayList<String>();
    /**
     * Ticked paths in the order they were ticked; this list itself is sent back as the result.
     */
    private ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;

    @Override
    public boolean initOnCreate() {
        // Defaults to 1 when the caller sets no count; a count of 0 or less lets nothing be
        // ticked, since size 0 >= mMaxCount already holds.
        mMaxCount = getIntent().getIntExtra(FLAG_SELECT_COUNT, 1);
        setPageTitle(R.string.hh_select_photo);
        return false;
    }

    @Override
    public View initView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        return mRecyclerView;
    }

    @Override
    public void initValues() {
        updateDoneText();
        // Square cells: each is a third of the screen width tall, matching the three grid columns;
        // for example, a 1080 px wide screen gives 360 px cells.
        final int size = HHScreenUtils.getScreenWidth(this) / 3;
        mRecyclerView.setAdapter(new RecyclerView.Adapter<HHSelectPhotoHolder>() {
            @Override
            public HHSelectPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getPageContext()).inflate(R.layout.hh_item_select_photo, parent, false);
                view.getLayoutParams().height = size;
                return new HHSelectPhotoHolder(view);
            }

            @Override
            public void onBindViewHolder(final HHSelectPhotoHolder holder, int position) {
                String path = mPhotos.get(position);
                HHImageUtils.getInstance(getCacheDir().getPath()).loadImage(R.drawable.hh_default_image, path,
                        holder.photoImageView);
                holder.boxImageView.setImageResource(mSelected.contains(path)
                        ? R.drawable.hh_select_box_checked : R.drawable.hh_select_box_normal);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time,
                        // since the holder may have moved. It can be NO_POSITION (-1), which
                        // onItemClicked ignores.
                        onItemClicked(holder, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mPhotos.size();
            }
        });
    }

    @Override
    public void initListeners() {
        ((HHDefaultTopViewManager) getTopManager().getAvalibleManager()).getMoreLayout().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty selection shows a tip and keeps the picker open instead of
                        // returning RESULT_OK.
                        if (mSelected.isEmpty()) {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_select_photo_none);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(FLAG_RESULT, mSelected);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    @Override
    public void onPageLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message comes from the page handler, so sending it runs processHandlerMsg on
                // the main looper.
                Message msg = getNewHandlerMessage();
                msg.what = GET_PHOTOS;
                try {
                    ArrayList<String> photos = new ArrayList<String>();
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        // Column 0 is DATA, the only column requested, holding each image's file
                        // path.
                        while (cursor.moveToNext()) {
                            photos.add(cursor.getString(0));
                        }
                        cursor.close();
                    }
                    msg.obj = photos;
                } catch (RuntimeException e) {
                    msg.obj = null;
                }
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processHandlerMsg(Message msg) {
        if (msg.what == GET_PHOTOS) {
            if (msg.obj == null) {
                changeLoadState(HHLoadState.FAILED);
                return;
            }
            mPhotos = (ArrayList<String>) msg.obj;
            // changeLoadState(SUCCESS) builds the grid only the first time, so mRecyclerView is
            // null until then. On later reloads the existing adapter just redraws from the new
            // list.
            changeLoadState(mPhotos.isEmpty() ? HHLoadState.NODATA : HHLoadState.SUCCESS);
            if (mRecyclerView != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Ticks or unticks the photo; no more than the allowed count can be ticked.
     */
    @Override
    public void onItemClicked(HHSelectPhotoHolder holder, int position) {
        if (position < 0) {
            return;
        }
        String path = mPhotos.get(position);
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            HHTipUtils.getInstance().showToast(this, getString(R.string.hh_select_photo_max, mMaxCount));
            return;
        } else {
            mSelected.add(path);
        }
        holder.boxImageView.setImageResource(mSelected.contains(path)
                ? R.drawable.hh_select_box_checked : R.drawable.hh_select_box_normal);
        updateDoneText();
    }

    /**
     * Writes the ticked and allowed counts into the top bar's more text; the cast needs the
     * default top bar that HHActivity.initTopLayout shows.
     */
    private void updateDoneText() {
        ((HHDefaultTopViewManager) getTopManager().getAvalibleManager()).getMoreTextView().setText(
                getString(R.string.hh_select_photo_done, mSelected.size(), mMaxCount));
    }
}
