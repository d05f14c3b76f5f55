/*
 * Feeds a JFace tree viewer from an explain statistics tree model: the model's root array gives
 * the top nodes, and each node's child list gives the next level down.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 실행계획 Tree 에 대한 ContentProvider 구현 클래스
 */
public class ExplainStatisticsTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider
{

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
	}

	@Override
	public Object[] getElements(Object element) 
	{
		if (element instanceof IExplainStatisticsTreeModel)
			return ((IExplainStatisticsTreeModel)element).getRootArray();
		else
		{
			// Any input other than a statistics tree model yields no elements.
			return null;
		}
	}
	
	@Override
	public Object[] getChildren(Object element) 
	{
		if(element instanceof IExplainTreeData)
			return ((IExplainTreeData)element).getChilds().toArray();
		
		return null;
	}

	@Override
	public Object getParent(Object element) 
	{
		// Parents are never reported, so the viewer cannot find a node's ancestors through this
		// provider.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) 
	{
		// Whether a node can expand follows isLeaf, not the size of its child list, so the two
		// must agree.
		if(element instanceof IExplainTreeData)
			return !((IExplainTreeData)element).isLeaf();
		return false;
	}

	public void dispose() 
	{
	}

}
