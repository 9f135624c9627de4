package com.google.android.gms.fitness.data;

/** Stand-in for a Google Fit data source (not served). */
public final class DataSource {
	public static final int TYPE_RAW = 0;

	public static final class Builder {
		public Builder setAppPackageName(String packageName) {
			return this;
		}

		public Builder setDataType(DataType type) {
			return this;
		}

		public Builder setName(String name) {
			return this;
		}

		public Builder setType(int type) {
			return this;
		}

		public DataSource build() {
			return new DataSource();
		}
	}
}
