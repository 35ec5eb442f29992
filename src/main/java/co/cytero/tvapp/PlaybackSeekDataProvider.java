/*
 * Supplies the evenly spaced positions the leanback seek bar steps through.
 */
package co.cytero.tvapp;

/**
 * Seek positions every intervalMs from 0 up to the duration; none while the duration is unknown.
 */
public class PlaybackSeekDataProvider extends android.support.v17.leanback.widget.PlaybackSeekDataProvider {
    private final long[] mSeekPositions;

    public PlaybackSeekDataProvider(long durationMs, long intervalMs) {
        if (durationMs <= 0 || intervalMs <= 0) {
            mSeekPositions = null;
            return;
        }
        // One slot per whole interval plus zero: 65000 ms at 10000 ms gives 7 positions, 0 to
        // 60000, and the tail past the last multiple gets none.
        mSeekPositions = new long[(int) (durationMs / intervalMs) + 1];
        for (int i = 0; i < mSeekPositions.length; i++) {
            mSeekPositions[i] = i * intervalMs;
        }
    }

    @Override
    public long[] getSeekPositions() {
        return mSeekPositions;
    }
}
