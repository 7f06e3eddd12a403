/*
 * Stand-in for the JMessage chat SDK: a chat user's profile.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

    public enum Gender {
        male, female, unknown
    }

    /**
     * Fewer fields than the JMessage SDK's UserInfo.Field, which also has signature among others.
     */
    public enum Field {
        nickname, birthday, gender, region, all
    }

    private final String userName;
    private String nickname;
    private String region;
    private Gender gender = Gender.unknown;
    private long birthday;
    private transient File avatarFile;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(File avatarFile) {
        this.avatarFile = avatarFile;
    }
}
