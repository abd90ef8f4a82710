/*
 * Builds a ShareManger over a single SHARE_COPY entry, clicks that entry, and checks that the
 * share's title URL lands on the system clipboard and that the have_copy toast appears.
 */
package com.weltavia.linker.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.linker.AppTest;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.TestShareActivity;
import com.weltavia.linker.manger.ShareManger;
import com.weltavia.linker.model.ShareType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The copy-link item of a share grid puts the shared link on the clipboard. */
public class CopyLinkTest extends AppTest {

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        TestShareActivity a = Robolectric.buildActivity(TestShareActivity.class).setup().get();
        Platform.ShareParams sp = new Platform.ShareParams();
        // Only titleUrl is set, so the expected clipboard text can only have come from it;
        // getExecuteUrl also falls back to titleUrl here because url stays empty.
        sp.setTitleUrl("http://class.example/share/app?from=linker");
        // onItemClick is called directly with null views; position 0 is the single entry, whose
        // icon and label are QQ's but whose type is SHARE_COPY.
        new ShareManger(sp, Collections.singletonList(new HHShareItemInfo(R.drawable.hh_share_qq, R.string.share_qq,
                ShareType.SHARE_COPY)), a, new PopupWindow(a)).onItemClick(null, null, 0, 0);

        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://class.example/share/app?from=linker", cm.getText().toString());
        assertEquals(a.getString(R.string.have_copy), ShadowToast.getTextOfLatestToast());
    }
}
