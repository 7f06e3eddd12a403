/*
 * Mutable channel record with plain getters and setters and no validation. selected is an int flag
 * rather than a boolean, and alreadyHas stays false until it is set.
 */
package com.daldavan.pekinghandline.utils.widget.gridview;

/**
 * 频道：selected 为 1 是我的频道，0 是其他频道；type 是频道所属的分组名称
 */
public class Channel {

    private String name;
    private String channel_id;
    private String type;
    /**
     * Defaults to 0, so a newly created channel counts as not being one of the user's own.
     */
    private int selected;
    /**
     * 只在 Utils.initChannel 里临时标记，不入库
     */
    private boolean alreadyHas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isAlreadyHas() {
        return alreadyHas;
    }

    public void setAlreadyHas(boolean alreadyHas) {
        this.alreadyHas = alreadyHas;
    }
}
