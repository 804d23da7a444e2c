/*
 * Holds receipt decoration settings, three behind getters and setters and the two advertisement
 * fields as public fields; ShopConf carries one as its print configuration.
 */
package com.ke51.selservice.module.shop;

public class TicketConfig {
    private String ticket_top_logo;//小票logo地址
    private String ticket_bottom_img;//小票底部图片
    private String ticket_bottom_text;//小票底部文字
    /**
     * These two have no accessors, so callers read and write the fields directly.
     */
    public String ticket_ad_pic_url; // 广告图
    public String ticket_ad_text; // 广告文字

    public String getTicket_top_logo() {
        return ticket_top_logo;
    }

    public void setTicket_top_logo(String ticket_top_logo) {
        this.ticket_top_logo = ticket_top_logo;
    }

    public String getTicket_bottom_img() {
        return ticket_bottom_img;
    }

    public void setTicket_bottom_img(String ticket_bottom_img) {
        this.ticket_bottom_img = ticket_bottom_img;
    }

    public String getTicket_bottom_text() {
        return ticket_bottom_text;
    }

    public void setTicket_bottom_text(String ticket_bottom_text) {
        this.ticket_bottom_text = ticket_bottom_text;
    }

}
