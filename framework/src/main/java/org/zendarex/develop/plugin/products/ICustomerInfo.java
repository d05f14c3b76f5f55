/*
 * Both defaults deny, so an implementation grants internal status or database access only by
 * overriding the matching method.
 */
package org.zendarex.develop.plugin.products;

/**
 * What a licence says about its customer. Without a licence that states otherwise, a customer is
 * not internal and may reach no database address.
 */
public interface ICustomerInfo {

	/** whether the licence belongs to the maker itself */
	default boolean isInternal() {
		return false;
	}

	/** whether the licence allows connecting to a database at ipAddress */
	default boolean isCanAccessIP(String ipAddress) {
		return false;
	}
}
