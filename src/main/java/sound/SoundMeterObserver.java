package sound;

import io.reactivex.functions.Consumer;

/**
 * One tick of the sound meter's timer: reads the microphone, keeps the count and the peak, and
 * applies the loudest sample of the read.
 */
public final class SoundMeterObserver implements Consumer<Long> {
    public final SoundMeter soundMeter;

    public SoundMeterObserver(SoundMeter soundMeter) {
        this.soundMeter = soundMeter;
    }

    @Override
    public void accept(Long tick) {
        short[] buffer = new short[Math.max(soundMeter.bufferSize, 1)];
        int read = soundMeter.audioRecord.read(buffer, 0, buffer.length);
        int level = 0;
        for (int i = 0; i < read; i++) {
            level = Math.max(level, Math.abs(buffer[i]));
        }
        soundMeter.tickCount++;
        soundMeter.peakLevel = Math.max(soundMeter.peakLevel, level);
        soundMeter.applyLevel(level);
    }
}
