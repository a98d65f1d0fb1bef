/*
 * Declares a standalone key/value property store: fetch an entity or just its value by key, set,
 * update, or remove a property.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.PropertyEntity;

public abstract class PropertyDaoI {
    public abstract PropertyEntity get(String key);

    public abstract String getValue(String key);

    public abstract boolean set(String key, Object value);

    public abstract boolean set(PropertyEntity pro);

    public abstract boolean update(PropertyEntity pro);

    public abstract boolean remove(String key);
}
