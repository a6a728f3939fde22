/*
 * Wraps the audio list; when the list is absent, the field stays null rather than empty.
 */
package com.talnetec.book.bean;

import java.util.List;

/**
 * HOME_AUDIO_LIST response data.
 */
public class AudioBean {

    private List<Audio> audioList;

    public List<Audio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<Audio> audioList) {
        this.audioList = audioList;
    }
}
