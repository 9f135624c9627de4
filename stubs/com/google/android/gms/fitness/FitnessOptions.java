package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Google Fit's options (not served): one sign-in scope per data type and access. */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
	public static final int ACCESS_READ = 0;
	public static final int ACCESS_WRITE = 1;

	private final Set<String> scopes;

	private FitnessOptions(Set<String> scopes) {
		this.scopes = Collections.unmodifiableSet(scopes);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public Set<String> getImpliedScopes() {
		return scopes;
	}

	public static final class Builder {
		private final Set<String> scopes = new HashSet<>();

		public Builder addDataType(DataType dataType, int access) {
			// The scope here is just the type's name plus .read or .write, unlike Google Fit,
			// which maps each type to its OAuth scope.
			scopes.add(dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read"));
			return this;
		}

		public FitnessOptions build() {
			return new FitnessOptions(new HashSet<>(scopes));
		}
	}
}
