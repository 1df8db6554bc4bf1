/*
 * Routes three unrelated callback interfaces through one object. As a commit-content listener it
 * turns content committed by an input method into a ContentInfoCompat and hands it to the target
 * view's receive-content pipeline. As an analytics logger it passes each event to
 * AnalyticsDeferredProxy.b, and as a task continuation it forwards the Callable and the task to
 * CrashlyticsWorker.b. Calling a method whose cast does not fit the stored target throws
 * ClassCastException.
 */
package app.inputcontent;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;

import java.util.concurrent.Callable;

/**
 * Shared callback: {@link #target} is a {@link View}, an {@link AnalyticsDeferredProxy}
 * or a {@link Callable}, depending on the interface it is used through.
 */
public final class ForwardingCallback implements OnCommitContentListener, 
        AnalyticsEventLogger, Continuation {

    public final Object target;

    public ForwardingCallback(Object target) {
        this.target = target;
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // onCommitContent works only when target is a View.
        View view = (View) target;
        // On API 25 and above, a read-URI grant requested in the flags must be obtained first; if
        // requestPermission throws, the content is rejected by returning false.
        if (Build.VERSION.SDK_INT >= 25) {
            final int requestPermissionFlag = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            if ((flags & requestPermissionFlag) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    return false;
                }
                final InputContentInfo inputContentInfoChecked = (InputContentInfo) inputContentInfo.unwrap();
                final Bundle optsWithInputContentInfo;
                // The caller's extras are copied rather than changed in place, and the platform
                // InputContentInfo is added under a fixed key.
                if (opts == null) {
                    optsWithInputContentInfo = new Bundle();
                } else {
                    optsWithInputContentInfo = new Bundle(opts);
                }
                optsWithInputContentInfo.putParcelable(
                        "androidx.core.view.extra.INPUT_CONTENT_INFO",
                        inputContentInfoChecked);
                opts = optsWithInputContentInfo;
            }
        }
        final ClipData clip = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        final ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, 2);
        builder.setLinkUri(inputContentInfo.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns the part of the content that was not consumed; null means
        // the view took all of it, which counts as success.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }

    @Override
    public void logEvent(String string, Bundle bundle) {
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) target, string, bundle);
    }

    @Override
    public Object then(Task task) throws Exception {
        return CrashlyticsWorker.b((Callable) target, task);
    }
}
