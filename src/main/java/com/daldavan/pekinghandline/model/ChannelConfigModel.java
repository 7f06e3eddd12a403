/*
 * Holds the channel configuration response: a session key, per-channel settings, tags and a must
 * entry. initChannel turns the config list into Channel objects and records the channels whose
 * iFace is getList in Contants.USE_GET_LIST. It then replaces the channels stored through
 * ChannelManage with the new list. RequestHeaderUtils reads sessionK from the stored config to
 * compute the MAC header.
 */
package com.daldavan.pekinghandline.model;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelConfigModel implements Serializable {

    private BaseResponseHead head;
    private ChannelConfig body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public ChannelConfig getBody() {
        return body;
    }

    public void setBody(ChannelConfig body) {
        this.body = body;
    }

    public class ChannelConfig implements Serializable {
        public String sessionK;
        public List<ChnConfig> config;
        public List<String> tags;
        public ChnConfig must;

        /**
         * Needs config to be non-null, with a non-null iFace and channelId in each entry, or a
         * NullPointerException is thrown. It appends to USE_GET_LIST without clearing it first.
         */
        public void initChannel() {
            List<Channel> tmp = new ArrayList<Channel>();
            for (int i = 0; i < config.size(); i++) {
                ChnConfig cfg = config.get(i);
                if (cfg.iFace.equalsIgnoreCase("getList")) {
                    Contants.USE_GET_LIST.add(cfg.channelId);
                }
                Channel channel = new Channel();
                channel.setType(cfg.attr);
                channel.setName(cfg.channelName);
                channel.setChannel_id(cfg.channelId);
                // Channels "0", "1", "2" and "6" start selected; e.g. channelId "6" gets
                // setSelected(1), while "3" keeps the Channel default.
                if (cfg.channelId.equals("0") || cfg.channelId.equals("1") || cfg.channelId.equals("2") || cfg.channelId.equals("6")) {
                    channel.setSelected(1);
                }
                tmp.add(channel);
            }
            // After this, "2" is in USE_GET_LIST even when config lists it with another iFace or
            // leaves it out.
            if (!Contants.USE_GET_LIST.contains("2")) {
                Contants.USE_GET_LIST.add("2");
            }
            // Stored channels are deleted before the new list is saved.
            ChannelManage.getManage().deleteAllChannel();
            ChannelManage.getManage().saveChannel(tmp);
        }

        public class ChnConfig implements Serializable {
            public String channelId;
            public String channelName;
            public String iFace;
            public String attr;
        }
    }
}
