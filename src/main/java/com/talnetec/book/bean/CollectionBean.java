/*
 * Holds a single record whose fields share names with both Audio and BookListData: album and
 * classify ids, a background image, a catalog count, names, synopses and content fields in three
 * language variants, a cover pics value, counters, version, status and a video file. All accessors
 * plainly store or return their field with no validation or copying. Fields a given record does
 * not use keep their defaults, null for Strings and 0 for ints, and every field is a String or
 * int.
 */
package com.talnetec.book.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the fields and methods; any
 * structural change breaks reading instances serialized before it.
 */
public class CollectionBean implements Serializable{
    private String album_id;
    private String bg_img;
    /**
     * catalog_num, download_num, ebook_classify, ebook_version and status are ints; a record
     * holding only audio-style values still reports 0 for each, indistinguishable from an explicit
     * 0.
     */
    private int catalog_num;
    private String chinese_name;
    private String chinese_synopsis;
    private String classify_id;
    private String create_time;
    private String create_user;
    private int download_num;
    /**
     * Both naming families are present side by side, for example chinese_name and
     * ebook_chinese_name; they are separate fields, so a reader must check the one its source
     * populated rather than expect a fallback between them.
     */
    private String ebook_chinese_content;
    private String ebook_chinese_name;
    private int ebook_classify;
    private String ebook_cover_pics;
    private String ebook_english_content;
    private String ebook_english_name;
    private String ebook_tibetan_content;
    private String ebook_tibetan_name;
    private int ebook_version;
    /**
     * englise_synopsis keeps the same spelling as in Audio, so the accessor pair
     * getEnglise_synopsis and setEnglise_synopsis matches across both classes; renaming it here
     * alone would make the two classes' property names diverge.
     */
    private String englise_synopsis;
    private String english_name;
    /**
     * id is an unchecked String; null or duplicate ids are stored as given.
     */
    private String id;
    private int status;
    private String tibetan_name;
    private String tibetan_synopsis;
    /**
     * update_time is a String here but an Object in Audio, so copying an Audio into this class
     * needs a conversion, and there is no update_user field to receive Audio's value.
     */
    private String update_time;
    private String video_file;

    public String getEbook_english_content() {
        return ebook_english_content;
    }

    public void setEbook_english_content(String ebook_english_content) {
        this.ebook_english_content = ebook_english_content;
    }

    public String getEbook_tibetan_content() {
        return ebook_tibetan_content;
    }

    public void setEbook_tibetan_content(String ebook_tibetan_content) {
        this.ebook_tibetan_content = ebook_tibetan_content;
    }

    public String getEbook_chinese_content() {
        return ebook_chinese_content;
    }

    public void setEbook_chinese_content(String ebook_chinese_content) {
        this.ebook_chinese_content = ebook_chinese_content;
    }

    public int getCatalog_num() {
        return catalog_num;
    }

    public void setCatalog_num(int catalog_num) {
        this.catalog_num = catalog_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEbook_chinese_name() {
        return ebook_chinese_name;
    }

    public void setEbook_chinese_name(String ebook_chinese_name) {
        this.ebook_chinese_name = ebook_chinese_name;
    }

    public int getEbook_classify() {
        return ebook_classify;
    }

    public void setEbook_classify(int ebook_classify) {
        this.ebook_classify = ebook_classify;
    }

    public String getEbook_cover_pics() {
        return ebook_cover_pics;
    }

    public void setEbook_cover_pics(String ebook_cover_pics) {
        this.ebook_cover_pics = ebook_cover_pics;
    }

    public String getEbook_english_name() {
        return ebook_english_name;
    }

    public void setEbook_english_name(String ebook_english_name) {
        this.ebook_english_name = ebook_english_name;
    }

    public String getEbook_tibetan_name() {
        return ebook_tibetan_name;
    }

    public void setEbook_tibetan_name(String ebook_tibetan_name) {
        this.ebook_tibetan_name = ebook_tibetan_name;
    }

    public int getEbook_version() {
        return ebook_version;
    }

    public void setEbook_version(int ebook_version) {
        this.ebook_version = ebook_version;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public String getChinese_synopsis() {
        return chinese_synopsis;
    }

    public void setChinese_synopsis(String chinese_synopsis) {
        this.chinese_synopsis = chinese_synopsis;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public int getDownload_num() {
        return download_num;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public String getEnglise_synopsis() {
        return englise_synopsis;
    }

    public void setEnglise_synopsis(String englise_synopsis) {
        this.englise_synopsis = englise_synopsis;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTibetan_name() {
        return tibetan_name;
    }

    public void setTibetan_name(String tibetan_name) {
        this.tibetan_name = tibetan_name;
    }

    public String getTibetan_synopsis() {
        return tibetan_synopsis;
    }

    public void setTibetan_synopsis(String tibetan_synopsis) {
        this.tibetan_synopsis = tibetan_synopsis;
    }

    public String getVideo_file() {
        return video_file;
    }

    public void setVideo_file(String video_file) {
        this.video_file = video_file;
    }
}
