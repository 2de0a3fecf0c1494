package stubs;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.media.MediaCrypto;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

/**
 * Stands in for the device's media decoders, which Robolectric has not: ExoPlayer asks
 * MediaCodecList for a decoder of each track's MIME type and drives it through MediaCodec. This
 * registers one decoder for each type of the catalogue's media (MP3, AAC, H.264) with Robolectric's
 * ShadowMediaCodecList and ShadowMediaCodec. An audio decoder turns each compressed frame into
 * silent 16-bit PCM of the length the frame encodes (its sample count times the configured channel
 * count), so the audio renderer's clock advances through the file; a video decoder hands each
 * sample on as the frame to render. Call {@link #install()} inside the Robolectric sandbox before
 * a player is built.
 */
public class MediaCodecs {

    private static final int BUFFER_SIZE = 512 * 1024;

    public static void install() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        MediaCodecUtil.clearDecoderInfoCache();
        add("stub.audio.mpeg", "audio/mpeg", true);
        add("stub.audio.aac", "audio/mp4a-latm", true);
        add("stub.video.avc", "video/avc", false);
    }

    private static void add(String name, String mimeType, boolean audio) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false);
        if (!audio) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
            capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                    .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
                audio ? new SilentAudioDecoder(mimeType) : new VideoDecoder()));
    }

    /**
     * Writes, for each MPEG audio frame or AAC access unit, as many silent samples as it holds.
     */
    static class SilentAudioDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final String mimeType;
        private int channels = 2;

        SilentAudioDecoder(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            int samples = 0;
            if (in.remaining() > 0) {
                samples = mimeType.equals("audio/mpeg") ? mpegSamples(in) : 1024;
            }
            in.position(in.limit());
            // A real decoder fills this buffer with decoded PCM; here every byte is zero. For
            // example, one MPEG-1 layer III frame at 2 channels gives 1152 × 2 × 2 = 4608 bytes.
            out.put(new byte[samples * channels * 2]);
        }

        /**
         * Samples per frame from the MPEG audio header: 384 for layer I, 1152 for layer II and for
         * layer III of MPEG-1, 576 for layer III of MPEG-2 and 2.5.
         */
        private static int mpegSamples(ByteBuffer in) {
            if (in.remaining() < 4) return 0;
            int b1 = in.get(in.position() + 1) & 0xFF;
            int version = (b1 >> 3) & 3;
            int layer = (b1 >> 1) & 3;
            if (layer == 3) return 384;
            if (layer == 2) return 1152;
            return version == 3 ? 1152 : 576;
        }
    }

    static class VideoDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            out.put(in);
        }
    }
}
