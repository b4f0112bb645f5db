/*
 * Builds a TarsosDSP AudioDispatcher over 16-bit mono microphone input from AudioRecord. Where
 * AudioRecord's minimum buffer exceeds the asked size, this stub takes the larger size, unlike
 * TarsosDSP's own factory, which throws IllegalArgumentException.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Replacement for TarsosDSP's Android input, which no registry reached here serves: an
 * AudioDispatcher of the served TarsosDSP that reads the default microphone through AudioRecord.
 */
public class AudioDispatcherFactory {
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int bufferSize = Math.max(audioBufferSize * 2, AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        audioRecord.startRecording();

        TarsosDSPAudioInputStream stream = new TarsosDSPAudioInputStream() {
            @Override
            public long skip(long bytesToSkip) {
                throw new UnsupportedOperationException("The microphone can't skip");
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                int read = audioRecord.read(buffer, offset, length);
                // AudioRecord's error codes end the stream
                return read < 0 ? -1 : read;
            }

            @Override
            public void close() {
                audioRecord.stop();
                audioRecord.release();
            }

            @Override
            public TarsosDSPAudioFormat getFormat() {
                return format;
            }

            @Override
            public long getFrameLength() {
                return -1;
            }
        };
        return new AudioDispatcher(stream, audioBufferSize, bufferOverlap);
    }
}
