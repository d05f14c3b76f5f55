/*
 * Marker type for navigation actions, which run through the Runnable contract.
 */
package org.zendarex.angelus.product.actions;

public interface IAdminToolNavigation extends Runnable {

}
