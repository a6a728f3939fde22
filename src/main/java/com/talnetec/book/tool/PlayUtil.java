/*
 * Turns the shared BookPlayer state into UI updates and moves playback through the application's
 * audio list. The two fresh methods read the singleton player's current audio, state, progress and
 * duration, and set a button icon, a progress view and time labels from them. changePlay reads the
 * stored "playType" preference, uses getCurPosition to find the playing item in BookApplication's
 * list, then restarts the current track, steps forward or back with wrap-around, or picks a random
 * index. Tracks are matched by their getVideo_file() value, not by object identity.
 */
package com.talnetec.book.tool;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnetec.book.application.BookApplication;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.view.CircleProgressView;

import java.util.List;

public class PlayUtil {

    //刷新播放列表按钮
    public static void freshPlay(Audio audio, ImageView imageView, CircleProgressView progressView, int common, int play) {
        BookPlayer bookPlayer = BookPlayer.getInstance();
        Audio playAudio = bookPlayer.getAudio();
        //这里的逻辑是如果播放类与列表中的不是同一个就将其更改为停止状态
        if (playAudio != null && !audio.getVideo_file().equals(playAudio.getVideo_file())) {
            imageView.setImageResource(common);
            return;
        }
        int progress = bookPlayer.getProgress();
        int state = bookPlayer.getState();
        //这里的用于设置进度条的播放状态
        if (state == 1 || state == 0) {
            imageView.setImageResource(play);
            if (progressView!=null)
            progressView.setProgress(progress);
        } else {
            imageView.setImageResource(common);
        }
    }

    //刷新播放按钮、进度条和播放时间
    public static void freshSeekPlay(ImageView imageView, SeekBar seekBar, int common, int play, TextView current_play, TextView allDuration) {
        BookPlayer bookPlayer = BookPlayer.getInstance();
        int progress = bookPlayer.getProgress();
        int curProgress = bookPlayer.curProgress();
        int duration = bookPlayer.getDuration();
        String s = TimeTool.secToTime(bookPlayer.curProgress() / 1000);
        String s1 = TimeTool.secToTime(bookPlayer.getDuration() / 1000);
        T.log("curProgress" + curProgress);
        T.log("getDuration" + duration);
        T.log("allDuration" + s1);
        T.log("currentAudio" + s);

        current_play.setText(TimeTool.secToTime(bookPlayer.curProgress() / 1000));
        allDuration.setText(TimeTool.secToTime(bookPlayer.getDuration() / 1000));
        int state = bookPlayer.getState();
        //这里的用于设置进度条的播放状态
        if (state == 1 || state == 0) {
            imageView.setImageResource(play);
            seekBar.setProgress(progress);
        } else {
            imageView.setImageResource(common);
        }
        seekBar.setSecondaryProgress(bookPlayer.getPercent());
    }

    /**
     * direction 1 means next and any other value means previous. An unset playType reads as "" and
     * takes the default branch. With 5 items at index 4, next wraps to 0; at index 0, previous
     * goes to 4. Under "random_play" the stepped index is discarded for a uniform pick in
     * 0..size-1, which may be the same track again. An empty list makes the get throw.
     */
    public static void changePlay(int direction) {
        List<Audio> audios = BookApplication.getInstance().getAudios();
        BookPlayer bookPlayer = BookPlayer.getInstance();
        if (audios != null) {
            int curPosition = getCurPosition(audios);
            String playType = ShareData.getStrData("playType");
            switch (playType) {
                case "single_cycle":
                    bookPlayer.seekTo(0);
                    bookPlayer.mediaStart();
                    break;
                default:
                    if (direction == 1) {
                        curPosition = curPosition == audios.size() - 1 ? 0 : curPosition + 1;
                    } else {
                        curPosition = curPosition == 0 ? audios.size() - 1 : curPosition - 1;
                    }
                    //随机播放
                    if ("random_play".equals(playType)) {
                        // Math.random() is in [0,1), so multiplying by size and truncating never
                        // reaches size.
                        curPosition = (int) (Math.random() * audios.size());
                    }
                    bookPlayer.playVoice(audios.get(curPosition));
                    break;
            }
        }
    }

    /**
     * Returns the index of the first entry whose video file equals the playing audio's. It falls
     * back to 0 when nothing is playing or no entry matches, so next then moves to index 1.
     */
    private static int getCurPosition(List<Audio> audios) {
        BookPlayer bookPlayer = BookPlayer.getInstance();
        Audio curAudio = bookPlayer.getAudio();
        int id = 0;
        if (curAudio != null)
            for (int i = 0; i < audios.size(); i++) {
                if (audios.get(i).getVideo_file().equals(curAudio.getVideo_file())) {
                    id = i;
                    break;
                }
            }
        return id;
    }

}
