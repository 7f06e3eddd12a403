/*
 * Stand-in for the JMessage chat SDK: a message of typed key-value pairs (this stand-in sends
 * text only).
 */
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class CustomContent extends MessageContent {
    private final Map<String, Number> numbers = new HashMap<>();
    private final Map<String, Boolean> booleans = new HashMap<>();
    private final Map<String, String> strings = new HashMap<>();

    public Number getNumberValue(String key) {
        return numbers.get(key);
    }

    public Boolean getBooleanValue(String key) {
        return booleans.get(key);
    }

    public String getStringValue(String key) {
        return strings.get(key);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
