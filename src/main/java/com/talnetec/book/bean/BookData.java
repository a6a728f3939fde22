/*
 * Holds one catalog entry's values: catalog names in three language variants, a catalog URL, an
 * ordering number, identifiers and audit fields, each exposed through a plain getter and setter
 * that store or return the field without checks or copying. Like Audio, it is Serializable without
 * a declared serialVersionUID, so changing its fields changes the computed stream identifier and
 * breaks reading older serialized instances.
 */
package com.talnetec.book.bean;

import java.io.Serializable;

public class BookData implements Serializable{
    private String catalog_chinese_name;
    private String catalog_english_name;
    private String catalog_id;
    private String catalog_tibetan_name;


    private String catalog_url;
    private String create_time;
    private String create_user;
    /**
     * ebook_id and ebookId are two independent fields with their own accessors; setting one never
     * updates the other, so code that fills one and reads the other sees null.
     */
    private String ebook_id;
    private String titleBig;
    private String ebookId;
    /**
     * seq is an int, so an entry never assigned a sequence reports 0 and ties with any entry
     * explicitly numbered 0 when ordered by it.
     */
    private int seq;
    /**
     * update_time and update_user are typed Object while create_time and create_user are Strings;
     * serialization works only if whatever is stored in the Object fields is itself Serializable.
     */
    private Object update_time;
    private Object update_user;

    public String getEbookId() {
        return ebookId;
    }

    public void setEbookId(String ebookId) {
        this.ebookId = ebookId;
    }

    public String getTitleBig() {
        return titleBig;
    }

    public void setTitleBig(String titleBig) {
        this.titleBig = titleBig;
    }

    public String getCatalog_url() {
        return catalog_url;
    }

    public void setCatalog_url(String catalog_url) {
        this.catalog_url = catalog_url;
    }

    public String getCatalog_chinese_name() {
        return catalog_chinese_name;
    }

    public void setCatalog_chinese_name(String catalog_chinese_name) {
        this.catalog_chinese_name = catalog_chinese_name;
    }

    public Object getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(Object update_user) {
        this.update_user = update_user;
    }

    public Object getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Object update_time) {
        this.update_time = update_time;
    }

    public String getCatalog_english_name() {
        return catalog_english_name;
    }

    public void setCatalog_english_name(String catalog_english_name) {
        this.catalog_english_name = catalog_english_name;
    }

    public String getEbook_id() {
        return ebook_id;
    }

    public void setEbook_id(String ebook_id) {
        this.ebook_id = ebook_id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCatalog_tibetan_name() {
        return catalog_tibetan_name;
    }

    public void setCatalog_tibetan_name(String catalog_tibetan_name) {
        this.catalog_tibetan_name = catalog_tibetan_name;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }
}
