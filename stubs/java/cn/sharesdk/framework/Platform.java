// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: no real platform is reached; login authorises a local stand-in account, share reports success.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.userId.length() > 0;
    }

    /**
     * The removeCookie flag is ignored in this stub.
     */
    public void removeAccount(boolean removeCookie) {
        db.userId = "";
        db.userName = "";
        db.userIcon = "";
    }

    /**
     * Empty in this stub, so turning SSO off changes nothing, unlike ShareSDK, where it stops
     * authorisation through the platform's client app.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorises the stand-in account of this device on this platform and reports its user info. */
    public void showUser(String account) {
        // The account argument is ignored here, so every call gives the same fixed id and name for
        // the platform.
        db.userId = "standin-" + name.toLowerCase();
        db.userName = name + " user";
        db.userIcon = "";
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        // The listener is called on the main looper here, whereas ShareSDK calls it on a worker
        // thread, so a test sees the result only after that looper runs.
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /** Keeps the parameters (see getLastShareParams) and reports the share as done. */
    public void share(ShareParams params) {
        lastShare = params;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** The parameters of the last share through this platform, or null. */
    public ShareParams getLastShareParams() {
        return lastShare;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {
        private String title = "";
        private String titleUrl = "";
        private String text = "";
        private String imageUrl = "";
        private Bitmap imageData;
        private String url = "";
        private String site = "";
        private String siteUrl = "";
        private int shareType;

        public ShareParams() {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        /** The link the share points at. */
        public String getExecuteUrl() {
            return url != null && url.length() > 0 ? url : titleUrl;
        }
    }
}
