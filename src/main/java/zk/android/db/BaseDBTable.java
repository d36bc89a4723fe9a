/*
 * Builds a SQLite CREATE TABLE IF NOT EXISTS statement. Each static final field of the described
 * class, except TABLE_NAME, becomes a quoted column named after the field. Subclasses use the
 * protected setters to configure an autoincrement key, a single or composite primary key, and
 * per-column types and defaults. They then call getCreateTableCMD, which runs composeFieldCMD and
 * wraps its column list in prepareCreateCMD. composeFieldCMD consumes and clears the type, default
 * and primary-key settings, so a second call gives plain TEXT columns; only the autoincrement
 * column survives.
 */
package zk.android.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDBTable {
	private static final String DEFAULT_TYPE = "TEXT";
	private static final String PRIMARY_KEY_TYPE = "PRIMARY KEY";
	private static final String CREATE_HEAD = "CREATE TABLE IF NOT EXISTS ";

	private Class<?> mTableClass;

	/**
	 * Null when an autoincrement key is chosen. One entry puts an inline PRIMARY KEY on that
	 * column; two or more produce a table-level PRIMARY KEY clause.
	 */
	private List<String> PRIMARY_KEY_IDs;

	private Map<String, String> COLUMNS_TYPE_IDs;

	private Map<String, Object> DEFAULT_VALUE_IDs;

	/**
	 * Name of the INTEGER PRIMARY KEY AUTOINCREMENT column, which is written before all field
	 * columns. Null or empty means no such column.
	 */
	private String _ID = "";

	private String mTableName = "";
	
	protected final SQLiteOpenHelper mHelper;

	protected BaseDBTable(SQLiteOpenHelper helper, String table_name, Class<?> cls) {
		mHelper = helper;
		mTableName = table_name;
		mTableClass = cls;
	}

	public String getCreateTableCMD() {
		return prepareCreateCMD(composeFieldCMD());
	}

	/**
	 * Null or empty ids are ignored. This call and the two primary-key setters undo each other, so
	 * the last one called decides the key style.
	 */
	protected final void addAutoIncrement(String field_id) {
		if(field_id != null && !"".equals(field_id)) {
			_ID = field_id;
			PRIMARY_KEY_IDs = null;
		}
	}

	/**
	 * Replaces any earlier primary keys with this single column.
	 */
	protected final void setPrimaryKey(String field_id) {
		if(field_id != null && !"".equals(field_id)) {
			_ID = null;
			
			PRIMARY_KEY_IDs = new ArrayList<String>();
			PRIMARY_KEY_IDs.add(field_id);
		}
	}

	/**
	 * Appends to the key list, so two calls (for example "a" then "b") give a composite key.
	 */
	protected final void addPrimaryKey(String field_id) {
		if(field_id != null && !"".equals(field_id)) {
			_ID = null;

			if(PRIMARY_KEY_IDs == null) {
				PRIMARY_KEY_IDs = new ArrayList<String>();
			}
			PRIMARY_KEY_IDs.add(field_id);
		}
	}

	/**
	 * A type given here is used instead of TEXT for that column. The overloads below also record a
	 * default value.
	 */
	protected final void modifyColumnType(String field_id, String type) {
		if(COLUMNS_TYPE_IDs == null) {
			COLUMNS_TYPE_IDs = new HashMap<String, String>();
		}
		COLUMNS_TYPE_IDs.put(field_id, type);
	}
	
	protected final void modifyColumnType(String field_id, String type, String default_value) {
		if(COLUMNS_TYPE_IDs == null) {
			COLUMNS_TYPE_IDs = new HashMap<String, String>();
		}
		COLUMNS_TYPE_IDs.put(field_id, type);
		
		if(DEFAULT_VALUE_IDs == null) {
			DEFAULT_VALUE_IDs = new HashMap<String, Object>();
		}
		
		DEFAULT_VALUE_IDs.put(field_id, default_value);
	}
	
	/**
	 * The int is autoboxed to Integer, which is what composeFieldCMD checks in order to write it
	 * unquoted.
	 */
	protected final void modifyColumnType(String field_id, String type, int default_value) {
		if(COLUMNS_TYPE_IDs == null) {
			COLUMNS_TYPE_IDs = new HashMap<String, String>();
		}
		COLUMNS_TYPE_IDs.put(field_id, type);
		
		if(DEFAULT_VALUE_IDs == null) {
			DEFAULT_VALUE_IDs = new HashMap<String, Object>();
		}
		DEFAULT_VALUE_IDs.put(field_id, default_value);
	}
	
	private List<String> getTableFieldString() {
		return getTableFieldString(mTableClass);
	}

	/**
	 * Only fields that are both static and final count, whatever their visibility. The field's
	 * name is used, not its value. Column order follows getDeclaredFields, whose order Java does
	 * not guarantee.
	 */
	public final static List<String> getTableFieldString(Class<?> cls) {
		List<String> name_list = new ArrayList<String>();
		Field[] fields = cls.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			int fieldModifier = f.getModifiers();
			if (Modifier.isFinal(fieldModifier) && Modifier.isStatic(fieldModifier) && !"TABLE_NAME".equals(f.getName())) {
				name_list.add(f.getName());
			}
		}
		return name_list;
	}

	private String prepareCreateCMD(String columns_cmd) {
		String id = "";
		if(_ID != null && !"".equals(_ID)) {
			// Example: _ID "_id", table "notes" and columns "'title' TEXT  " give "CREATE TABLE IF
			// NOT EXISTS notes( _id INTEGER PRIMARY KEY AUTOINCREMENT, 'title' TEXT  );".
			id = _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		}
		return CREATE_HEAD + mTableName + "( " + id + columns_cmd + ");";
	}

	private String composeFieldCMD() {
		List<String> fields = getTableFieldString();
		StringBuilder builder = new StringBuilder();
		String field = "";
		String type = "";
		for(int i = 0; i < fields.size(); i++) {
			field = fields.get(i);
			
			if(COLUMNS_TYPE_IDs != null) {
				// remove consumes the entry. A missing or empty type falls back to TEXT.
				type = COLUMNS_TYPE_IDs.remove(field);
				if (type == null || "".equals(type)) {
					type = DEFAULT_TYPE;
				}
			} else {
				type = DEFAULT_TYPE;
			}

			builder.append("'").append(field).append("'");
			builder.append(" ").append(type);
			// The inline key applies only when exactly one key is set. That column takes the if
			// branch, so any default recorded for it is never written.
			if(PRIMARY_KEY_IDs != null && PRIMARY_KEY_IDs.size() == 1 && field.equals(PRIMARY_KEY_IDs.get(0))) {
				builder.append(" ").append(PRIMARY_KEY_TYPE);
			} else {
				builder.append(" ");
				if(DEFAULT_VALUE_IDs != null) {
					Object defaultValue = DEFAULT_VALUE_IDs.remove(field);
					// An Integer is written bare, as in DEFAULT 5. Any other non-null value is
					// cast to String and quoted, as in DEFAULT 'x'.
					if(defaultValue instanceof Integer) {
						builder.append("DEFAULT " + defaultValue);
					} else if(defaultValue != null) {
						builder.append("DEFAULT '" + (String)defaultValue + "'");
					}
				}
			}
			// Columns are separated by " ,", and the last one ends with a space. One field "title"
			// with no settings gives "'title' TEXT  ".
			if (i == fields.size() - 1) {
				builder.append(" ");
			} else {
				builder.append(" ,");
			}
		}
		
		// Keys a and b append ", PRIMARY KEY ( a, b  ) ". Unlike the columns, these names are not
		// quoted.
		if(PRIMARY_KEY_IDs != null && PRIMARY_KEY_IDs.size() > 1) {
			builder.append(", PRIMARY KEY");
			builder.append(" ( ");

			for(int i = 0; i < PRIMARY_KEY_IDs.size(); i++) {
				builder.append(PRIMARY_KEY_IDs.get(i));
				if (i == PRIMARY_KEY_IDs.size() - 1) {
					builder.append(" ");
				} else {
					builder.append(", ");
				}
			}

			builder.append(" ) ");
		}

		// Clearing here is what makes the settings apply to one statement only.
		if(COLUMNS_TYPE_IDs != null) {
			COLUMNS_TYPE_IDs.clear();
		}
		
		if(DEFAULT_VALUE_IDs != null) {
			DEFAULT_VALUE_IDs.clear();
		}
		
		if(PRIMARY_KEY_IDs != null) {
			PRIMARY_KEY_IDs.clear();
		}
		
		fields.clear();
		return builder.toString();
	}
}
