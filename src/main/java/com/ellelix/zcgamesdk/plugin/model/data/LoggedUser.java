/*
 * Carries one saved account (account name, password, uid, app id, app name and add time) between
 * the two stores and across Parcel boundaries. It is built in three ways: from arguments, with
 * addtime stamped now or given; from the current row of a logged_user cursor; or from a Parcel.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, which
 * differs from the field declaration order.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ellelix.zcgamesdk.plugin.util.DateCompat;

public class LoggedUser implements Parcelable {

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<LoggedUser> CREATOR = new Creator<LoggedUser>() {
        @Override
        public LoggedUser createFromParcel(Parcel source) {
            return new LoggedUser(source);
        }

        @Override
        public LoggedUser[] newArray(int size) {
            return new LoggedUser[size];
        }
    };

    private String account;
    private String pwd;
    private String userid;
    private String appId;
    private String addtime;
    private String appname;

    public LoggedUser() {
    }

    /**
     * addtime is set to DateCompat.getTime() at construction, not taken from any stored value.
     */
    public LoggedUser(String account, String pwd, String userid, String appId, String appname) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
        this.appId = appId;
        this.appname = appname;
        this.addtime = DateCompat.getTime();
    }

    public LoggedUser(String account, String pwd, String userid, String appId, String appname, String addtime) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
        this.appId = appId;
        this.appname = appname;
        this.addtime = addtime;
    }

    /**
     * Reads must stay in writeToParcel's order: account, pwd, userid, addtime, appId, appname.
     * Swapping any two silently swaps the values.
     */
    protected LoggedUser(Parcel in) {
        this.account = in.readString();
        this.pwd = in.readString();
        this.userid = in.readString();
        this.addtime = in.readString();
        this.appId = in.readString();
        this.appname = in.readString();
    }

    @NonNull
    static LoggedUser fromCursor(@NonNull Cursor cursor) {
        LoggedUser loggedUser = new LoggedUser();
        loggedUser.setAccount(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_ACCOUNT)));
        loggedUser.setPwd(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_PWD)));
        loggedUser.setUserid(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_USERID)));
        loggedUser.setAppid(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_APP_ID)));
        loggedUser.setAddtime(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_ADDTIME)));
        loggedUser.setAppName(cursor.getString(cursor.getColumnIndex(ZCSDKEntries.UserEntry.COLUMN_APP_NAME)));
        return loggedUser;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getAppName() {
        return appname;
    }

    public String getAppid() {
        return appId;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUserid() {
        return userid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAppName(String appname) {
        this.appname = appname;
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "LoginRecord{" +
                "account='" + account + '\'' +
                ", pwd='" + pwd + '\'' +
                ", userid='" + userid + '\'' +
                ", appId=" + appId + '\'' +
                ", addtime=" + addtime + '\'' +
                ", appname=" + appname + '\'' +
                '}';
    }

    /**
     * Write order must match the Parcel constructor; addtime comes before appId here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.pwd);
        dest.writeString(this.userid);
        dest.writeString(this.addtime);
        dest.writeString(this.appId);
        dest.writeString(this.appname);
    }

}
