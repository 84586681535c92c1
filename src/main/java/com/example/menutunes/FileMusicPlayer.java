/*
 * Plays one OGG file through OpenAL by decoding the whole file into memory with STB Vorbis, then
 * uploading it into a single buffer attached to a single source; both are held in static fields,
 * so only one file plays at a time. play first calls stop to release whatever was playing, and
 * afterwards reports the file's length to MusicPicker for the now-playing display. tick is meant
 * to be called repeatedly. While the source is playing, it reapplies the configured volume, halved
 * when the window is unfocused. Once playback has ended, it releases the OpenAL objects and calls
 * method_4859 on the client's method_1538 result.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

@Environment(EnvType.CLIENT)
public class FileMusicPlayer {
    /**
     * A value of -1 means no source exists; stop, isPlaying and tick all test for a negative
     * value.
     */
    private static int sourceId = -1;
    /**
     * One-slot native int buffer holding the current OpenAL buffer name, or 0 when none exists; it
     * is allocated once and reused across every play call.
     */
    private static final IntBuffer buffers = MemoryUtil.memAllocInt(1);

    public static boolean play(Path oggPath, float volume) {
        // Stopping first also means a missing or undecodable file still silences the previous
        // track.
        stop();
        if (!Files.exists(oggPath)) return false;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channelsBuf = stack.mallocInt(1);
            IntBuffer sampleRateBuf = stack.mallocInt(1);

            // The whole file is decoded into interleaved 16-bit samples in native memory, and the
            // channel count and sample rate are written into the two stack buffers; null means
            // decoding failed.
            ShortBuffer rawBuffer = STBVorbis.stb_vorbis_decode_filename(
                    oggPath.toAbsolutePath().toString(), channelsBuf, sampleRateBuf);
            if (rawBuffer == null) return false;

            int channels = channelsBuf.get(0);
            int sampleRate = sampleRateBuf.get(0);

            // Any channel count other than 1 is sent as stereo.
            int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
            int bufferId = AL10.alGenBuffers();
            buffers.put(0, bufferId);
            AL10.alBufferData(bufferId, format, rawBuffer, sampleRate);
            // OpenAL copies the samples in alBufferData, so the decoded memory can be freed right
            // away.
            MemoryUtil.memFree(rawBuffer);

            int src = AL10.alGenSources();
            AL10.alSourcei(src, AL10.AL_BUFFER, bufferId);
            // The gain is clamped to the range 0 to 1, so 1.4 becomes 1.0. tick later replaces it
            // with the configured volume.
            AL10.alSourcef(src, AL10.AL_GAIN, Math.max(0.0f, Math.min(1.0f, volume)));
            AL10.alSourcePlay(src);
            sourceId = src;

            // The file is opened a second time just to measure its length; readDurationSec falls
            // back to 300 seconds.
            MusicPicker.setDisplayDurationSec(readDurationSec(oggPath));

            return true;
        } catch (Exception e) {
            MenuTunesLog.error("Failed to play OGG: " + oggPath, e);
            return false;
        }
    }

    public static void stop() {
        if (sourceId >= 0) {
            AL10.alSourceStop(sourceId);
            AL10.alDeleteSources(sourceId);
            sourceId = -1;
        }
        // The buffer is deleted only after its source is gone, because OpenAL refuses to delete a
        // buffer that is still attached to a source.
        if (buffers.get(0) != 0) {
            AL10.alDeleteBuffers(buffers.get(0));
            buffers.put(0, 0);
        }
    }

    public static boolean isPlaying() {
        if (sourceId < 0) return false;
        return AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    public static void tick(class_310 client) {
        // Without a window from method_22683, nothing is updated, not even the end-of-track
        // cleanup.
        if (sourceId < 0 || client == null || client.method_22683() == null) return;
        // Playback finished on its own, so the source and buffer are released before method_4859
        // is called.
        if (!isPlaying()) {
            stop();
            if (client.method_1538() != null) {
                client.method_1538().method_4859();
            }
        } else {
            applyVolume(client);
        }
    }

    private static void applyVolume(class_310 client) {
        // The config stores volume as a percentage, so 80 gives a gain of 0.8, or 0.4 while the
        // window is unfocused; no clamping is done here.
        float vol = MenuTunesConfig.getInstance().volume / 100f;
        // Play at half volume while the game window is not focused
        if (!isWindowFocused(client)) vol *= 0.5f;
        AL10.alSourcef(sourceId, AL10.AL_GAIN, vol);
    }

    private static boolean isWindowFocused(class_310 client) {
        // Focus is read from GLFW using the handle returned by method_22683().method_4490().
        return client != null && client.method_22683() != null
                && GLFW.glfwGetWindowAttrib(client.method_22683().method_4490(), GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
    }

    private static int readDurationSec(Path oggPath) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer errorBuf = stack.mallocInt(1);
            long decoder = STBVorbis.stb_vorbis_open_filename(
                    oggPath.toAbsolutePath().toString(), errorBuf, null);
            // 300 seconds is the same fallback length that MusicPicker uses.
            if (decoder == 0L) return 300;
            try {
                float seconds = STBVorbis.stb_vorbis_stream_length_in_seconds(decoder);
                // The length is rounded to the nearest second with a floor of 1, so 0.4 s gives 1
                // and 184.6 s gives 185; a non-positive length gives 300.
                return seconds > 0.0f ? Math.max(1, Math.round(seconds)) : 300;
            } finally {
                // The decoder is closed even if the length query throws.
                STBVorbis.stb_vorbis_close(decoder);
            }
        } catch (Exception e) {
            MenuTunesLog.error("Failed to read OGG duration: " + oggPath, e);
            return 300;
        }
    }

}
