/*
 * Shows a single-choice list of the two flash types, with the saved position preselected. A tap
 * saves the new position at once, tells the listener if one is set and closes the dialog, so the
 * dialog has no OK or cancel button.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rallatix.torch.light.flashlight.flashalert.R;

import interfaces.FlashTypeListener;

/**
 * Picks the flash type, continuous or rhythm; the choice is kept as "flash_type_selected_position"
 * in "my_prefs" and handed to the listener.
 */
public class FlashTypeDialog extends DialogFragment {
    public FlashTypeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences prefs = requireActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // The array order sets the stored value: 0 means continuous and 1 means rhythm. With
        // nothing saved, the list starts at 0.
        String[] types = {getString(R.string.continuous), getString(R.string.rhythm)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.flash_type)
                .setSingleChoiceItems(types, prefs.getInt("flash_type_selected_position", 0), (dialog, which) -> {
                    // commit writes synchronously, so the new position is stored before the
                    // listener is told about it.
                    prefs.edit().putInt("flash_type_selected_position", which).commit();
                    if (listener != null) {
                        listener.setFlashTypeLabel(which);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
