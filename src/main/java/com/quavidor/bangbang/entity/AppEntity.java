/*
 * Maps one app record to the ORMLite table "app", where the string uid is stored in the primary
 * key column named id. The int id, isAdd and isLocalLogo fields carry no DatabaseField annotation,
 * so they live only in memory and are filled by callers through the overridden getId/setId and the
 * flag setters. equals and hashCode rest on uid alone. The two nested enums turn numeric codes
 * into constants, and any code they do not list falls back to APP_ALL or TYPE_ERROR.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * Description: {应用}
 * <p/>
 */
@DatabaseTable(tableName = "app")
public class AppEntity extends BaseEntity {

    /**
     * The Java field uid is written to the column id, which is the table's primary key. It may not
     * be null, so it must be set before the entity is stored.
     */
    @DatabaseField(columnName = "id", id = true, unique = true, canBeNull = false)
    private String uid;

    @DatabaseField
    private String name;
    @DatabaseField
    private String introduction;
    @DatabaseField
    private String description;
    @DatabaseField
    private String logo;
    /**
     * ORMLite stores enum fields by constant name by default, so the numeric type codes below are
     * not what this column holds.
     */
    @DatabaseField
    private AppType appType;
    /**
     * The column declares a default of 0, but the constructor sets the field to true, so an object
     * built in code starts out marked as the user's own app.
     */
    @DatabaseField(defaultValue = "0")
    private boolean isMyApp;
    @DatabaseField
    private ClientType clientType;
    @DatabaseField
    private String appUrl;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String currentUser;  //当前登录的用户

    /**
     * Not persisted: these come back as false, false and 0 on an entity read from the table.
     */
    private boolean isAdd;
    private boolean isLocalLogo;
    private int id;

    /**
     * 初始化
     */
    public AppEntity() {
        isAdd = false;
        isLocalLogo = false;
        isMyApp = true;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isLocalLogo() {
        return isLocalLogo;
    }

    public void setLocalLogo(boolean isLocalLogo) {
        this.isLocalLogo = isLocalLogo;
    }

    /**
     * Returns the in-memory int id, not the uid that serves as the database key.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public boolean isMyApp() {
        return isMyApp;
    }

    public void setMyApp(boolean isMyApp) {
        this.isMyApp = isMyApp;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    /**
     * Hashes uid alone to agree with equals; a null uid hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    /**
     * Two apps are equal when their uids match, both null included. Name, type and every other
     * field are ignored, so an edited copy of the same app still equals the original.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppEntity other = (AppEntity) obj;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AppEntity [id=" + id + ", uid=" + uid + ", name=" + name + ", introduction=" + introduction + ", description=" + description
                + ", logo=" + logo + ", appType=" + appType + ", clientType=" + clientType + ", appUrl=" + appUrl + ", createTime=" + createTime
                + ", isMyApp=" + isMyApp + "]";
    }

    /**
     * {客户端类型}
     */
    public enum ClientType {
        /**
         * {all}
         */
        APP_ALL(0),
        /**
         * {网页版本}
         */
        APP_WEB(1),
        /**
         * {移动版本}
         */
        APP_MOBILE(2),
        /**
         * {内部应用}
         */
        APP_INNER(3);

        /**
         * Numeric code returned by getType. getClientType reverses it for every constant, since 0
         * also lands on APP_ALL.
         */
        int type;

        ClientType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Maps 1, 2 and 3 to web, mobile and inner; any other number, such as 0 or 7, gives
         * APP_ALL.
         */
        public static ClientType getClientType(int status) {
            ClientType result;
            switch (status) {
                case 1:
                    result = ClientType.APP_WEB;
                    break;
                case 2:
                    result = ClientType.APP_MOBILE;
                    break;
                case 3:
                    result = ClientType.APP_INNER;
                    break;
                default:
                    result = ClientType.APP_ALL;
                    break;
            }
            return result;
        }
    }

    /**
     * {应用类型}
     */
    public enum AppType {
        /**
         * {非应用}
         */
        TYPE_ERROR(0),
        /**
         * {生活应用}
         */
        TYPE_PERSON_APP(1),
        /**
         * {企业应用}
         */
        TYPE_COMPANY_APP(2),
        /**
         * {内部应用}
         */
        TYPE_INNER_APP(3);

        /**
         * Numeric code returned by getType. getAppType reverses it for every constant, 0 included,
         * since 0 gives TYPE_ERROR.
         */
        int type;

        AppType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Maps 1, 2 and 3 to the person, company and inner app types; anything else, for example 0
         * or -1, yields TYPE_ERROR.
         */
        public static AppType getAppType(int status) {
            AppType result;
            switch (status) {
                case 1:
                    result = AppType.TYPE_PERSON_APP;
                    break;
                case 2:
                    result = AppType.TYPE_COMPANY_APP;
                    break;
                case 3:
                    result = AppType.TYPE_INNER_APP;
                    break;
                default:
                    result = AppType.TYPE_ERROR;
                    break;
            }
            return result;
        }
    }
}
