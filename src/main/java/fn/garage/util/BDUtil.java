/*
 * Wraps one SQLite database, opened for writing in the constructor, and offers helpers that build
 * SQL text from table, column and value arrays, run it, and copy results into String[][] tables.
 * Every query method returns one array row per cursor row holding getString of each column, or a
 * zero-length array when there are no rows, and closes its cursor before returning. The
 * transaction helpers follow the platform order: beginTransaction, then commitTransaction to mark
 * success, then endTransaction. onCreate and onUpgrade are empty, so this helper creates no tables
 * and runs no migrations.
 */
package fn.garage.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Array;
import java.util.Arrays;

public class BDUtil extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising it calls onUpgrade, which does nothing here.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_NAME = "vigobus.db";

	/**
	 * Opened once in the constructor and used by every method until the inherited close() is
	 * called.
	 */
	private SQLiteDatabase bd;

	public BDUtil(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		// Opens or creates the database file at construction, so building a BDUtil does disk work
		// on the calling thread.
		bd = getWritableDatabase();
	}

	public void beginTransaction() {
		bd.beginTransaction();
	}

	public void endTransaction() {
		bd.endTransaction();
	}

	/**
	 * Only marks the transaction; changes are written when endTransaction runs, and without this
	 * call endTransaction rolls them back.
	 */
	public void commitTransaction() {
		bd.setTransactionSuccessful();
	}

	public void execSQL(String sql) {
		bd.execSQL(sql);
	}

	/**
	 * Values are pasted in as given, so callers quote text themselves; campos {"a","b"} with
	 * valores {"'x'","1"} gives INSERT INTO t (a, b) VALUES ('x', 1);
	 */
	public void insertSQL(String taboa, String[] campos, String[] valores) {

		String sql = "INSERT INTO " + taboa;
		// nomes dos campos
		sql += " (";
		for (int i = 0; i < campos.length; i++) {
			sql += campos[i];
			// The separator goes between items only, never after the last.
			if (i < campos.length - 1)
				sql += ", ";
		}
		sql += ") VALUES (";

		// valores
		for (int i = 0; i < valores.length; i++) {
			sql += valores[i];
			if (i < valores.length - 1)
				sql += ", ";
		}
		sql += ");";

		bd.execSQL(sql);
	}

	/**
	 * No WHERE clause is built, so the SET applies to every row of the table; valores needs at
	 * least as many entries as campos or indexing throws.
	 */
	public void updateSQL(String taboa, String[] campos, String[] valores) {

		String sql = "UPDATE " + taboa;

		// nomes dos campos
		sql += " SET ";
		for (int i = 0; i < campos.length; i++) {
			sql += campos[i];
			sql += " = ";
			sql += valores[i];
			if (i < campos.length - 1)
				sql += ", ";
		}

		sql += ";";
		bd.execSQL(sql);
	}

	/**
	 * Example: campos {"Count(*)"} and filtrosCampo {"nome"} give SELECT Count(*) FROM t WHERE
	 * nome=?, with filtrosValor bound to the placeholders in order; an empty filtrosCampo adds no
	 * WHERE.
	 */
	public String[][] selectSQL(String taboa, String[] campos,
			String[] filtrosCampo, String[] filtrosValor) {
		String[][] resultado = new String[0][];

		// nomes dos campos
		String sql = "SELECT ";
		for (int i = 0; i < campos.length; i++) {
			sql += campos[i];
			if (i < campos.length - 1)
				sql += ", ";
		}
		sql += " FROM " + taboa;

		// filtros
		if (filtrosCampo.length > 0)
			sql += " WHERE ";
		for (int i = 0; i < filtrosCampo.length; i++) {
			sql += filtrosCampo[i] + "=?";
			if (i < filtrosCampo.length - 1)
				sql += " AND ";
		}

		// executar query
		Cursor cursor = bd.rawQuery(sql, filtrosValor);
		if (cursor.moveToFirst()) {
			// getCount gives the row total up front, so the result is sized once.
			resultado = new String[cursor.getCount()][cursor.getColumnCount()];
			// Scratch array reused for every row; values are copied into resultado straight away.
			String registro[] = new String[cursor.getColumnCount()];

			int j = 0;
			do {
				// recuperar campos consultados
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					registro[i] = cursor.getString(i);
					resultado[j][i] = registro[i];
				}
				j++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultado;
	}

	public String[][] pragma(String tipo, String filtroValor) {
		String[][] resultado = new String[0][];

		// nomes dos campos
		String sql = "PRAGMA ";
		sql += tipo;
		sql += "('" + filtroValor + "');";

		// executar query
		Cursor cursor = bd.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			resultado = new String[cursor.getCount()][cursor.getColumnCount()];
			String registro[] = new String[cursor.getColumnCount()];

			int j = 0;
			do {
				// recuperar campos consultados
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					registro[i] = cursor.getString(i);
					resultado[j][i] = registro[i];
				}
				j++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultado;
	}

	/**
	 * SQL building is left to SQLiteDatabase.query: filtros is a where clause whose ? marks take
	 * filtrosValor in order, and null groupBy, having or orderBy omit that clause.
	 */
	public String[][] selectSQL(String taboa, String[] campos, String filtros,
			String[] filtrosValor, String groupBy, String having,
			String orderBy) {

		String[][] resultado = new String[0][];

		// executar query
		Cursor cursor = bd.query(taboa, campos, filtros, filtrosValor, groupBy,
				having, orderBy);
		if (cursor.moveToFirst()) {
			resultado = new String[cursor.getCount()][cursor.getColumnCount()];
			String registro[] = new String[cursor.getColumnCount()];

			int j = 0;
			do {
				// recuperar campos consultados
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					registro[i] = cursor.getString(i);
					resultado[j][i] = registro[i];
				}
				j++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultado;
	}

	public String[][] selectInSQL(String taboa1, String[] campos1,
			String filtroCampo1, String campo2, String taboa2,
			String[] filtros2, String[] filtrosValor2) {
		String[][] resultado = new String[0][];

		// nomes dos campos
		String sql = "SELECT ";
		for (int i = 0; i < campos1.length; i++) {
			sql += campos1[i];
			if (i < campos1.length - 1)
				sql += ", ";
		}
		// Example: SELECT a FROM t1 WHERE k IN (SELECT k FROM t2 WHERE x = 'v' ), closed by the
		// parenthesis added after the filters.
		sql += " FROM " + taboa1 + " WHERE " + filtroCampo1 + " IN (";

		// SubQuery
		sql += "SELECT " + campo2 + " FROM " + taboa2;

		// filtros
		if (filtros2.length > 0)
			sql += " WHERE ";
		for (int i = 0; i < filtros2.length; i++) {
			// Each value is placed inside single quotes as given; filtrosValor2 needs at least as
			// many entries as filtros2.
			sql += filtros2[i] + " = '" + filtrosValor2[i] + "' ";
			if (i < filtros2.length - 1)
				sql += " AND ";
		}

		sql += ")";

		// executar query
		Cursor cursor = bd.rawQuery(sql, new String[] {});
		if (cursor.moveToFirst()) {
			resultado = new String[cursor.getCount()][cursor.getColumnCount()];
			String registro[] = new String[cursor.getColumnCount()];

			int j = 0;
			do {
				// recuperar campos consultados
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					registro[i] = cursor.getString(i);
					resultado[j][i] = registro[i];
				}
				j++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultado;
	}

	public String[][] selectLikeSQL(String taboa, String[] campos,
			String[] filtrosCampo, String[] filtrosValor) {
		String[][] resultado = new String[0][];

		// nomes dos campos
		String sql = "SELECT ";
		for (int i = 0; i < campos.length; i++) {
			sql += campos[i];
			if (i < campos.length - 1)
				sql += ", ";
		}
		sql += " FROM " + taboa;

		// filtros
		if (filtrosCampo.length > 0)
			sql += " WHERE ";
		for (int i = 0; i < filtrosCampo.length; i++) {
			// The value is a LIKE pattern, so any % or _ wildcards come from the caller.
			sql += filtrosCampo[i] + " LIKE '" + filtrosValor[i] + "' ";
			if (i < filtrosCampo.length - 1)
				sql += " AND ";
		}

		// executar query
		Cursor cursor = bd.rawQuery(sql, new String[] {});
		if (cursor.moveToFirst()) {
			resultado = new String[cursor.getCount()][cursor.getColumnCount()];
			String registro[] = new String[cursor.getColumnCount()];

			int j = 0;
			do {
				// recuperar campos consultados
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					registro[i] = cursor.getString(i);
					resultado[j][i] = registro[i];
				}
				j++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultado;
	}

	public boolean columnExists(String table, String column) {

		String[] columnNames = new String[] {};

		// table_info returns one row per column, with the column name at index 1; an unknown table
		// returns no rows and the method returns false.
		String sql = "PRAGMA table_info (" + table + ")";

		Cursor cursor = bd.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			columnNames = new String[cursor.getCount()];
			int j = 0;
			do {
				columnNames[j] = cursor.getString(1);
				j++;
			} while (cursor.moveToNext());
		}
		cursor.close();

		// List.contains uses equals, so the name must match exactly, case included.
		return Arrays.asList(columnNames).contains(column);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
