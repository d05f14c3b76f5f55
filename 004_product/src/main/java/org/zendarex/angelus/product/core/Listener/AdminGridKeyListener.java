/*
 * Extends the grid key listener to add a copy shortcut. After the base handling runs, a 'c' key
 * press copies the data of the Grid that fired the event, unless the modifiers are exactly
 * Control+Shift. Whether header columns are included comes from the OptionsInstance singleton.
 */
package org.zendarex.angelus.product.core.Listener;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class AdminGridKeyListener extends GridKeyListener{

    @Override
    public void keyPressed(KeyEvent e) {
        // The base listener handles every key first, so its behaviour also runs for the 'c' press
        // before the copy.
        super.keyPressed(e);
        switch(e.keyCode){
            case 99 :  // 'c'
                if(e.stateMask == (SWT.CTRL | SWT.SHIFT)) return; // CTRL+SHIFT is left to other handlers
                // The cast on the next line needs a Grid source; other sources end the handler
                // without copying.
                if(!(e.getSource() instanceof Grid)) return;
                Grid source = (Grid)e.getSource();
                OptionsInstance optInst = OptionsInstance.getInstance();
                copyGridData(source,optInst.isIncHeaderColCopy());
                break;
            default :
                break;
        }
        
    }

}
