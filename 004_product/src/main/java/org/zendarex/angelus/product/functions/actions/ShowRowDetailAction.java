/*
 * Declares an empty class that implements IReflect and has no members.
 */
package org.zendarex.angelus.product.functions.actions;

import org.zendarex.base.interfaces.IReflect;

public class ShowRowDetailAction implements IReflect {

}
