package com.garbelio.webcam.utils;

/**
 * Text of one SQL statement being built; terminated is set once its ';' is appended.
 */
public final class SqlBuilder {
	public final StringBuilder sql = new StringBuilder();
	public boolean terminated;

	/** Appends the column list of a CREATE TABLE: " ( a TYPE, b TYPE"; the caller closes it. */
	public static final class SqlTableBuilder {
		public final SqlBuilder builder;
		private boolean first = true;

		public SqlTableBuilder(SqlBuilder builder) {
			this.builder = builder;
		}

		public final void column(String name, String type) {
			builder.sql.append(first ? " ( " : ", ").append(name).append(' ').append(type);
			first = false;
		}
	}
}
