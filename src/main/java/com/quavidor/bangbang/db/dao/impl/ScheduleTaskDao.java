/*
 * Stores and reads schedule task rows through an ORMLite Dao, turning each SQLException into a
 * printed stack trace and a false, null or zero result instead of throwing. Single-row methods go
 * through the builders on the wrapped Dao. The time-range lookups and the counts use raw SQL
 * instead. In that SQL only user_guid is bound as a parameter, and the bounds and status names are
 * written into the string. The range lookup also fetches each task's repeat type from a second DAO
 * reached through MainApplication. A process-wide instance is shared through getInstance.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.ScheduleTaskDaoI;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity.ScheduleTaskStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleTaskDao extends ScheduleTaskDaoI {

    /**
     * Shared instance handed out by getInstance; it is created on the first call and kept for the
     * life of the process.
     */
    private static ScheduleTaskDao taskManager = null;
    /**
     * ORMLite Dao keyed by the integer id; every query, update and delete in this class runs
     * through it.
     */
    private Dao<ScheduleTaskEntity, Integer> taskDao = null;

    public ScheduleTaskDao(Dao<ScheduleTaskEntity, Integer> taskDao) {
        this.taskDao = taskDao;
    }

    /**
     * Only the first call uses its argument; later calls return the instance already built and
     * ignore the Dao passed in, so a different Dao cannot be swapped in this way.
     */
    public static ScheduleTaskDao getInstance(Dao<ScheduleTaskEntity, Integer> taskDao) {
        if (taskManager == null) {
            taskManager = new ScheduleTaskDao(taskDao);
        }
        return taskManager;
    }

    @Override
    public boolean insert(ScheduleTaskEntity t) {
        boolean ret = true;
        if (isExist(t.getId())) {
            update(t);
            return ret;
        } else {
            int result = 0;
            try {
                result = taskDao.create(t);
                if (result != 1) {
                    ret = false;
                }
                return ret;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean insert(List<ScheduleTaskEntity> list) {
        boolean ret = false;
        if (list == null) {
            ret = false;
        } else {


            for (int i = 0; i < list.size(); i++) {
                insert(list.get(i));
            }

            ret = true;
        }
        return ret;
    }

    @Override
    public boolean delete(ScheduleTaskEntity t) {
        return deleteById(t.getId());
    }

    @Override
    public boolean deleteById(int id) {
        boolean ret = false;
        DeleteBuilder<ScheduleTaskEntity, Integer> db = taskDao.deleteBuilder();
        try {
            db.where().eq("id", id);
            int result = db.delete();
            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void update(ScheduleTaskEntity t) {
        try {
            taskDao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(ScheduleTaskEntity t, int id) {
        t.setId(id);
        update(t);
    }

    @Override
    public ScheduleTaskEntity getDataById(int id) {
        ScheduleTaskEntity h = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            q.where().eq("id", id);
            h = q.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return h;
    }

    /**
     * Returns every task of the user except those marked DELETE, with no ordering. The result is
     * null on an SQLException.
     */
    public List<ScheduleTaskEntity> getAllUserData(String user_guid) {
        List<ScheduleTaskEntity> list = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            Where<ScheduleTaskEntity, Integer> w = q.where();
            w.and(w.eq("user_guid", user_guid), w.ne("taskStatus", ScheduleTaskEntity.ScheduleTaskStatus.DELETE));
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public List<ScheduleTaskEntity> getAllUserData(String user_guid, long start, long end) {
        List<ScheduleTaskEntity> list = null;

        try {
            // The column order here must match the resultColumns indices used in mapRow below;
            // adding or moving a column shifts every later index.
            String sql = "select Address, Description, Host, Title, user_guid, taskStatus, alert_type_after, alert_type_before, completeTime, company_no, finishedon_utc, alert_minitus_after, updatedon_utc, alert_minitus_before, startTime_utc, endTime_utc, isRoute, isFullDayTask, isAlert, id from schedule where user_guid = ? and  taskStatus <> '" + ScheduleTaskEntity.ScheduleTaskStatus.DELETE + "' ";
            sql += " and (('" + start + "' >= startTime_utc and '" + start + "' <= endTime_utc) or ('" + end + "' >= startTime_utc and '" + end + "' <= endTime_utc) or (startTime_utc >= '" + start + "' and endTime_utc <= '" + end + "') or (startTime_utc<='" + start + "' and endTime_utc >= '" + end + "'))";

            // The single ? in the SQL is bound to user_guid, which is passed as the last argument
            // of queryRaw.
            GenericRawResults<ScheduleTaskEntity> rawResults = taskDao.queryRaw(
                    sql,
                    new RawRowMapper<ScheduleTaskEntity>() {
                        public ScheduleTaskEntity mapRow(String[] columnNames, String[] resultColumns) {
                            // columns are read by their position in the select list
                            ScheduleTaskEntity sch = new ScheduleTaskEntity();
                            sch.setAddress(resultColumns[0]);
                            sch.setDescription(resultColumns[1]);
                            sch.setHost(resultColumns[2]);
                            sch.setTitle(resultColumns[3]);
                            sch.setUser_guid(resultColumns[4]);
                            // valueOf throws when the stored text is not a constant of the enum.
                            // That exception is caught by the outer handler, so the whole method
                            // then returns null.
                            sch.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.valueOf(resultColumns[5]));
                            sch.setAlert_type_after(ScheduleTaskEntity.AlertType.valueOf(resultColumns[6]));
                            sch.setAlert_type_before(ScheduleTaskEntity.AlertType.valueOf(resultColumns[7]));
                            sch.setCompleteTime(resultColumns[8]);
                            sch.setCompany_no(Integer.parseInt(resultColumns[9]));

                            sch.setFinishedon_utc(Long.parseLong(resultColumns[10]));
                            sch.setAlert_minitus_after(Long.parseLong(resultColumns[11]));
                            sch.setUpdatedon_utc(Long.parseLong(resultColumns[12]));
                            sch.setAlert_minitus_before(Long.parseLong(resultColumns[13]));
                            sch.setStartTime_utc(Long.parseLong(resultColumns[14]));
                            sch.setEndTime_utc(Long.parseLong(resultColumns[15]));

                            // A boolean is true only when its column holds exactly the text "1";
                            // any other value, including null, gives false.
                            sch.setRoute("1".equals(resultColumns[16]));
                            sch.setFullDayTask("1".equals(resultColumns[17]));
                            sch.setAlert("1".equals(resultColumns[18]));
                            sch.setId(Integer.parseInt(resultColumns[19]));

                            return sch;
                        }
                    }, user_guid);

            try {
                Iterator<ScheduleTaskEntity> it = rawResults.iterator();
                list = new ArrayList<ScheduleTaskEntity>();
                while (it.hasNext()) {
                    ScheduleTaskEntity sedule = it.next();
                    // Runs one extra lookup per returned row so that each task carries its repeat
                    // type.
                    sedule.setRepeatType(MainApplication.getInstance().getTaskRepeatTypeDao().getDataByEventId(sedule.getId()));
                    list.add(sedule);
                }
            } finally {
                // Closes the raw results even when mapping or the repeat-type lookup fails partway
                // through.
                rawResults.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a parse error on a single row, drops the rows collected so
            // far and returns null rather than a partial list.
            list = null;
        }
        return list;
    }

    @Override
    public List<ScheduleTaskEntity> getAllTaskNormal(String user_guid) {
        List<ScheduleTaskEntity> list = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            q.where().eq("user_guid", user_guid)
                    .and().ne("taskStatus", ScheduleTaskEntity.ScheduleTaskStatus.DELETE)
                    .and().ne("taskStatus", ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT);
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean isExist(int scheduleTaskId) {
        boolean ret = false;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            q.where().eq("id", scheduleTaskId);
            long count = q.countOf();
            if (count > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public List<ScheduleTaskEntity> getTaskByStatus(String user_guid, ScheduleTaskStatus status) {
        List<ScheduleTaskEntity> list = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            // Passing false sorts by startTime_utc in descending order, so the latest start comes
            // first.
            q.orderBy("startTime_utc", false);
            q.where().eq("user_guid", user_guid).and().eq("taskStatus", status);
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean updateTaskStatus(int scheduleTaskId, ScheduleTaskEntity.ScheduleTaskStatus newStatus) {
        boolean ret = true;
        UpdateBuilder<ScheduleTaskEntity, Integer> db = taskDao.updateBuilder();
        try {
            db.where().eq("id", scheduleTaskId);
            db.updateColumnValue("taskStatus", newStatus);
            if (newStatus == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE) {
                db.updateColumnValue("finishedon_utc", System.currentTimeMillis());
            }
            db.updateColumnValue("updatedon_utc", System.currentTimeMillis());
            int result = db.update();
            if (result < 1) {
                ret = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }


    @Override
    public boolean deleteTaskByStatus(String user_guid, ScheduleTaskStatus status) {
        boolean ret = false;
        DeleteBuilder<ScheduleTaskEntity, Integer> db = taskDao.deleteBuilder();
        try {
            db.where().eq("user_guid", user_guid).and().eq("taskStatus", status);
            int result = db.delete();
            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<ScheduleTaskEntity> getDataByTitle(String title, String user_guid) {
        List<ScheduleTaskEntity> list = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            // Matches the title as a substring anywhere in the Title column. The pattern is bound
            // through SelectArg, but any % or _ inside the title still acts as a LIKE wildcard.
            q.where().like("Title", new SelectArg("%" + title + "%")).and().eq("user_guid", user_guid);
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<ScheduleTaskEntity> getAllData() {
        List<ScheduleTaskEntity> list = null;
        QueryBuilder<ScheduleTaskEntity, Integer> q = taskDao.queryBuilder();
        try {
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public int getTaskCountByTime(String user_guid, long start, long end) {
        int result = 0;
        try {
            String sql = "select count(*) from schedule where user_guid = ? and  taskStatus <> '" + ScheduleTaskStatus.DEFAULT + "' and ( startTime_utc between " + start + " and " + end + " or endTime_utc between " + start + " and " + end + " or ( startTime_utc < " + start + " and endTime_utc > " + end + ") or (taskStatus ='" + ScheduleTaskStatus.COMPLETE + "' and updatedon_utc between " + start + " and " + end + "))";
            GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, user_guid);
            result = Integer.parseInt(rawResults.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getTaskCompleteByTime(String user_guid, long start, long end) {
        int result = 0;
        try {
            String sql = "select count(*) from schedule where user_guid = ? and finishedon_utc between " + start + " and " + end;
            GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, user_guid);
            result = Integer.parseInt(rawResults.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Deletes all of the user's rows except those in WAIT_SUBMIT, so tasks still waiting to be
     * submitted survive the clear.
     */
    public boolean clearTaskByUser(String user_guid) {
        boolean ret = false;
        DeleteBuilder<ScheduleTaskEntity, Integer> db = taskDao.deleteBuilder();
        try {
            db.where().eq("user_guid", user_guid).and().ne("taskStatus", ScheduleTaskStatus.WAIT_SUBMIT);
            int result = db.delete();
            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets only the completeTime text and leaves updatedon_utc and finishedon_utc unchanged.
     * Returns false when no row matched or the update failed.
     */
    public boolean updateCompleteTime(int scheduleTaskId, String time) {
        boolean ret = true;
        UpdateBuilder<ScheduleTaskEntity, Integer> db = taskDao.updateBuilder();
        try {
            db.where().eq("id", scheduleTaskId);
            db.updateColumnValue("completeTime", time);
            int result = db.update();
            if (result < 1) {
                ret = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public int getTaskCount(String user_guid) {
        int result = 0;
        try {
            String sql = "select count(*) from schedule where user_guid = ? and  taskStatus <> '" + ScheduleTaskStatus.DEFAULT + "' and  taskStatus <> '" + ScheduleTaskStatus.WAIT_SUBMIT + "'";
            GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, user_guid);
            result = Integer.parseInt(rawResults.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
