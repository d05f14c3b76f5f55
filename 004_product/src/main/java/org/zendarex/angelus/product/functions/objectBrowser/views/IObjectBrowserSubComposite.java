/*
 * Declares a single boolean query that implementing views must answer.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

/**
 * 每个子Composite实现的接口
 */
public interface IObjectBrowserSubComposite {

	boolean isPinCheck();
}
