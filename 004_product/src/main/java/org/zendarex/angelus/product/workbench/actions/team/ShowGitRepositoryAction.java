/*
 * A workbench action labelled "Git Repository" that, when run, opens the EGit repositories view in
 * the active page of the active workbench window. Its icon is loaded once in the constructor, it
 * is always enabled, and dispose has nothing to release.
 */
package org.zendarex.angelus.product.workbench.actions.team;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class ShowGitRepositoryAction extends Action
	implements ActionFactory.IWorkbenchAction {
//==========================================================================================
// 사용자 정의 메소드
//==========================================================================================
	/** Git저장소 아이콘 선언 */
	public ShowGitRepositoryAction() {
		super("Git Repository");
		setId("showGitRepository");
		
		// If the icon lookup fails, the error is only printed, so the action is still built and
		// simply has no image.
		try {
			ImageFactory imgFactory =ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/Team/repositories_git.gif"));			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
//==========================================================================================
// 인터페이스 구현 메소드
//==========================================================================================
	public void dispose() {
		// 안한다.
	}
	
	/**
	 * Git저장소 메뉴 활성화 여부
	*/
	public boolean isEnabled(){
		// Always enabled, so the menu or toolbar entry never greys out, even when the Git view
		// cannot be opened.
		return true;
	}	
  /**
   * Git저장소 Tab을 보여줍니다.
   */
	 public void run() {
		// A null active window or page, or a view id that cannot be opened, raises an exception
		// here that is only printed, so the click then does nothing further.
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			window.getActivePage().showView("org.eclipse.egit.ui.RepositoriesView");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
