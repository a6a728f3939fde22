/*
 * Holds one audio record's values as plain mutable properties: names and synopses in three
 * language variants, identifiers, file and image fields, counters and audit fields. Each getter
 * returns the stored field and each setter overwrites it with no checks, copying or side effects,
 * so the object keeps whatever the caller supplies, nulls included. Instances can pass through
 * Java serialization, which walks every field, including the four typed as Object.
 */
package com.talnetec.book.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and previously serialized instances then fail to deserialize
 * with InvalidClassException.
 */
public class Audio implements Serializable{
    private String album_id;
    private String bg_img;
    private String classify_id;
    private String chinese_name;
    private String chinese_synopsis;
    /**
     * content, song_file, update_time and update_user are typed Object, so they accept any value;
     * serialization succeeds only if the runtime object stored there is itself Serializable,
     * otherwise writeObject throws NotSerializableException.
     */
    private Object content;
    private String create_time;
    private String create_user;
    /**
     * download_num and status are primitive ints, so an instance never given a value reports 0,
     * not null, and a caller cannot tell an unset value from an explicit 0.
     */
    private int download_num;
    private String englise_synopsis;
    private String english_name;
    private String id;
    private Object song_file;
    private int status;
    private String tibetan_name;
    private String tibetan_synopsis;
    private Object update_time;
    private Object update_user;
    private String video_file;
    /**
     * playTime is kept as raw text with no parsing; if values are compared or sorted as strings,
     * "10" orders before "9" because comparison goes character by character.
     */
    private String playTime;

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }

    public String getTibetan_synopsis() {
        return tibetan_synopsis;
    }

    public void setTibetan_synopsis(String tibetan_synopsis) {
        this.tibetan_synopsis = tibetan_synopsis;
    }

    public Object getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(Object update_user) {
        this.update_user = update_user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownload_num() {
        return download_num;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public String getVideo_file() {
        return video_file;
    }

    public void setVideo_file(String video_file) {
        this.video_file = video_file;
    }

    public String getTibetan_name() {
        return tibetan_name;
    }

    public void setTibetan_name(String tibetan_name) {
        this.tibetan_name = tibetan_name;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getSong_file() {
        return song_file;
    }

    public void setSong_file(Object song_file) {
        this.song_file = song_file;
    }

    public Object getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Object update_time) {
        this.update_time = update_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getChinese_synopsis() {
        return chinese_synopsis;
    }

    public void setChinese_synopsis(String chinese_synopsis) {
        this.chinese_synopsis = chinese_synopsis;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public String getEnglise_synopsis() {
        return englise_synopsis;
    }

    public void setEnglise_synopsis(String englise_synopsis) {
        this.englise_synopsis = englise_synopsis;
    }
}
