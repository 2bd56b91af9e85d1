/*
 * A mutable record of twelve String fields that the constructor fills all at once and that
 * single-field getters and setters then read or replace. Values are stored as passed, with no
 * checks, so null or empty strings come back unchanged.
 */
package kr.co.gallavex.preorder.common.model;

public class DataForm {

    /**
     * imgCheck and opened are kept as raw Strings, not booleans, so any flag meaning is left to
     * the code that reads them.
     */
    private String type;
    private String title;
    private String content;
    private String mode;
    private String msgTag;
    private String date;
    private String imgUrl;
    private String imgCheck;
    private String labelCode;
    private String opened;
    private String link;
    private String imgName;

    /**
     * All twelve parameters are Strings, so a swapped argument still compiles silently. Note that
     * msgTag comes before date in the parameter list even though the body assigns date first.
     */
    public DataForm(String type, String title, String content, String mode, String msgTag, String date, String imgUrl, String imgCheck, String labelCode, String opened, String link, String imgName) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.mode = mode;
        this.date = date;
        this.msgTag = msgTag;
        this.imgUrl = imgUrl;
        this.imgCheck = imgCheck;
        this.labelCode = labelCode;
        this.opened = opened;
        this.link = link;
        this.imgName = imgName;
    }

    /**
     * Getters return the stored reference directly, including null when the constructor or a
     * setter was given null.
     */
    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImgCheck() {
        return imgCheck;
    }

    public String getImgName() {
        return imgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public String getLink() {
        return link;
    }

    public String getMode() {
        return mode;
    }

    public String getMsgTag() {
        return msgTag;
    }

    public String getOpened() {
        return opened;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Each setter replaces one field and leaves the other eleven untouched, so an instance can be
     * patched after construction.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImgCheck(String imgCheck) {
        this.imgCheck = imgCheck;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMsgTag(String msgTag) {
        this.msgTag = msgTag;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
