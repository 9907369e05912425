// Stand-in for the audio library's decoded sound file: a song split into frames, each with its gain
// (for the waveform) and its byte offset in the file. Nothing in the app creates one.
package com.audio.soundfile;

public class SoundFile {
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] frameGains;
    private final int[] frameOffsets;

    public SoundFile(int sampleRate, int samplesPerFrame, int[] frameGains, int[] frameOffsets) {
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.frameGains = frameGains;
        this.frameOffsets = frameOffsets;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    // The byte offset of a frame, or -1 past the end
    public int getFrameOffset(int frame) {
        return frame >= 0 && frame < frameOffsets.length ? frameOffsets[frame] : -1;
    }
}
