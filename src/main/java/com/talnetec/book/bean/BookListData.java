/*
 * Holds one e-book list entry's values: names and content fields in three language variants, a
 * description, a cover pics value, counters, classification and version numbers, identifiers and
 * audit fields. Every getter returns the stored field and every setter overwrites it without
 * validation or copying. Unlike Audio and BookData it does not implement Serializable, and neither
 * does BookListBean, which carries a list of these, so Java serialization of either throws
 * NotSerializableException.
 */
package com.talnetec.book.bean;

public class BookListData {
    /**
     * catalog_num, download_num, ebook_classify, ebook_version and status are primitive ints, so a
     * freshly built entry reports 0 for each; code that treats 0 as a real version or
     * classification cannot tell it from a missing value.
     */
    private int catalog_num;
    private String create_time;
    private String create_user;
    private String description;
    private int download_num;
    private String ebook_chinese_content;
    private String ebook_chinese_name;
    private int ebook_classify;
    private String ebook_cover_pics;
    private String ebook_english_content;
    private String ebook_english_name;
    private String ebook_tibetan_content;
    private String ebook_tibetan_name;
    private int ebook_version;
    private String id;
    private int status;
    /**
     * update_time and update_user are Strings here, whereas Audio and BookData type them as
     * Object, so values copied between those classes need an explicit cast or conversion such as
     * toString().
     */
    private String update_time;
    private String update_user;

    public String getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public int getCatalog_num() {
        return catalog_num;
    }

    public void setCatalog_num(int catalog_num) {
        this.catalog_num = catalog_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEbook_tibetan_name() {
        return ebook_tibetan_name;
    }

    public void setEbook_tibetan_name(String ebook_tibetan_name) {
        this.ebook_tibetan_name = ebook_tibetan_name;
    }

    /**
     * Accessors for the three content fields are split: their getters sit here and their setters
     * further down, so a change to one content field needs edits in both places.
     */
    public String getEbook_tibetan_content() {
        return ebook_tibetan_content;
    }



    public String getEbook_english_content() {
        return ebook_english_content;
    }

    public String getEbook_chinese_name() {
        return ebook_chinese_name;
    }

    public void setEbook_chinese_name(String ebook_chinese_name) {
        this.ebook_chinese_name = ebook_chinese_name;
    }

    public int getDownload_num() {
        return download_num;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public String getEbook_english_name() {
        return ebook_english_name;
    }

    public void setEbook_english_name(String ebook_english_name) {
        this.ebook_english_name = ebook_english_name;
    }



    public String getEbook_chinese_content() {
        return ebook_chinese_content;
    }

    /**
     * id is an unchecked String, so null or duplicate ids are stored exactly as given.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setEbook_tibetan_content(String ebook_tibetan_content) {
        this.ebook_tibetan_content = ebook_tibetan_content;
    }

    public void setEbook_english_content(String ebook_english_content) {
        this.ebook_english_content = ebook_english_content;
    }

    public void setEbook_chinese_content(String ebook_chinese_content) {
        this.ebook_chinese_content = ebook_chinese_content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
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

    public String getEbook_cover_pics() {
        return ebook_cover_pics;
    }

    public void setEbook_cover_pics(String ebook_cover_pics) {
        this.ebook_cover_pics = ebook_cover_pics;
    }

    public int getEbook_classify() {
        return ebook_classify;
    }

    public void setEbook_classify(int ebook_classify) {
        this.ebook_classify = ebook_classify;
    }
}
