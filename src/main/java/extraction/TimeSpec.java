/*
 * Sample rate and total sample count of a track; 48000 and 96000 describe a two-second track.
 */
package extraction;

public class TimeSpec {
    /** Samples per second. */
    public final long sampleRate;
    public final long sampleCount;

    public TimeSpec(long sampleRate, long sampleCount) {
        this.sampleRate = sampleRate;
        this.sampleCount = sampleCount;
    }
}
