/*
 * Shows the user's video introduction and lets them upload a new one. The upload button opens
 * ImageGridActivity for a result. The chosen path comes back in onActivityResult and is uploaded
 * on a worker thread. The outcome returns through the handler to processHandlerMsg, with the
 * server code in arg1. A success stores the returned video path in map4Path and hands it back to
 * the caller as the "vedio" extra. map4Path, vedioModel and errorModel are written on worker
 * threads and read later on the handler side, so each is set before its message is sent.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHDownLoadHelper;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ImageGridActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.UploadVedioModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.File;

public class WjhVideoIntroduceActivity extends HHBaseActivity implements View.OnClickListener {

	private ImageView playImageview;
	private TextView uploadTextView;

	/**
	 * Handler message code for a finished upload; arg1 then carries the server response code.
	 */
	private static final int UPLOAD_VEDIO = 2;

	/**
	 * Request code for the video picker, matched in onActivityResult.
	 */
	private static final int VEDIO = 3;

	/**
	 * Handler message code sent once a download to the local cache has ended.
	 */
	private final int PLAY_VEDIO = 4;

	private UploadVedioModel vedioModel;

	private ErrorModel errorModel;

	/**
	 * Path or address of the current video, first taken from the "vedio" intent extra; null or
	 * empty means there is nothing to play.
	 */
	private String map4Path = "";

	@Override
	public View initView() {
		View v = View.inflate(getPageContext(), R.layout.activity_wjh_video_introduce, null);
		playImageview = HHViewHelper.getViewByID(v, R.id.iv_play);
		uploadTextView = HHViewHelper.getViewByID(v, R.id.tv_upload_video);
		return v;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.video_introduce);
		// getStringExtra gives null when the extra is absent; the play button treats null and
		// empty alike through TextUtils.isEmpty.
		map4Path = getIntent().getStringExtra("vedio");

	}

	@Override
	public void initListeners() {
		playImageview.setOnClickListener(this);
		uploadTextView.setOnClickListener(this);

	}

	private void uploadVedio(final String path) {
		// The user id is read on the calling thread before the worker starts, so the thread only
		// captures the final value.
		final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.uploading);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManager.uploadVedio(getPageContext(), path, id);
				HHLog.i("chh", "upload result==" + result);
				// Parsed before the message is sent, because case 100 in processHandlerMsg reads
				// vedioModel.getVideo_introduce().
				vedioModel = HHModelUtils.getModel("code", "result", UploadVedioModel.class, result);
				int code = JsonParse.getResponceCode(result);
				// errorModel is filled only for code 101, which is also the only case where the
				// handler reads its message.
				if (code == 101) {
					errorModel = JsonParse.getErrorModel(result);
				}
				Message msg = getNewHandlerMessage();
				msg.what = UPLOAD_VEDIO;
				// The handler maps 100 to success, 101 to a server error message and -1 to a
				// network error; any other code only closes the dialog.
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	private void playVedio() {
		map4Path = getIntent().getStringExtra("vedio");
		if (TextUtils.isEmpty(map4Path)) {
			HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_no_path);
		} else {
			HHLog.i("chh", "map4Path==" + map4Path);
			// The cache file name is the last segment after '/', so "videos/intro.mp4" is looked
			// up as VEDIO_CACHE_DIR + "intro.mp4".
			String[] paths = map4Path.split("/");
			String vedioPath = ConstantParam.VEDIO_CACHE_DIR + paths[paths.length - 1];
			HHLog.i("chh", "vedioPath==" + vedioPath);
			File file = new File(vedioPath);
			// An uncached video is downloaded first; playback then continues from the PLAY_VEDIO
			// message instead of here.
			if (!file.exists()) {
				HHLog.i("chh", "exists==" + file.exists());
				uploadVedio(map4Path, vedioPath);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse(vedioPath), "video/*");
				startActivity(intent);
			}
		}

	}

	// Downloads the video to the local cache, then signals playback
	private void uploadVedio(final String url, final String voice_path) {
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.uploading);

		new Thread(new Runnable() {

			@Override
			public void run() {
				HHDownLoadHelper.download(url, voice_path);
				// Sent whether or not the download succeeded; the handler checks for the file
				// before starting a player.
				getHandler().sendEmptyMessage(PLAY_VEDIO);
			}
		}).start();

	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every message ends a background task that showed the progress dialog, so it is closed
		// before the switch.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case UPLOAD_VEDIO:
			switch (msg.arg1) {
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.upload_su);
				// Replacing map4Path makes the play button use the newly uploaded video, without
				// reloading the page.
				map4Path = vedioModel.getVideo_introduce();
				Intent intent = new Intent();
				intent.putExtra("vedio", map4Path);
				// Only the result is set here; the caller receives it when this page is closed.
				setResult(RESULT_OK, intent);
				break;
			case 101:
				HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
				break;
			case -1:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;

			default:
				break;
			}
			break;
		case PLAY_VEDIO:
			// Rebuilds the same cache path as playVedio from map4Path, so both must use the same
			// last-segment rule.
			String[] paths = map4Path.split("/");
			String vedioPath = ConstantParam.VEDIO_CACHE_DIR + paths[paths.length - 1];
			File file = new File(vedioPath);

			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(vedioPath), "video/mp4");
				startActivity(intent);
			} else {
				// A missing file after the download is reported as a network error.
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case VEDIO:
				// With RESULT_OK the picker is expected to return an Intent carrying a "path"
				// extra.
				String path = data.getStringExtra("path");
				uploadVedio(path);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			// The stored path is handed straight to an external viewer as a URI with type
			// video/mp4.
			if (TextUtils.isEmpty(map4Path)) {
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_no_path);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(map4Path), "video/mp4");
				startActivity(intent);
			}
			break;
		case R.id.tv_upload_video:
			Intent intent = new Intent(getPageContext(), ImageGridActivity.class);
			startActivityForResult(intent, VEDIO);
			break;
		default:
			break;
		}
	}

}
