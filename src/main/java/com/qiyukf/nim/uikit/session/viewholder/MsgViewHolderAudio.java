/*
 * Shows a voice message's length and plays it on tap. `player` and `playingUuid` are static and
 * shared by every audio row, so starting one clip releases any other. `onItemClick` downloads the
 * file if it is not on the device. Otherwise it stops the current clip and plays this one, unless
 * this one was the clip playing. Completion and failure both go through `stop`, which clears the
 * shared state.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.api.msg.attachment.AudioAttachment;
import com.zentavo.sdk.R;

import java.io.IOException;

/**
 * A voice message: a speaker mark and its length in seconds. A tap plays it (one clip at a time,
 * a second tap on the playing one stops it); a clip not yet on the device is fetched first.
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {

    /**
     * The single player for all rows; null when nothing plays.
     */
    private static MediaPlayer player;

    /**
     * Uuid of the message now playing; cleared together with the player.
     */
    private static String playingUuid;

    private ImageView speakerImage;

    private TextView durationLabel;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_audio;
    }

    @Override
    protected void inflateContentView() {
        speakerImage = (ImageView) findViewById(R.id.message_item_audio_playing_animation);
        durationLabel = (TextView) findViewById(R.id.message_item_audio_duration);
    }

    @Override
    protected void bindContentView() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        // Milliseconds rounded to the nearest second, but never below 1: 1499 gives 1, 1500 gives
        // 2, 200 gives 1.
        long seconds = Math.max(1, (attachment.getDuration() + 500) / 1000);
        durationLabel.setText(seconds + "\"");
        durationLabel.setTextColor(isReceivedMessage() ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        speakerImage.setImageResource(isReceivedMessage() ? R.drawable.ysf_audio_animation_list_left_3
                : R.drawable.ysf_audio_animation_list_right_3);
    }

    @Override
    protected void onItemClick() {
        String path = ((AudioAttachment) message.getAttachment()).getPath();
        // With no local file, the full attachment is fetched (false: not the thumbnail), and this
        // tap plays nothing.
        if (TextUtils.isEmpty(path)) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            return;
        }
        // Read before `stop`, because `stop` clears `playingUuid`; a second tap on the playing
        // clip therefore only stops it.
        boolean wasPlaying = message.getUuid().equals(playingUuid);
        stop();
        if (!wasPlaying) {
            play(path);
        }
    }

    private void play(String path) {
        // A fresh player for each clip; `stop` has already released the old one.
        player = new MediaPlayer();
        playingUuid = message.getUuid();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        // Prepares synchronously; a bad path or media error releases the player and clears the
        // uuid.
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stop();
        }
    }

    private static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingUuid = null;
    }
}
