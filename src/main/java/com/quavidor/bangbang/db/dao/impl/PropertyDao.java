/*
 * Keeps name/value settings in an ORMLite table where the property name, not the integer id,
 * identifies a row. `set` acts as an upsert: it checks `isExist` by name and then creates the row
 * or hands it to `update`, and the two-argument `set` first builds an entity from the value's
 * string form. `getValue` reads through `get`, and SQL errors are printed and reported as false or
 * null instead of being thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.entity.PropertyEntity;

import java.sql.SQLException;

public class PropertyDao extends PropertyDaoI {

    /**
     * Lazily created shared instance; later `getInstance` calls return the first one whatever Dao
     * they pass.
     */
    private static PropertyDaoI propertyManager = null;
    private Dao<PropertyEntity, Integer> propertyDao = null;

    public PropertyDao(Dao<PropertyEntity, Integer> propertyDao) {
        this.propertyDao = propertyDao;
    }

    public static PropertyDaoI getInstance(Dao<PropertyEntity, Integer> propertyDao) {
        if (propertyManager == null) {
            propertyManager = new PropertyDao(propertyDao);
        }
        return propertyManager;
    }

    /**
     * Counts rows with this name; an SQL error is reported as false.
     */
    public boolean isExist(String name) {
        boolean resultState = false;
        QueryBuilder<PropertyEntity, Integer> queryBuilder = propertyDao.queryBuilder();
        try {
            queryBuilder.where().eq("name", name);
            long result = queryBuilder.countOf();
            if (result > 0)
                resultState = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultState;
    }

    @Override
    public boolean set(PropertyEntity property) {
        try {
            boolean resultState = true;
            // When `isExist` fails with an SQL error it returns false, so this path tries
            // `create`.
            if (!isExist(property.getName())) {
                int result = propertyDao.create(property);
                if (result != 1)
                    resultState = false;
                return resultState;
            } else
                return update(property);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean set(String propertyName, Object propertyValue) {
        PropertyEntity propertyEntity = new PropertyEntity();
        propertyEntity.setName(propertyName);
        // String concatenation turns the value into text, so a null value is stored as "null" and
        // a number such as 5 as "5".
        propertyEntity.setPropValue(propertyValue + "");
        return set(propertyEntity);
    }

    @Override
    public boolean update(PropertyEntity property) {
        try {
            // When no row has the name, nothing is written and the method returns false.
            if (isExist(property.getName())) {
                UpdateBuilder<PropertyEntity, Integer> updateBuilder = propertyDao.updateBuilder();
                updateBuilder.where().eq("name", property.getName());
                updateBuilder.updateColumnValue("name", property.getName());
                // Writes the name and value to every row with this name; true is returned once the
                // update runs, regardless of its row count.
                updateBuilder.updateColumnValue("propValue", property.getPropValue());
                updateBuilder.update();

                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean remove(String name) {
        boolean resultState = false;
        DeleteBuilder<PropertyEntity, Integer> deleteBuilder = propertyDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("name", name);
            // True only when at least one row was removed; no match and an SQL error both give
            // false.
            int result = deleteBuilder.delete();
            if (result > 0)
                resultState = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultState;
    }

    @Override
    public PropertyEntity get(String name) {
        PropertyEntity resultEntity = null;
        QueryBuilder<PropertyEntity, Integer> queryBuilder = propertyDao.queryBuilder();
        try {
            queryBuilder.where().eq("name", name);
            // Returns the first row with the name, or null when none exists or the query fails.
            resultEntity = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultEntity;
    }

    @Override
    public String getValue(String name) {
        PropertyEntity propertyEntity = get(name);
        // Null covers both a missing property and a failed lookup.
        return propertyEntity == null ? null : propertyEntity.getPropValue();
    }

}
