package us.oh.state.common.sql;

public class SQLStringBuffer {
  private StringBuffer values = null;

  /**
   * Default constructor.
   */
  public SQLStringBuffer() {
    values = new StringBuffer();
  }

  /**
   * Appends a string to the buffer and optionally
   * adds a comma
   * @param value - the string to add.
   * @param withComma - to add a comma
   */
  public void appendString(String value, boolean withComma) {
    values.append("'" + requote(value) + "'");
    if (withComma)
       appendComma();
  }

  /**
   * Appends a number to the buffer and optionally adds a comma.
   * @param value - the number string to add.
   * @param withComma - optionally adds a comma.
   */
  public void appendNumber(String value, boolean withComma) {
    values.append(value);
    if (withComma)
       appendComma();
  }

  public void appendSetString(String column, String value, boolean withComma) {
    values.append(" " + column + "='" + requote(value) + "'");
    if (withComma)
       appendComma();
  }

  public void appendSetNumber(String column, String value, boolean withComma) {
    values.append(" " + column + "=" + value);
    if (withComma)
       appendComma();
  }

  public void appendComma() {
    values.append(",");
  }

  public String getInsertStatement(String tableName) {
    return (new StringBuilder("insert into ")
      .append(tableName).append(" values (")
      .append(values.toString()).append(")")).toString();
  }

  public String getUpdateStatement(String tableName, String whereClause) {
    return new StringBuilder("update ")
      .append(tableName).append(" set ")
      .append(values.toString()).append(" where ")
      .append(whereClause).toString();
  }

  public static String requote(String unsafeSQL) {
    if (unsafeSQL == null) {
      return "";
    }
    StringBuffer safe = new StringBuffer();
    int length = unsafeSQL.length();

    for (int n = 0; n < length ; n++) {
      char c = unsafeSQL.charAt(n);
      if (c == '\'') {
          safe.append(c); //Append the extra one no matter what.
      }
      safe.append(c);
    }
    return safe.toString().trim();
  }
}
