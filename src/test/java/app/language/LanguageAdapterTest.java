/*
 * Checks that LanguageAdapter, placed in a real RecyclerView inside a Robolectric activity, binds
 * each code to an English name, a subtitle ("Deutsch" for "de") and a check mark on the selected
 * code, and that tapping another row moves the selection. The list is measured and laid out by
 * hand before holders are read and again after the click, because view holders only exist, and are
 * only rebound, through layout.
 */
package app.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageAdapterTest {

    @Test
    public void bindsNamesAndClickMovesSelection() {
        // The default locale is pinned to English so the name column reads "German" whatever the
        // machine's locale is.
        Locale.setDefault(Locale.ENGLISH);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageAdapter adapter = new LanguageAdapter(activity, new ArrayList<>(Arrays.asList("de", "fr")), "de");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);
        // Without an exact measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition would return null for both positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        LanguageAdapter.LanguageViewHolder german = (LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("German", german.nameText.getText().toString());
        assertEquals("Deutsch", german.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, german.checkIcon.getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Running the main looper's pending tasks lets any work posted by the click finish before
        // the list is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        // A second layout pass rebinds the changed rows, so the check icons read below reflect the
        // new selection.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals("fr", adapter.selectedCode);
        LanguageAdapter.LanguageViewHolder french = (LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(1);
        LanguageAdapter.LanguageViewHolder first = (LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, french.checkIcon.getVisibility());
        // Only one row keeps its check mark: the old selection at position 0 turns GONE once "fr"
        // is chosen.
        assertEquals(View.GONE, first.checkIcon.getVisibility());
    }
}
