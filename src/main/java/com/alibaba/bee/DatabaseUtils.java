/*
 * Builds SQL text for table-entry classes from the column metadata that TableInfoRegistry holds:
 * create-table, create-index, add-column, insert, replace, update, delete-all and drop statements.
 * It also parses the table name back out of a SQL string. Each builder resolves metadata through
 * getTableInfo, falls back to the registered table name when the given one is blank, and escapes
 * table names as SQL string literals. addIndexInfo gathers index declarations per column into
 * name-keyed groups, and addCreateIndexStatements turns those groups into statements. Insert and
 * update text uses ? placeholders in column order, and callers do the binding.
 */
package com.alibaba.bee;

import android.text.TextUtils;

import com.alibaba.bee.impl.table.TableEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseUtils {

  /**
   * Each code is used as an index into CONFLICT_VALUES, so only 0 to 5 work. Any other value
   * throws ArrayIndexOutOfBoundsException while an insert is being built.
   */
  public static final int CONFLICT_NONE = 0;
  public static final int CONFLICT_ROLLBACK = 1;
  public static final int CONFLICT_ABORT = 2;
  public static final int CONFLICT_FAIL = 3;
  public static final int CONFLICT_IGNORE = 4;
  public static final int CONFLICT_REPLACE = 5;

  private static final String[] CONFLICT_VALUES = new String[] { "", " OR ROLLBACK ",
      " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE " };

  private static void addCreateIndexStatements(String tableName,
                                               List<String> statements,
                                               Map<String, List<IndexInfo>> indices,
                                               boolean unique) {
    StringBuilder createIndex = new StringBuilder(128);
    Comparator<IndexInfo> seqComparator = new Comparator<IndexInfo>() {
      @Override
      public int compare(IndexInfo indexInfo1, IndexInfo indexInfo2) {
        return (indexInfo1.seq - indexInfo2.seq);
      }
    };
    // Emits one statement per group. The groups come from a HashMap, so the order of statements
    // across indices is not fixed. Example: group t_idx holding b (seq 1) and a (seq 0) on table t
    // gives CREATE INDEX IF NOT EXISTS t_idx ON 't'(a,b).
    for (Map.Entry<String, List<IndexInfo>> indexGroup : indices.entrySet()) {
      createIndex.append("CREATE ");
      if (unique) {
        createIndex.append("UNIQUE ");
      }
      createIndex.append("INDEX IF NOT EXISTS ");
      createIndex.append(indexGroup.getKey());
      createIndex.append(" ON ");
      appendEscapedString(createIndex, tableName);
      createIndex.append('(');
      boolean first = true;
      List<IndexInfo> indexList = indexGroup.getValue();
      // Orders the index columns by seq. Columns with equal seq keep their insertion order,
      // because Collections.sort is stable.
      Collections.sort(indexList, seqComparator);
      for (IndexInfo currentInfo : indexList) {
        if (first) {
          first = false;
        } else {
          createIndex.append(",");
        }
        createIndex.append(currentInfo.columnName);
      }
      createIndex.append(')');
      statements.add(createIndex.toString());
      // Clears the builder so it can be reused for the next group.
      createIndex.setLength(0);
    }
  }

  /**
   * Reads index declarations of the form name or name:seq and files the column under a group key.
   * Whenever tableName is not null the key gets the table name and an underscore as a prefix, even
   * when tableName is empty.
   */
  private static void addIndexInfo(String tableName,
                                   ColumnInfo columnInfo,
                                   Map<String, List<IndexInfo>> indices,
                                   boolean unique) {
    String[] indexArray = unique ? columnInfo.uniqueIndexNames : columnInfo.indexNames;
    if (indexArray == null) {
      return;
    }
    for (String indexString : indexArray) {
      if (TextUtils.isEmpty(indexString)) {
        continue;
      }
      String indexName;
      int seq;
      int seqSplitIndex = indexString.indexOf(":");
      // A declaration that starts with a colon has no name and is skipped. One with no colon gives
      // the column seq 0.
      if (seqSplitIndex == 0) {
        continue;
      } else if (seqSplitIndex == -1) {
        seq = 0;
        indexName = indexString;
      } else {
        indexName = indexString.substring(0, seqSplitIndex);
        // Only the name part is trimmed. On table msg, idx_time:2 gives key msg_idx_time and seq
        // 2, but idx: 2 cannot be parsed, so toInt gives seq 0.
        seq = toInt(indexString.substring(seqSplitIndex + 1));
      }
      indexName = indexName.trim();
      indexString = tableName == null ? indexName : (tableName + "_" + indexName);
      List<IndexInfo> indexInfoList = indices.get(indexString);
      if (indexInfoList == null) {
        indexInfoList = new ArrayList<IndexInfo>();
        indices.put(indexString, indexInfoList);
      }
      indexInfoList.add(new IndexInfo(columnInfo.name, seq));
    }
  }

  private static void appendColumnArg(ColumnInfo columnInfo, StringBuilder nameArg) {
    ColumnType columnType = columnInfo.handler.getColumnType();
    nameArg.append(columnInfo.name);
    // A primary key ignores the handler's type, default and nullability and always becomes an
    // autoincrementing INTEGER key.
    if (columnInfo.primaryKey) {
      nameArg.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT");
    } else {
      nameArg.append(" ");
      nameArg.append(columnType.getValue());
      String defaultValue = columnInfo.defaultValue;
      if (defaultValue != null) {
        nameArg.append(" DEFAULT ");
        // TEXT defaults are quoted and escaped, so it's becomes DEFAULT 'it''s'. Other defaults
        // are inserted as they are.
        if (columnType == ColumnType.TEXT) {
          appendEscapedString(nameArg, defaultValue.toString());
        } else {
          nameArg.append(defaultValue);
        }
      }
      if (!columnInfo.nullable) {
        nameArg.append(" NOT NULL");
      }
    }
  }

  /**
   * Wraps the text in single quotes and doubles any quote inside it, so table names come out as
   * SQL string literals.
   */
  public static void appendEscapedString(StringBuilder sb, String sqlString) {
    android.database.DatabaseUtils.appendEscapedSQLString(sb, sqlString);
  }

  public static String defaultIfBlank(String originString, String defaultString) {
    return TextUtils.isEmpty(originString) ? defaultString : originString;
  }

  public static String getAddColumnStatement(String tableName, ColumnInfo columnInfo) {
    // A null column gives null instead of a statement.
    if (columnInfo == null) {
      return null;
    }
    StringBuilder sql = new StringBuilder(128);
    sql.append("ALTER TABLE ");
    appendEscapedString(sql, tableName);
    sql.append(" ADD ");
    appendColumnArg(columnInfo, sql);
    return sql.toString();
  }

  public static String getClearTableStatement(String tableName) {
    StringBuilder deleteTable = new StringBuilder();
    deleteTable.append("DELETE FROM ");
    appendEscapedString(deleteTable, tableName);
    return deleteTable.toString();
  }

  public static String[] getColumnNames(Class<? extends TableEntry> entryClazz) {
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    return tableInfo.getColumnNames();
  }

  public static List<String> getCreateIndexStatements(Class<? extends TableEntry> entryClazz,
                                                      String tableName) {
    List<String> sqlStatements = new ArrayList<String>();
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    Map<String, List<IndexInfo>> uniqueIndex = new HashMap<String, List<IndexInfo>>();
    Map<String, List<IndexInfo>> commonIndex = new HashMap<String, List<IndexInfo>>();
    // The raw tableName is passed here, before it is defaulted. A null name therefore leaves the
    // index keys unprefixed, while the ON clause still gets the registered name.
    for (ColumnInfo column : tableInfo.getColumns()) {
      addIndexInfo(tableName, column, commonIndex, false);
      addIndexInfo(tableName, column, uniqueIndex, true);
    }
    tableName = defaultIfBlank(tableName, tableInfo.getTableName());
    // Plain indices come first in the list and unique ones after them.
    addCreateIndexStatements(tableName, sqlStatements, commonIndex, false);
    addCreateIndexStatements(tableName, sqlStatements, uniqueIndex, true);
    return sqlStatements;
  }

  public static String getCreateTableStatement(Class<? extends TableEntry> entryClazz,
                                               String tableName) {
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    tableName = defaultIfBlank(tableName, tableInfo.getTableName());
    StringBuilder createTable = new StringBuilder(256);
    createTable.append("CREATE TABLE IF NOT EXISTS ");
    appendEscapedString(createTable, tableName);
    createTable.append('(');
    boolean first = true;
    // Columns appear in the order getColumns returns them, separated by commas with no spaces.
    for (ColumnInfo column : tableInfo.getColumns()) {
      if (first) {
        first = false;
      } else {
        createTable.append(",");
      }
      appendColumnArg(column, createTable);
    }
    createTable.append(')');
    return createTable.toString();
  }

  public static String getDropIndexStatement(String index) {
    // The index name is appended without quotes and without IF EXISTS, so SQLite raises an error
    // if the index does not exist.
    return "DROP INDEX " + index;
  }

  public static String getDropTableStatement(String tableName) {
    StringBuilder dropTable = new StringBuilder(32);
    dropTable.append("DROP TABLE IF EXISTS ");
    appendEscapedString(dropTable, tableName);
    return dropTable.toString();
  }

  public static String getInsertStatement(Class<? extends TableEntry> entryClazz, String tableName) {
    return getInsertWithOnConflict(entryClazz, tableName, CONFLICT_NONE);
  }

  public static String getInsertWithOnConflict(Class<? extends TableEntry> entryClazz,
                                               String tableName, int conflictAlgorithm) {
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    return getInsertWithOnConflict(tableInfo, tableName, conflictAlgorithm, false);
  }

  public static String getReplaceStatement(Class<? extends TableEntry> entryClazz,
                                           String tableName) {
    return getInsertWithOnConflict(entryClazz, tableName, CONFLICT_REPLACE);
  }

  /**
   * Unlike getReplaceStatement, this includes the primary key column, so the caller binds an id as
   * well.
   */
  public static String getReplaceStatementWithId(Class<? extends TableEntry> entryClazz,
                                                 String tableName) {
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    return getInsertWithOnConflict(tableInfo, tableName, CONFLICT_REPLACE, true);
  }

  public static TableInfo<?> getTableInfo(Class<? extends TableEntry> entryClazz) {
    TableInfo<?> tableInfo = TableInfoRegistry.getInstance().getTableInfo(entryClazz);
    // The registry returns null for a class it does not know, and that becomes an
    // IllegalArgumentException naming the class.
    if (tableInfo == null) {
      throw new IllegalArgumentException("Class " + entryClazz.getSimpleName() +
          " is not a valid TableEntry");
    }
    return tableInfo;
  }

  /**
   * get table name from sql statement
   *
   * @param source sql statement
   */
  public static String getTableName(String source) {
    String sql = source.trim();
    int sqlLength = sql.length();
    // Returns null for a trimmed statement shorter than 12 characters, for one that does not start
    // with INS, REP, SEL, DRO or UPD, and for one without the expected keyword.
    if (sqlLength < 12)
      return null;
    String prefix = sql.substring(0, 3).toUpperCase();
    if (prefix.equals("INS") || prefix.equals("REP")) {//INSERT or REPLACE
      // Example: in INSERT INTO 'msg'(a) VALUES(?) the first ( from index 14 is at 17, and INTO
      // sits at offset 0 of the text from 6. The name is therefore sql[12,17), which is 'msg' and
      // comes back as msg. OR REPLACE before INTO also works, because INTO is searched for across
      // that whole span.
      int colParen = sql.indexOf("(", 14);
      if (colParen != -1) {
        String info = sql.substring(6, colParen).toUpperCase();
        int ind = info.indexOf(" INTO ");
        if (ind != -1) {
          return trimQuotes(sql.substring(6 + ind + 6, colParen).trim());
        }
      }
    } else if (prefix.equals("SEL")) {//SELECT
      String sqlUpper = sql.toUpperCase();
      int firstFrom = sqlUpper.indexOf(" FROM ", 8);
      if (firstFrom != -1) {
        String info = sqlUpper.substring(firstFrom + 6).trim();
        int length = info.length();
        // quaLen counts the spaces after the one inside " FROM ", so the cut made on the
        // original-case text still covers the whole name. Example: SELECT * FROM msg WHERE id=1
        // has FROM at 8, the first space of the rest at 3, and gives msg.
        int quaLen = sqlLength - firstFrom - 6 - length;
        int secondSpace = info.indexOf(" ");
        int secondClause = secondSpace == -1 ? length : secondSpace;
        String tableName = sql.substring(firstFrom + 6, firstFrom + 6 + secondClause + quaLen).trim();
        if (tableName.endsWith(";"))
          tableName = tableName.substring(0, tableName.length() - 1);
        return trimQuotes(tableName);
      }
    } else if (prefix.equals("DRO")) {//DROP
      // Skips DROP and one space. The name is whatever follows the last space, without a trailing
      // semicolon, so DROP TABLE IF EXISTS 'msg'; gives msg.
      String subStr = sql.substring(5).toUpperCase();
      if (subStr.startsWith("TABLE")) {
        int lastSpace = sql.lastIndexOf(" ");
        if (lastSpace != -1) {
          String tableName = sql.substring(lastSpace + 1);
          if (tableName.endsWith(";"))
            tableName = tableName.substring(0, tableName.length() - 1);
          return trimQuotes(tableName);
        }
      }
    } else if (prefix.equals("UPD")) {//UPDATE
      String upSql = sql.toUpperCase();
      int setInd = upSql.indexOf(" SET ", 8);
      if (setInd != -1) {
        // Takes the last word between UPDATE and SET, so UPDATE OR IGNORE msg SET a=? gives msg.
        String v = sql.substring(7, setInd).trim();
        int lastSpace = v.lastIndexOf(" ");
        int startInd = lastSpace != -1 ? lastSpace : 0;
        return trimQuotes(v.substring(startInd).trim());
      }
    }
    return null;
  }

  public static String getUpdateStatement(Class<? extends TableEntry> entryClazz, String tableName) {
    TableInfo<?> tableInfo = getTableInfo(entryClazz);
    return getUpdateStatement(tableInfo, tableName);
  }

  /**
   * Null, empty or non-numeric text, including text with spaces, gives 0.
   */
  public static int toInt(String source) {
    if (TextUtils.isEmpty(source)) {
      return 0;
    }
    try {
      return Integer.parseInt(source);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Removes a pair of single quotes only when both ends have one. Double quotes and a lone quote
   * stay.
   */
  private static String trimQuotes(String source) {
    int length = source.length();
    if (length > 1) {
      if (source.charAt(0) == '\'' && source.charAt(length - 1) == '\'') {
        return source.substring(1, length - 1);
      }
    }
    return source;
  }

  private static String getInsertWithOnConflict(TableInfo<?> tableInfo, String tableName,
                                                int conflictAlgorithm, boolean fullColumn) {
    tableName = defaultIfBlank(tableName, tableInfo.getTableName());
    StringBuilder sql = new StringBuilder(128);
    sql.append("INSERT");
    sql.append(CONFLICT_VALUES[conflictAlgorithm]);
    sql.append(" INTO ");
    appendEscapedString(sql, tableName);
    sql.append('(');
    StringBuilder values = new StringBuilder(32);
    boolean first = true;
    for (ColumnInfo columnInfo : tableInfo.getColumns()) {
      // Leaves primary key columns out unless fullColumn is set, and adds one ? per listed column
      // so names and placeholders stay aligned. Example: pk _id, columns a and b, table t and
      // CONFLICT_REPLACE give INSERT OR REPLACE  INTO 't'(a,b) VALUES (?,?), with two spaces
      // before INTO.
      if (!columnInfo.primaryKey || fullColumn) {
        if (first) {
          first = false;
          values.append("?");
        } else {
          sql.append(",");
          values.append(",?");
        }
        sql.append(columnInfo.name);
      }
    }
    sql.append(") VALUES (");
    sql.append(values).append(')');
    return sql.toString();
  }

  private static String getUpdateStatement(TableInfo<? extends TableEntry> tableInfo,
                                           String tableName) {
    tableName = defaultIfBlank(tableName, tableInfo.getTableName());
    StringBuilder sql = new StringBuilder(128);
    // No WHERE clause is added, so as returned the statement sets every non-key column from
    // placeholders on all rows.
    sql.append("UPDATE ");
    appendEscapedString(sql, tableName);
    sql.append(" SET ");
    boolean first = true;
    for (ColumnInfo columnInfo : tableInfo.getColumns()) {
      if (!columnInfo.primaryKey) {
        if (first) {
          first = false;
        } else {
          sql.append(",");
        }
        sql.append(columnInfo.name).append("=?");
      }
    }
    return sql.toString();
  }

  /**
   * Records one column's place in a named index, where seq orders the columns within that index.
   */
  static class IndexInfo {
    String columnName;
    int seq;

    public IndexInfo(String columnName, int seq) {
      this.columnName = columnName;
      this.seq = seq;
    }
  }
}
