/*
 * VideoTrimmer's native part: copies the packets of a time range of a media file into a new file
 * through FFmpeg's libavformat, without re-encoding. trim keeps the audio alone (.m4a);
 * TrimVideoToVideo keeps video and audio (.mp4). Both take the range in milliseconds and return 0
 * on success, else a negative FFmpeg error code.
 */
#include <jni.h>
#include <stdlib.h>
#include <libavformat/avformat.h>

static int cut(const char *in, const char *out, int64_t startMs, int64_t endMs, int audioOnly)
{
    AVFormatContext *ic = NULL, *oc = NULL;
    AVPacket *pkt = NULL;
    int *map = NULL, *done = NULL;
    int64_t *offset = NULL;
    int ret, open = 0, kept = 0;

    if ((ret = avformat_open_input(&ic, in, NULL, NULL)) < 0)
        return ret;
    if ((ret = avformat_find_stream_info(ic, NULL)) < 0)
        goto end;
    if ((ret = avformat_alloc_output_context2(&oc, NULL, NULL, out)) < 0)
        goto end;
    map = calloc(ic->nb_streams, sizeof(int));
    done = calloc(ic->nb_streams, sizeof(int));
    offset = calloc(ic->nb_streams, sizeof(int64_t));
    pkt = av_packet_alloc();
    if (!map || !done || !offset || !pkt) {
        ret = AVERROR(ENOMEM);
        goto end;
    }
    for (unsigned i = 0; i < ic->nb_streams; i++) {
        AVCodecParameters *par = ic->streams[i]->codecpar;
        map[i] = -1;
        offset[i] = AV_NOPTS_VALUE;
        if (par->codec_type != AVMEDIA_TYPE_AUDIO
                && (audioOnly || par->codec_type != AVMEDIA_TYPE_VIDEO))
            continue;
        AVStream *os = avformat_new_stream(oc, NULL);
        if (!os || (ret = avcodec_parameters_copy(os->codecpar, par)) < 0) {
            ret = os ? ret : AVERROR(ENOMEM);
            goto end;
        }
        os->codecpar->codec_tag = 0;
        map[i] = kept++;
    }
    if (kept == 0) {
        ret = AVERROR_STREAM_NOT_FOUND;
        goto end;
    }
    if (!(oc->oformat->flags & AVFMT_NOFILE)) {
        if ((ret = avio_open(&oc->pb, out, AVIO_FLAG_WRITE)) < 0)
            goto end;
        open = 1;
    }
    if ((ret = avformat_write_header(oc, NULL)) < 0)
        goto end;
    if ((ret = av_seek_frame(ic, -1, startMs * (AV_TIME_BASE / 1000), AVSEEK_FLAG_BACKWARD)) < 0)
        goto end;
    int left = kept;
    while (left > 0 && av_read_frame(ic, pkt) >= 0) {
        int s = pkt->stream_index;
        AVStream *is = ic->streams[s];
        int64_t ts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
        if (map[s] < 0 || done[s] || ts == AV_NOPTS_VALUE) {
            av_packet_unref(pkt);
            continue;
        }
        int64_t ms = av_rescale_q(ts, is->time_base, (AVRational){1, 1000});
        if (ms >= endMs) {
            done[s] = 1;
            left--;
        }
        /* The seek lands on a video key frame before the range; audio alone starts at the range. */
        if (done[s] || (audioOnly && ms < startMs)) {
            av_packet_unref(pkt);
            continue;
        }
        if (offset[s] == AV_NOPTS_VALUE)
            offset[s] = pkt->dts != AV_NOPTS_VALUE ? pkt->dts : ts;
        if (pkt->pts != AV_NOPTS_VALUE)
            pkt->pts -= offset[s];
        if (pkt->dts != AV_NOPTS_VALUE)
            pkt->dts -= offset[s];
        pkt->stream_index = map[s];
        av_packet_rescale_ts(pkt, is->time_base, oc->streams[map[s]]->time_base);
        pkt->pos = -1;
        if ((ret = av_interleaved_write_frame(oc, pkt)) < 0)
            goto end;
    }
    ret = av_write_trailer(oc);
end:
    av_packet_free(&pkt);
    if (open)
        avio_closep(&oc->pb);
    avformat_free_context(oc);
    avformat_close_input(&ic);
    free(map);
    free(done);
    free(offset);
    return ret < 0 ? ret : 0;
}

static jint call(JNIEnv *env, jstring infile, jstring outfile, jint startMs, jint endMs, int audioOnly)
{
    const char *in = (*env)->GetStringUTFChars(env, infile, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outfile, NULL);
    jint ret = cut(in, out, startMs, endMs, audioOnly);
    (*env)->ReleaseStringUTFChars(env, infile, in);
    (*env)->ReleaseStringUTFChars(env, outfile, out);
    return ret;
}

JNIEXPORT jint JNICALL Java_royal_thakor_ringtonemaker_edit_VideoTrimmer_trim(JNIEnv *env, jclass cls,
        jstring infile, jstring outfile, jint startMs, jint endMs)
{
    return call(env, infile, outfile, startMs, endMs, 1);
}

JNIEXPORT jint JNICALL Java_royal_thakor_ringtonemaker_edit_VideoTrimmer_TrimVideoToVideo(JNIEnv *env, jclass cls,
        jstring infile, jstring outfile, jint startMs, jint endMs)
{
    return call(env, infile, outfile, startMs, endMs, 0);
}
