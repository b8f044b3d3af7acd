// Stand-in for the Facebook share SDK's com.facebook.share.widget.ShareDialog: hands the text and link to a plain share intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content) {
        String text = content instanceof ShareLinkContent && ((ShareLinkContent) content).getQuote() != null
                ? ((ShareLinkContent) content).getQuote() : "";
        if (content.getContentUrl() != null) text = text + (text.isEmpty() ? "" : "\n") + content.getContentUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can share: as the real dialog, fail quietly
        }
    }
}
