/*
 * Declares an empty class implementing IReflect, with nothing defined in its body.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import org.zendarex.base.interfaces.IReflect;

public class SequenceCreateAction implements IReflect {
}
