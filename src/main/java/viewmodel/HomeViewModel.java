package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's view model; the screen keeps its state in the settings.
 */
public final class HomeViewModel extends ViewModel {
}
