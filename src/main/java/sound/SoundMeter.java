package sound;

import android.content.Context;
import android.media.AudioRecord;

import app.flashlight.FlashlightController;
import io.reactivex.Scheduler;
import io.reactivex.internal.observers.LambdaObserver;

/**
 * The flashlight's sound mode: the microphone's level, sampled on a timer, switches the torch.
 */
public final class SoundMeter {
    /** A 16-bit sample at or above this level counts as loud. */
    public static final int LOUD_LEVEL = 8000;

    public final Scheduler scheduler;
    public final Context context;
    public int bufferSize;
    public AudioRecord audioRecord;
    public int tickCount;
    public int peakLevel;
    public LambdaObserver<Long> subscription;

    public SoundMeter(Scheduler scheduler, Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /** Turns the torch on for a loud level and off for a quiet one. */
    public void applyLevel(int level) {
        FlashlightController torch = FlashlightController.getInstance(context);
        if (level >= LOUD_LEVEL) {
            torch.turnOn();
        } else {
            torch.turnOff();
        }
    }
}
