/*
 * Turns beans, JSON objects and maps into SQL text and passes it to the shared DatabaseManager,
 * which runs each statement against the database file named in the call. A table's columns come
 * from a bean's field names: every field except id becomes a varchar column, and id is the
 * autoincrement key. Reads return Cursors that the caller must close.
 */
package com.braberio.fdr.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.BeanUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DatabaseHelper {
	
    public static final String BASEDBNAME = "FDR.db";
    
    /**
     * Static, so all instances share it; each constructor call reassigns it from FDRApplication.
     */
    private static DatabaseManager DBManager;
    
    
    private ContentValues values;
    
    public static final int PAGE_SIZE = 15;
    
    public static final int SMALL_PAGE_SIZE = 15;
    
    public DatabaseHelper() {
    	  DBManager = FDRApplication.getDBManager();
    }
    
    /**
     * 创建表结构
     * @param table 表名
     * @param obj 实体类
     */
	public void createTableByObject(String dbName,String table,Object obj){
		// A missing name, or a bean with no fields, creates nothing and reports nothing.
		if(dbName ==null || table == null){
			return;
		}
		String[] feildNames = BeanUtil.getFiledName(obj);
		if(feildNames == null || feildNames.length <=0){
			return;
		}
		// Example: fields id, name and age give "create table if not exists T (id Integer PRIMARY
		// KEY AUTOINCREMENT , name varchar , age varchar );". Because of "if not exists", an
		// existing table keeps its old columns, so new bean fields need onUpgrade.
		String sql = " create table  if not exists "+table + " (id Integer PRIMARY KEY AUTOINCREMENT";
		for (String key : feildNames) {
			if(key !=null && !key.equals("id")){
				sql += " , "+key +" varchar ";
			}
		}
		sql += " );";
		DBManager.excuteSql(dbName,sql);
	}
	
    /**
     * 删除旧表并重建表结构
     */
	public void onUpgrade(String dbName,String table,Object obj){
		if(dbName ==null || table == null){
			return;
		}
		String[] feildNames = BeanUtil.getFiledName(obj);
		if(feildNames == null || feildNames.length <=0){
			return;
		}
		// The drop runs first and discards every stored row before the table is rebuilt from the
		// bean's current fields.
		DBManager.excuteSql(dbName,"DROP TABLE IF EXISTS " + table + ";");
		String sql = " create table  if not exists "+table + " (id Integer PRIMARY KEY AUTOINCREMENT";
		for (String key : feildNames) {
			if(key !=null && !key.equals("id")){
				sql += " , "+key +" varchar ";
			}
		}
		sql += " );";
        DBManager.excuteSql(dbName,sql);
	}
	
    /**
     * 添加数据
     */
    public void addAll(List<JSONObject> list , String dbName,String table) {
    	// Each element is a separate insert with its own open and close in the manager, and the
    	// row ids are discarded, so one failed element does not stop the rest.
    	for (JSONObject jsonObject : list) {
    		add(jsonObject,dbName,table);
		}
    }
    
    /**
     * add
     */
    public long add(JSONObject jsonObject,String dbName,String table) {
    	// Returns the inserted row id, or -1 if the insert failed.
    	return DBManager.insert(dbName,table,getContentValues(jsonObject));
    }
    
    /**
     * json转 ContentValues
     */
    private ContentValues getContentValues(JSONObject jsonObject) {
    	// Each key is used as a column name, and each value is read with getString, so every
    	// column receives text, which matches the varchar columns created above.
    	values = new ContentValues();
		@SuppressWarnings("unchecked")
		Iterator<String> i = jsonObject.keys();
		String key = null;
		String value = null;
		if (i != null){
			while (i.hasNext()){
				key = i.next(); 
				try {
					value = jsonObject.getString(key);  
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				values.put(key, value);
			}
		}
		return values;
	}
    
    /**
     * 查询数据
     */
    public Cursor queryAll(String dbName,String table) {
    	// Rows come back in no particular order. The manager's close only releases its lock, so
    	// the connection stays open while the cursor is read.
    	String sql = "select * from " + table + ";";
    	Cursor cursor = DBManager.rawQuery(dbName,sql);
        return cursor;
    }
    
    /**
     * 更新数据
     */
   public void updateObject(String dbName,String table,Object obj){
        // Example: {id=5, name=O'Neil} gives "update T set  name='O''Neil' where id = 5 ;". A null
        // field is written as the text null, because escape passes it through String.valueOf.
        Map<String,Object> map = BeanUtil.beanToMap(obj);
        StringBuffer sql = new StringBuffer();
        sql.append("update " + table + " set ");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
           String k = entry.getKey();
           if("id".equals(k)){
               continue;
           }
           sql.append(" "  + k + "='" +  escape(entry.getValue()) + "',");
       }
       if(sql.toString().endsWith(",")){
           sql.delete(sql.length() - 1, sql.length());
       }
       sql.append(" where id = "+map.get("id") + " ;");
       DBManager.excuteSql(dbName,sql.toString());
    }
   
   /**
    * 根据条件更新数据
    */
  public void updateObjectByCondition(String dbName,String table,Object obj,String condition){
       Map<String,Object> map = BeanUtil.beanToMap(obj);
       StringBuffer sql = new StringBuffer();
       sql.append("update " + table + " set ");
       for (Map.Entry<String, Object> entry : map.entrySet()) {
          String k = entry.getKey();
          if("id".equals(k)){
              continue;
          }
          sql.append(" "  + k + "='" +  escape(entry.getValue()) + "',");
      }
      if(sql.toString().endsWith(",")){
          sql.delete(sql.length() - 1, sql.length());
      }
      // The condition is appended as raw SQL, so it must be a complete expression with its own
      // quoting, such as "name = 'Bob'". Every row it matches gets the same values.
      sql.append(" where  "+condition + " ;");
      DBManager.excuteSql(dbName,sql.toString());
   }
   
   /**
    * 增加一条数据
    */
   public void insertObject(String dbName,String table,Object obj){
       Map<String,Object> map = BeanUtil.beanToMap(obj);
       insertMap(dbName,table,map);
   }
   
   /**
    * 插入一条数据
    */
   public  void insertMap(String dbName,String table,Map<String,Object> map){
       StringBuffer insertSql = new StringBuffer();
       insertSql.append("insert into " + table);
       StringBuffer subValue = new StringBuffer();
       StringBuffer subKey = new StringBuffer();
       subKey.append(" (");
       subValue.append(" values (");
       // Columns and values are built in the same loop, so the n-th column lines up with the n-th
       // value. Example: {id=1, name=Bob, age=3} gives "insert into T ( name, age)  values
       // ('Bob','3' );". id is left out so the database assigns it.
       for (Map.Entry<String, Object> entry : map.entrySet()) {
          if(!entry.getKey().equals("id")){
              subKey.append(" " +  entry.getKey() + ",");
              subValue.append("'" + escape(entry.getValue()) + "',");
          }
       }
       if(subKey.toString().endsWith(",")){
           subKey.delete(subKey.length() - 1, subKey.length());
       }
       if(subValue.toString().endsWith(",")){
           subValue.delete(subValue.length() - 1, subValue.length());
       }
       insertSql.append(subKey + ") " + subValue ) ;
       insertSql.append(" );");
       DBManager.excuteSql(dbName,insertSql.toString());
   }
   
   /**
    * 转义单引号，使值可安全放入 SQL 字符串常量
    */
   private static String escape(Object value){
       // Example: O'Neil becomes O''Neil, which keeps the value a single SQL literal.
       return String.valueOf(value).replace("'", "''");
   }
    
    public Cursor query(String dbName , String table,Map<String , Object> condition,String order[]){
        String sql = "select * from " + table;
        List<String> args = new ArrayList<String>();
        if(condition != null){
           // "0=0" is always true and lets every condition begin with "and"; an empty map adds
           // only this clause.
           sql += " where 0=0 ";
           for (String key : condition.keySet()) {
               if(key != null){
                   Object value = condition.get(key);
                   // A null value adds no argument, which keeps args aligned with the "?"
                   // placeholders. Example: {name=Bob, note=null} gives "and name=? and note is
                   // null" with args [Bob].
                   if(value == null){
                       sql += " and " + key + " is null";
                   }else{
                       sql += " and " + key + "=?";
                       args.add(String.valueOf(value));
                   }
               }
           }
        }
        if(order != null){
            for (String term : order) {
               // Only the first term finds no trailing comma and adds " order by". {"name asc","id
               // desc"} gives " order by name asc,id desc,", and the last comma is then cut. An
               // empty array adds no ordering.
               sql += (sql.endsWith(",") ? "" : " order by ") + term + ","; 
            }
        }else{
            sql += " order by id desc";
        }
        if(sql.endsWith(",")){
            sql = sql.substring(0, sql.length() - 1);
        }
        sql += ";";
        Cursor cursor = DBManager.rawQuery(dbName,sql,args.toArray(new String[args.size()]));
        return cursor;
    }
    
    
    public Cursor queryTheCursor(String dbName,String table) {
        String sql = "select * from " + table + ";";
        Cursor cursor = DBManager.rawQuery(dbName,sql);
        return cursor;
    }
   
    public Cursor getById(String dbName,String table,String id){
        String sql = "select * from " + table+" where id = ?;";
        Cursor cursor = DBManager.rawQuery(dbName,sql,new String[]{id});
        return cursor;
    }
    
    /**
     * Rows are removed but the table stays. AUTOINCREMENT keeps counting from the last id used.
     */
    public void  deleteTableData(String dbName,String tableName){
    	DBManager.deleteTable(dbName,tableName);
    }
    
    public void deleteById(String dbName,String table ,long id){
        String sql = "delete from " + table + " where id = " + id;
        DBManager.excuteSql(dbName,sql);
    }
}
