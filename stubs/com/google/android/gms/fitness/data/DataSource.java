package com.google.android.gms.fitness.data;

import android.content.Context;

/** Stand-in for a Google Fit data source (not served): who wrote which type of data. */
public final class DataSource {
	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;

	private final DataType dataType;
	private final String appPackageName;
	private final String streamName;

	private DataSource(Builder builder) {
		this.dataType = builder.dataType;
		this.appPackageName = builder.appPackageName;
		this.streamName = builder.streamName;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public String getStreamName() {
		return streamName;
	}

	public static final class Builder {
		private DataType dataType;
		private String appPackageName;
		private String streamName = "";

		public Builder setAppPackageName(String packageName) {
			appPackageName = packageName;
			return this;
		}

		public Builder setAppPackageName(Context context) {
			return setAppPackageName(context.getPackageName());
		}

		public Builder setDataType(DataType type) {
			dataType = type;
			return this;
		}

		/**
		 * The device is dropped, unlike Google Fit's builder, which keeps it on the source.
		 */
		public Builder setDevice(Device device) {
			return this;
		}

		public Builder setName(String name) {
			return setStreamName(name);
		}

		public Builder setStreamName(String name) {
			streamName = name;
			return this;
		}

		/**
		 * The raw or derived kind is dropped, unlike Google Fit's builder, which keeps it.
		 */
		public Builder setType(int type) {
			return this;
		}

		public DataSource build() {
			if (dataType == null) {
				throw new IllegalStateException("Must set data type");
			}
			return new DataSource(this);
		}
	}
}
