/*
 * Data holder for a push notification, with a type code, ids, titles, a link, an order number and
 * counters, read and written through getters, setters or public fields.
 */
package com.ke51.selservice.event;

public class NotifyEvent
{
    /**
     * Push type codes are kept as string constants; getType() returns a plain String, so comparing
     * it against these needs equals rather than ==.
     */
    public static final String PUSH_TYPE_PROMOTION_ACTIVITY = "promotionActivity";
    public static final String PUSH_TYPE_PROMOTION_PLAN = "salePromotion";
    public static final String PUSH_TYPE_GOODS_NOTICE = "goodsNotice";
    public static final String PUSH_TYPE_PRICE_ALTER = "priceAlter";
    public static final String PUSH_TYPE_SYNC_STOCK = "synchroStockNotify";
    public static final String PUSH_TYPE_PRO_ALTER = "proEditNotify";
    /**
     * title through link_url each have a getter and setter pair.
     */
    private String title;
    private String type;
    private String data_id;
    private String customer_id;
    private String subtitle;
    private String msgid;
    private String order_id;
    private String link_url;
    /**
     * no, active and version_id are public and can be set directly; no also has a getter and
     * setter, while active and version_id have neither.
     */
    public String no;
    public boolean active;
    public String version_id;
    /**
     * undeal_num has a getter but no setter, so nothing in this class assigns it.
     */
    private String undeal_num;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getData_id()
    {
        return data_id;
    }

    public void setData_id(String data_id)
    {
        this.data_id = data_id;
    }

    public String getCustomer_id()
    {
        return customer_id;
    }

    public void setCustomer_id(String customer_id)
    {
        this.customer_id = customer_id;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getMsgid()
    {
        return msgid;
    }

    public void setMsgid(String msgid)
    {
        this.msgid = msgid;
    }

    public String getOrder_id()
    {
        return order_id;
    }

    public void setOrder_id(String order_id)
    {
        this.order_id = order_id;
    }

    public String getLink_url()
    {
        return link_url;
    }

    public void setLink_url(String link_url)
    {
        this.link_url = link_url;
    }

    public String getNo()
    {
        return no;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public String getUndeal_num()
    {
        return undeal_num;
    }
}
