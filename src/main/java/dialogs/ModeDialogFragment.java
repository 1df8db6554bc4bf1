/*
 * Shows a single-choice dialog of the three flashlight modes, with the row last saved under
 * "selected_position" in the "my_prefs" preferences already checked (row 0 when nothing is saved).
 * Tapping a row saves its index, passes it to the listener if one is set, and closes the dialog.
 * The saved row index is the same number the listener receives.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rallatix.torch.light.flashlight.flashalert.R;

import listeners.FlashTypeListener;

/**
 * Picks the flashlight mode: steady, strobe or sound. The choice is kept as "selected_position" in
 * "my_prefs" and handed to the listener.
 */
public class ModeDialogFragment extends DialogFragment {
    /**
     * Set by the host before the dialog is shown. While it is null, a pick is still saved but
     * nobody is told.
     */
    public FlashTypeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences prefs = requireActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // This order fixes the meaning of the saved index: 0 steady, 1 strobe, 2 sound. Reordering
        // the array changes what stored values mean.
        String[] modes = {getString(R.string.mode_steady), getString(R.string.mode_strobe), getString(R.string.mode_sound)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.mode)
                .setSingleChoiceItems(modes, prefs.getInt("selected_position", 0), (dialog, which) -> {
                    // commit writes before returning, so the new index is stored before the
                    // listener runs.
                    prefs.edit().putInt("selected_position", which).commit();
                    if (listener != null) {
                        listener.onModeSelected(which);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
