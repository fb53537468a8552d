package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import java.util.Map;

/**
 * Resolves a value from a map of {@link Lookup} instances, asking the mapped instance for a fixed context key.<br>
 * {@link #getKey()} always returns an empty string.
 */
final class MappedValueResolver implements Lookup {
	/** Mapped Lookup providers. */
	private Map providers;
	/** The key passed to the mapped provider's getValue. */
	private String contextKey;

	/**
	 * Initializes a new instance of the {@link MappedValueResolver} class.
	 * @param providers Map for lookup.
	 * @param contextKey Key passed to the mapped provider.
	 */
	public MappedValueResolver(final Map providers, final String contextKey) {
		this.providers = providers;
		this.contextKey = contextKey;
	}

	/**
	 * Gets the value of the provider mapped to the given key, using 'contextKey' as the key for looking up that value.
	 * @param key The key to use for looking for the provider.
	 * @return The provider's value, or an empty string if there is no map or no provider for the key.
	 */
	@Override
	public final String getValue(final String key) {
		// A null map or a key with no provider yields "" rather than null, so an unmapped key
		// reads like an empty value.
		if (providers != null) {
			// The map is raw, so a value that is not a Lookup fails here with a
			// ClassCastException.
			Lookup l = (Lookup) providers.get(key);
			if (l != null)
				return l.getValue(contextKey);
		}
		return "";
	}

	/**
	 * Always returns empty string.
	 * @return Always returns empty string.
	 */
	@Override
	public final String getKey() {
		return "";
	}
}
