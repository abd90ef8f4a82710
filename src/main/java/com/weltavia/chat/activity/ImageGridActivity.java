/*
 * Lists the device's videos in a grid and returns the one tapped. A plain thread queries
 * MediaStore, newest modified first, and hands the list to a handler on the main thread. The
 * handler binds an adapter showing each title and duration. A tap puts the file path in the result
 * as "path" with RESULT_OK and finishes; the back view finishes without setting a result.
 */
package com.weltavia.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.weltavia.chat.domain.VideoEntity;
import com.weltavia.linker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机视频：点一个视频，以 "path" 返回它的文件路径
 */
public class ImageGridActivity extends BaseActivity {
    private GridView gridView;
    private TextView emptyTextView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Always the list from getVideoList, which is never null and is empty when nothing is
            // found.
            final List<VideoEntity> list = (List<VideoEntity>) msg.obj;
            // Set only once data arrives, so the empty text takes over the grid only when the list
            // is known.
            gridView.setEmptyView(emptyTextView);
            // The resource id 0 goes unused because getView inflates its own row layout.
            gridView.setAdapter(new ArrayAdapter<VideoEntity>(ImageGridActivity.this, 0, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        // A recycled row view is reused; a layout is inflated only when none is
                        // passed in.
                        convertView = View.inflate(getContext(), R.layout.chat_item_video, null);
                    }
                    VideoEntity video = getItem(position);
                    ((TextView) convertView.findViewById(R.id.chat_tv_title)).setText(video.title + "\n"
                            + DateUtils.formatElapsedTime(video.duration / 1000));
                    return convertView;
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.chat_activity_image_grid);
        gridView = (GridView) findViewById(R.id.chat_gv_video);
        emptyTextView = (TextView) findViewById(R.id.chat_tv_empty);
        findViewById(R.id.chat_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItemAtPosition returns the adapter's VideoEntity for this cell.
                intent.putExtra("path", ((VideoEntity) parent.getItemAtPosition(position)).filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs the MediaStore query off the UI thread; the result comes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = getVideoList();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 媒体库里的视频，新的在前
     */
    private List<VideoEntity> getVideoList() {
        List<VideoEntity> list = new ArrayList<VideoEntity>();
        // The indices 0 to 4 read below follow the order of this projection, so the two must
        // change together.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // The query can return null; an empty list then shows the empty view.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            VideoEntity video = new VideoEntity();
            video.ID = cursor.getInt(0);
            video.title = cursor.getString(1);
            video.duration = cursor.getInt(2);
            video.size = cursor.getInt(3);
            video.filePath = cursor.getString(4);
            list.add(video);
        }
        // Closed after the last row, once every value has been copied into entities.
        cursor.close();
        return list;
    }
}
